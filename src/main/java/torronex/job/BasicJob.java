package torronex.job;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.SV9Device;
import torronex.Log.LogCenter;
import torronex.Main;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.Tools.ErrorListener;
import torronex.Tools.StateListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.SV9.DBSV9Device;
import torronex.job.SV9.SV9StateWriter;

import frontoffice.Database.Security.DBUser;
import frontoffice.Database.Service.Job;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * abstractklasse f¸r die jobvererbung
 * alles was ein job braucht ist hier als rudiment enthalten
 * um Jobs in die Verwaltung einzubinden
 */
public abstract class BasicJob implements Runnable, WriteListener, ErrorListener,PortOwner{

	public static final int INACTIVE = 0;
	public static final int START = 1;
	public static final int READY = 10;
	
	protected int period = 0;
	protected int lastHour = -1;
	protected int lastMinute = -1;
	protected int jobState = INACTIVE;
	protected String lastOutput = null;
	protected boolean pause = true;
	protected boolean active = true;
	protected boolean inAction = true;
	protected long realStartTime = 0;
	
	protected Job job = null;
	protected DBDevice dbDevice = null;
	protected WriteListener writeListener = null;
	protected ErrorListener errorListener = null;
	protected ArrayList<StateListener> stateListenerList = null;
	boolean isModemJob = false;
	
	protected int jobID =0;
	static int jobsID =0;
	
	int jobStartThreadID =0;
	int position = 0;
	JobStarterThread jobStarterThread = null;
	boolean needToReOpen = false;
	
	public BasicJob(DBDevice dbDevice){
		// device als bezugspunkt der verarbeitung holen
		this.dbDevice = dbDevice;
		job = dbDevice.getJob();
		// period, hour and minute must be read before checkStartTime, which uses them.
		period = job.getPeriod();

		// zeiten auslesen
		lastHour = job.getHour();
		lastMinute = job.getMinute();
		checkStartTime();			
		
		// porttyp 2 = modem
		if ((dbDevice.getDevice().getPortType() == Port.PORT_MODEM)){
			isModemJob = true;
		}
		jobID = getJobID();

	}
	public static int getJobID(){
		jobsID++;
		// IDs run from 1 to 10000 and then start again at 1.
		if(jobsID > 10000){
			jobsID =1;
		}
		return jobsID;
	}
	
	public String getOwnerName() {
		if(dbDevice != null){
			return getJobTypeName() +"_FREE_" +getDBDevice().getDevice().getName();
		}else{
			return "BasicJob";
		}
	}
	
	/**
	 * wird vom jeweiligem job implementiert
	 * @return name
	 */
	public abstract String getJobTypeName();
	
	/**
	 * @return Returns the job.
	 */
	public Job getJob() {
		return job;
	}
	/**
	 * @param writeListener The writeListener to set.
	 */
	public void setWriteListener(WriteListener writeListener) {
		this.writeListener = writeListener;
	}
	/**
	 * @param errorListener The errorListener to set.
	 */
	public void setErrorListener(ErrorListener errorListener) {
		this.errorListener = errorListener;
	}
	
	public static long getCurrentTime(){
		long i =System.currentTimeMillis();
		return i;
	}
	
	/**
	 * pr¸ft ob seit dem letzten lauf nicht mehr als eine periode vergangen ist
	 * @return
	 */
	private boolean checkTimeDiffOK(){
		boolean ret = true;
		
		// dann setze start time
		long diff = getCurrentTime() - job.getLastTime();
		
		if(period ==3){  // monat
			// 32 days in ms (2,764,800,000); a monthly job whose last run is older than this
			// counts as overdue.
			if(diff >  1000l*60*60*24*32){
				ret = false;
			}
		}else if(period ==2){  // wochen
			// 8 days in ms (691,200,000), one day more than a week.
			if(diff > 1000l*60*60*24*8){
				ret = false;
			}
		}else if(period ==1){  // tag				
			// 100,000,000 ms is about 27.8 hours, so a daily job gets a few hours of slack before
			// it counts as overdue.
			if(diff > 100000000l){
				ret = false;
			}
		}else if(period ==4){  // interval				
			// interval jobs are overdue once more than one interval (hour plus minute) has passed
			// since the last run.
			if(diff > 1000l*60*job.getMinute() + 1000l*60*60*job.getHour()){
				ret = false;
			}
		}
		return ret;
	}
	
	public boolean isReadOnePeriodJob(){
		return false;
	}
	
	/**
	 * erzeugt die ersthe neue starzeit
	 */
	private void checkStartTime(){
		// next time is validated first, so the overdue branch below overwrites any value
		// checkNextJobTime just stored.
		checkNextJobTime();
		// overdue job: next time becomes the current minute, so the job starts at the next check.
		if(!checkTimeDiffOK()){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getCurrentTime());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			try{
				if(period == 4){
					// for 5 or 15 minute intervals the start is moved up to the next multiple,
					// e.g. 10:07 with 5 becomes 10:10.
					if(isReadOnePeriodJob() && (job.getMinute() ==15 || job.getMinute() ==5)){ // F¸r SL
						while(c.get(Calendar.MINUTE)%job.getMinute() != 0){
							c.add(Calendar.MINUTE,1);
						}					
					}				
				}
				Debug.p("Time:"+c.getTime());
				job.setNextTime(c.getTimeInMillis());
				job.store();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			if(period ==4){  // interval				
				// not overdue: an interval job's next time is capped at now plus interval plus 10
				// minutes.
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(getCurrentTime());
				c.add(Calendar.HOUR,job.getHour());
				c.add(Calendar.MINUTE,job.getMinute()+10);  // 10 minuten toleranz
				if(job.getNextTime() > c.getTimeInMillis()){
					try{
						job.setNextTime(c.getTimeInMillis());
						job.store();
					}catch(Exception e){
						e.printStackTrace();
					}					
				}
			}
		}			
	}
		
	/**
	 * pr¸ft ob das aktuelle naechsten startDatum des device mit den periode
	 * vereinbar ist - z.b. bei periode 3 muss der starttag in den startzeitraum
	 * eines monats fallen 
	 */
	public void checkNextJobTime(){
		boolean ret = true;
		// ist lasttime in der zukunft dann setze diese auf die aktuelle zeit
		if(job.getLastTime() > getCurrentTime()+20000l){
			job.setLastTime(getCurrentTime());
			try{
				job.store();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		long diff = job.getNextTime() - getCurrentTime(); 

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(job.getNextTime());
		if(period ==3){  // monat
			if(diff >  1000l*60*60*24*32){
				ret = false;
			}
			if(c.get(Calendar.DAY_OF_MONTH) != job.getDay() ){
				ret = false;
			}
		}else if(period ==2){  // wochen
			// 7 days plus 5 hours (622,800,000 ms).
			if(diff > 1000l*60*60*24*7+1000l*60*60*5){
				ret = false;
			}
			if(c.get(Calendar.DAY_OF_WEEK) != job.getDay() ){
				ret = false;
			}
		}else if(period ==1){  // tag				
			if(diff > 100000000l){
				ret = false;
			}
		}else if(period ==4){  // interval				
			if(diff > 1000l*60*job.getMinute() + 1000l*60*60*job.getHour()){
				ret = false;
			}
		}
		
		
		// recompute only if the stored next time is too far ahead or falls on the wrong weekday or
		// day of month.
		if(!ret){
			calcNextStartTime();	
		}		
	}
	
	/**
	 * setzt den n‰chsten start fuer periodische auftrage
	 * @param nextTime
	 */
	public void setNextTime(long nextTime){
		job.setNextTime(nextTime);
	}
	
	/**
	 * @return Returns the nextTime.
	 */
	public long getNextTime() {
		return job.getNextTime();
	}
	
	
	
	/**
	 * berechnet den n√§chsthen startzeitpunkt nach einem fehler
	 * nach mehr als drei versuchen wird der regulaere startzeitpunkt berechnet
	 */
	protected void calcNextStartRetry(){	
		// the try count is stored with the job, so it persists across runs until calcNextStartTime
		// resets it to 0.
		job.setTryCount(job.getTryCount()+1);
		
		if(job.getTryCount() <= 3){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(getCurrentTime());
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);			
			// days, weeks and months retry one hour later at the same minute; intervals retry
			// after one interval, or one minute when the interval is 0:00.
			while(c.getTimeInMillis() <= getCurrentTime()){
				if(period ==3 || period ==2 || period ==1){  // monat wochen tage				
					c.add(Calendar.HOUR_OF_DAY,1);
				}else{ // interval
					c.add(Calendar.HOUR,job.getHour());
					c.add(Calendar.MINUTE,job.getMinute());
					
					if(job.getHour() == 0 && job.getMinute() ==0){
						c.setTimeInMillis(getCurrentTime()+60000l);
						
					}
					if(job.getMinute() ==15 || job.getMinute() ==5){
						while(c.get(Calendar.MINUTE)%job.getMinute() != 0){
							c.add(Calendar.MINUTE,1);
						}
						
					}
				}				
				job.setNextTime(c.getTimeInMillis());
			}
		}else{
			// the fourth failure gives up retrying and falls back to the regular schedule.
			calcNextStartTime();
			writeLog(job, 1, "mehr wie drei Versuche - Abbruch");
		}		
		try{
			job.store();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * cuts down to a multiple of minute counted from the epoch, e.g. 10:07:30 with 5 becomes
	 * 10:05:00. minute must be > 0; 0 throws ArithmeticException.
	 */
	public long roundCut(long time, int minute){
		long ret = time;
		long m = time % (1000l*60*minute);
		if(m > 0){
			ret = ret - m;
		}
				
		return ret;
	}
	
	
	/**
	 * berechnet den n√§chsthen startzeitpunkt
	 * liegt der startzeitpunkt in der vergangheit wird er erhoeht
	 */
	protected void calcNextStartTime(){			
		// auftragsversuch zur¸cksetzen
		job.setTryCount(0);
		
		Calendar c = Calendar.getInstance();
		Calendar cMin = Calendar.getInstance();
		
		// setze voraus job ist schon gestartet
		long t = job.getLastTime();
		
		// wurde der job schon mal gestartet ? falls nicht setze start auf aktuelle zeit
		if(t < 100000000l){
			t = getCurrentTime();
		}
		
		Date d = new Date(t);
		c.setTime(d);
		
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		// vergleichsweise
		cMin.setTimeInMillis(getCurrentTime());
		cMin.set(Calendar.SECOND, 0);
		cMin.set(Calendar.MILLISECOND, 0);			
		
		if(period ==3){  // monat			
			c.set(Calendar.DAY_OF_MONTH,Math.max(1,Math.min(job.getDay(),c.getActualMaximum(Calendar.DAY_OF_MONTH))));
			c.set(Calendar.HOUR_OF_DAY,job.getHour());
			c.set(Calendar.MINUTE,job.getMinute());
			// vergleichszeit 
			cMin.add(Calendar.DAY_OF_YEAR,1); // setze vergleichzeit um einen tag nach vorne 
			
		}else if(period ==2){  // wochen
			c.set(Calendar.DAY_OF_WEEK,job.getDay());
			c.set(Calendar.HOUR_OF_DAY,job.getHour());
			c.set(Calendar.MINUTE,job.getMinute());			
			// vergleichszeit 
			cMin.add(Calendar.DAY_OF_YEAR,1); // setze vergleichzeit um einen tag nach vorne 
			
		}else if(period ==1){  // tag
			c.set(Calendar.HOUR_OF_DAY,job.getHour());
			c.set(Calendar.MINUTE,job.getMinute());
			
			// vergleichszeit 
			cMin.add(Calendar.HOUR_OF_DAY,1); // setze vergleichzeit um eine stunde nach vorne 
			
		}else if(period ==4){  // interval 
				
				// intervals align to the minute value when under one hour, to quarter hours when
				// hours are set, else to whole minutes.
				if(job.getMinute() > 0 && job.getHour() == 0){
					c.setTimeInMillis( roundCut( c.getTimeInMillis() , job.getMinute() )   );						
				}else if(job.getHour() > 0 ){
					c.setTimeInMillis( roundCut( c.getTimeInMillis() , 15 )   );						
				}else{
					c.setTimeInMillis( roundCut( c.getTimeInMillis() , 1 )   );	
				}
				// vergleichszeit 
				cMin.add(Calendar.SECOND,30); // ein zeitraum						
		}	
			
		// berechne so lange die startzeit bis ¸ber der aktuellen zeit ist
		while(c.getTimeInMillis() <= cMin.getTimeInMillis()){
			if(period ==3){  // monat				
				c.add(Calendar.MONTH,1);
				c.set(Calendar.DAY_OF_MONTH,Math.max(1,Math.min(job.getDay(),c.getActualMaximum(Calendar.DAY_OF_MONTH))));
			}else if(period ==2){  // wochen
				c.add(Calendar.WEEK_OF_YEAR,1);
			}else if(period ==1){  // tag				
				c.add(Calendar.DAY_OF_YEAR,1);
			}else{ // interval
				c.add(Calendar.HOUR,job.getHour());
				c.add(Calendar.MINUTE,job.getMinute());
				
				
				if(job.getHour() == 0 && job.getMinute() ==0){  // alle minute
					c.setTimeInMillis(getCurrentTime()+60000l);
					
				}else if(job.getMinute() !=15 &&  job.getMinute() !=5){ // alles andere ausser 15 und 5
					
					
				}else {
					// setze zur¸ck bis vor den zeitraum at 15.4 und 5.4
					if(job.getMinute() ==15){
						// steps back 5 (or 4) minutes so the loop below can land on the same
						// multiple again, e.g. 15: 10:30 becomes 10:25 then 10:30 again.
						c.add(Calendar.MINUTE,-5);
					}else if(job.getMinute() ==5){
						c.add(Calendar.MINUTE,-4);					
					}
						
					// setze vorwaerts auf ein vielfaches der minute, mindestens eine minute in der zukunft
					long tx = getCurrentTime()+60000l;
					// also at least one minute after now, so a slot that is about to pass is
					// skipped.
					while(c.get(Calendar.MINUTE)%job.getMinute() != 0 || c.getTimeInMillis() <= tx){
						c.add(Calendar.MINUTE,1);
					}
				}
				
			}				
		}
		
		job.setNextTime(c.getTimeInMillis());
		try{
			job.store();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public abstract void execute() throws Exception; 
		
	int checkCount =0;
			
	/**
	 * wird vom jobchecker aufgerufen
	 * sollte der job nun gestartet werden ?
	 * @return boolean zum starten fuer den job
	 */
	
	public boolean toStart() { 
		boolean ret = false;
		
		checkCount++;
		// only an active job on an active device can be started.
		if(getDBDevice().getJob().isActive() && getDevice().isActive()){
			// bei Sysmex setze toleranz der periode auf 2 min
			long toleranz =0;
			// device type 45 may start up to 2 minutes early; modem jobs override this with 1
			// second.
			if(getDBDevice().getDBDevice().getType() == 45){
				toleranz = 1000l*60*2;
			}
			if(isModemJob){
				toleranz = 1000l*1;
			}
			
			// the database settings are re-read only about every 51 calls to keep the checker loop
			// cheap.
			if(checkCount > 50){
				checkJob(); // pr¸fe datenbank wert ob veraendert
				checkCount=0;
			} 
							
			// aktuelle zeit gr√∂√üer startzeit bzw. vergleich liegt in der zukunft ?
			if(getJobState() != BasicJob.INACTIVE){
				ret = false;
			} else if(getCurrentTime()+toleranz >= getNextTime()){
				ret =  true;
			}else{
				ret =  false;					
			}
			
			// die anzeige der job-status info
			String state = null;
			if(getJobState()  == BasicJob.INACTIVE){
				state ="INACTIVE";
			}else if(getJobState() == BasicJob.START){
				state ="START";
			}else{
				state ="READY";
			}
			
			// nur alle 65 minuten oder wenn sich der status aendert
			if(lastStatePrint + 65l*60l*1000l < getCurrentTime() ||  getJobState()!=lastState){
				LogCenter.getDefault().add(2, null, "JOB: " +getJobTypeName()+"-"+job.getName() +" NEXT START: " +Toolbox.getTimeString(getNextTime())+" TO START="+ret+" STATE=" + state);
				lastState = getJobState();
				lastStatePrint = getCurrentTime();
				Debug.p("jobstate: " +getJobTypeName()+"-"+job.getName() +" next start: " +Toolbox.getTimeString(getNextTime())+" to start="+ret+" State=" + state);
			}			
			
		}			
				
		return ret;
	}
	
	public abstract void removeListener();

			
	int lastState =-1;
	long lastStatePrint=0;
	
	public void run() {
		active = true;
		// job started sich selbst
		BasicDevice device = null;
		
		try {
			device = getDevice();
			device.setTransferredBytes(0);
			// re-read the job so this run uses the current database settings.
			job = dbDevice.getJob();
			stateChanged(START);
			writeLog(job, 2, "Start");
			LogCenter.getDefault().add(2, null, "START JOB:" +getJobTypeName() +"-"+job.getName() + " " +Toolbox.getTimeString(getNextTime()) + " / " +Toolbox.getTimeString(getCurrentTime()));
			
			pl("exec "+getJobTypeName()+"-"+job.getName()+"  "+Toolbox.getTimeString(getNextTime()));

			writeWrapperLog(device,"START");
			
			getDevice().reload();
			
			execute();
			
			writeWrapperLog(device,"END");

			pl("ok "+getJobTypeName()+"-"+job.getName()+"  "+Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss"));
			
			// last time must be stored before calcNextStartTime, which counts the next start from
			// it.
			job.setLastTime(getCurrentTime());

			job.store();
			
			calcNextStartTime();
			
			writeLog(job, 3, "Fertig",device.getTimeConnected(),device.getTransferredBytes());
			LogCenter.getDefault().add(2, null, "READY JOB:" +getJobTypeName() +"-"+job.getName() + " " +Toolbox.getTimeString(getCurrentTime()));
			stateChanged(READY);

		} catch (Exception ex) {

			writeWrapperLog(device,"ERROR");
			ex.printStackTrace();
			
			// bei Jobexception schreibe Exception als Fehler in Log
			if (ex instanceof JobException) {
				
				writeLog(job, 1, ex.getMessage());
			}
			// setze den n√§chsten startzeitpunkt fuer einen neuen versuch
			calcNextStartRetry();
			return;
		}finally{
			// READY is passed on to listeners first, then INACTIVE, so every run ends with both
			// transitions.
			reset();
			removeListener();
			stateChanged(INACTIVE);
		}	
	}
	
	public void pl(String t){
		Debug.println("Job("+jobStartThreadID+")\t: "+t);
		
	}
	
	/**
	 * runs the job once without touching last time or next time, so the periodic schedule stays as
	 * it was.
	 */
	public void runOnce() {
		active = true;
		// job started sich selbst
		BasicDevice device = null;
		
		try {
			device = getDevice();
			
			stateChanged(START);
			writeLog(job, 2, "Start");
			LogCenter.getDefault().add(2, null, "START JOB:" +getJobTypeName() +"-"+job.getName() + " " +Toolbox.getTimeString(getNextTime()) + " / " +Toolbox.getTimeString(getCurrentTime()));
			Debug.p("START: "+getJobTypeName()+"-"+job.getName()+"  "+Toolbox.getTimeString(getNextTime()));

			writeWrapperLog(device,"START");

			getDevice().reload();
			
			execute();

			writeWrapperLog(device,"END");

			Debug.p("READY: "+getJobTypeName()+"-"+job.getName()+"  "+Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss"));
	
			job.store();
			
			writeLog(job, 3, "Fertig",device.getTimeConnected(),device.getTransferredBytes());
			LogCenter.getDefault().add(2, null, "READY JOB:" +getJobTypeName() +"-"+job.getName() + " " +Toolbox.getTimeString(getCurrentTime()));
			stateChanged(READY);

		} catch (Exception ex) {

			writeWrapperLog(device,"ERROR");
			ex.printStackTrace();
			
			// bei Jobexception schreibe Exception als Fehler in Log
			if (ex instanceof JobException) {
				
				writeLog(job, 1, ex.getMessage());
			}
			return;
		}finally{
			reset();
			removeListener();
			stateChanged(INACTIVE);
		}	
	}
	
	/**
	 * wrapper spezifischer logeintrag
	 * @param device
	 * @param type
	 */
	public void writeWrapperLog(BasicDevice device,String type){
		// only written when Main.getType() is 9; devices that are not SV9Device are logged as
		// modem connections.
		if(device != null &&   Main.getType() == 9){
			if(device instanceof SV9Device){
				if(device.getPort() != null){
					System.err.println(type+" Port: "+device.getPort().getName()+" \tDevice: "+device.getName()+" \tAddress: "+device.getDeviceAddress()+" \t");
				}else{
					System.err.println(type+" Port: Is null \tDevice: "+device.getName()+" \tAddress: "+device.getDeviceAddress()+" \t");
				}
			}else{
				if(device.getPort() != null){
					System.err.println(type+" Modem: "+device.getPort().getName()+" \tTel.: "+device.getTelephone()+" \tGer\u00e4t: "+device.getName()+" \t");
				}else{
					System.err.println(type+" Modem: is null \tTel.: "+device.getTelephone()+" \tGer\u00e4t: "+device.getName()+" \t");
				}
			}
		}		
	}
	
	/**
	 * checkt ob die daten in der datenbank sich ge√§ndert haben
	 */
	public void checkJob(){
		try {
			job = dbDevice.getJob();
			period = job.getPeriod();

			// start time is only recomputed when hour or minute changed; a changed period or day
			// alone does not trigger it.
			if(job.getHour() !=lastHour || job.getMinute() !=lastMinute){
				checkStartTime();
			}
			lastHour = job.getHour();
			lastMinute = job.getMinute();
		} catch (Exception ex) {
			ex.printStackTrace();
			// erzeuge jobsetting wenn berits gel√∂scht
			try {
				// a failed read that left job null reloads the job control.
				if(job == null){
					JobControl.reload();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ex.printStackTrace();
		}		
	}
	
	public String getErrorText(Exception e){
		String s = e.getMessage();
		if(s ==null){
			s = "";
		}
	    // message plus stack frames, cut to 250 characters.
	    for ( StackTraceElement m: e.getStackTrace() ) { 
	    	s = s + m.toString() +" ";
	    }			
	    if(s.length() > 250){
	    	s = s.substring(0,250);
	    }
		
		return s;
	}	
	
	/**
	 * schreibt ein log
	 * @param job
	 * @param type
	 * @param text
	 */
	public static void writeLog(Job job,int type, String text){
		// an unsaved job is stored first so the log entry can refer to it.
		if(job != null && !job.exists()){
			try {
				job.store();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(job != null){
			JobLogWriter w = new JobLogWriter(job,job.getName(), job.getDescription(), type, text);
			w.run();
		}
	}
	
	/**
	 * gibt den fehler der mitgeschickt wurde und legt den in der eregnislablle / log error ab
	 * @param job
	 * @param ex
	 */
	public static void writeLog(Job job,Exception ex){
		if(job != null){
			Debug.getCurrentLine();
			String text = Debug.getCurrentLine() +"\r\n" +Toolbox.getStackText(ex);
			// texts over 200 characters are cut to 199.
			if(text.length() > 200){
				text = text.substring(0,199);
			}
			// schreibe immer ein fehler
			JobLogWriter w = new JobLogWriter(job,job.getName(), job.getDescription(), 1, text);
			w.run();
		}
	}
	
	public static void writeLog(Job job,int type, String text,long connectTime){
		if(job != null && !job.exists()){
			try {
				job.store();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		if(job != null){
			JobLogWriter w = new JobLogWriter(job,job.getName(), job.getDescription(), type, text,connectTime);
			w.run();
		}
	}
	
	public static void writeLog(Job job,int type, String text,long connectTime,long bytes){
		if(job != null && !job.exists()){
			try {
				job.store();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		if(job != null){
			JobLogWriter w = new JobLogWriter(job,job.getName(), job.getDescription(), type, text,connectTime,bytes);
			w.run();
		}else{
			System.out.println("Job null in BasicJob: "+text);
		}		
	}	
	
	public void writeSV9Log(DBSV9Device device,DBUser dbUser,String name,String description){
		SV9StateWriter w = new SV9StateWriter(device,dbUser,name,description);
		w.start();
		try {
			// waits at most 500 ms; the writer thread may still be running afterwards.
			w.join(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void writeSV9Log(DBSV9Device device,DBUser dbUser,String name,String description,String sourceGroupName){
		SV9StateWriter w = new SV9StateWriter(device,dbUser,name,description,sourceGroupName);
		w.start();
		try {
			w.join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}	
	

	
	
	/**
	 * teilt einen string in strings der jeweils langenmax. 250 sind
	 * somit kann der retstring inder datenbank jeweils in einem eintrag gespeichert werden
	 * @param text
	 * @return
	 */
	public String[] split(String text){
		if(text ==null){
			text ="";
		}
		// e.g. 600 characters give 3 parts of 250, 250 and 100; null or empty text gives one empty
		// string.
		int size = (text.length()/250)+1;		
		String ret[] = new String[size];
				
		int start = 0;
		int end = 250;
		int i=0;
		
		do{
			if(end > text.length()){
				end = text.length();
			}
			ret[i] = text.substring(start,end);
			start += 250;
			end = start +250;
			i++;
		}while(start < text.length());
			
		return ret;		
	}
	
	public void write(Object source,String text) {
		if(writeListener != null){
			writeListener.write(source,text);
		}
	}

	public void writeError(Object source,int type,String text) {
		if(errorListener != null){
			errorListener.writeError(source,type,text);
		}
	}
	
	public void addStateListener(StateListener listener){
		
		if(stateListenerList ==null){
			stateListenerList = new ArrayList<StateListener>();
		}
		// duplicates are ignored; beyond 100 listeners the oldest is dropped.
		if(!stateListenerList.contains(listener)){
			stateListenerList.add(listener);
		}
		if(stateListenerList.size() > 100){
			stateListenerList.remove(0);
		}
	}	
	
	public void removeStateListener(StateListener listener){
		if(stateListenerList != null){
			stateListenerList.remove(listener);    // wichtig nur den eigenen listener loeschen !!!
			if(stateListenerList.size() ==0){
				// an empty list is set to null; addStateListener creates it again when needed.
				stateListenerList = null;
			}
		}		
	}	
	
	public void stateChanged(int type){
		// listeners are only notified when the state really changes.
		if(type != jobState){
			jobState = type;
			if(stateListenerList != null){
				for(StateListener l : stateListenerList){
					l.stateChanged(type);
				}
			}
		}
	}
	
	public int getJobState(){
		return jobState;
	}	
	
 	public BasicDevice getDevice(){
		return getDBDevice().getDevice();	
	}
	
 	public DBDevice getDBDevice(){
		return dbDevice;	
	}
 	
 	
 	int tcpCounter =0;
 	
 	/**
 	 * wenn ein port mit einer telefonnummmer oder tcpadresse belegt werden soll prueft dies
 	 * diese methode und nutzt die adresse als identifizierung des portes 
 	 * @return
 	 */
 	public String getUniquePortName(){		
 		String ret = null;
 		
 		// hat ein pool modem
 		if(getDevice().usePoolModem()){
 			ret = "POOL" +getDevice().getTelephone(); 	 			
 		// modem mit telefonnummer oder tcp adresse, sonst direkt an der seriellen schnittstelle
 		}else{
	 		Port port = getDevice().getPort();
	 		if(port != null){
	 			ret = getDevice().getPort().getName();
	 			// modem ports add the telephone number and TCP ports the address, so jobs on the
	 			// same port with different targets get different names.
	 			if(port instanceof Modem && getDevice().getTelephone() != null){
	 				ret += getDevice().getTelephone();
	 			}else if(port instanceof TCPPort && getDevice().getTCPAddress() != null){
	 				ret += getDevice().getTCPAddress();
	 			}
	 			
			}else{
				// without a port the current time is used, so the name matches no other job.
				ret = ""+getCurrentTime();
			}
 		}
		
		return ret;
 	}	
 	
 	/**
 	 * wird aufgerufen wenn z.b.eine tcp verbindung geschlossen wurde 
 	 * damit die jobstartesr laufen können
 	 */
 	public abstract void reset();

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * stoppt den job und den reader des devices
	 */
	public void stopIt(){
		// clearing active only takes effect where execute checks it; the reader is stopped
		// directly.
		active = false; 
		BasicReader.stopReader(dbDevice.getDevice());
	}
	
	public abstract long getMaxTime(); 

	public int getJobStartThreadID() {
		return jobStartThreadID;
	}

	public void setJobStartThreadID(int jobStartThreadID) {
		this.jobStartThreadID = jobStartThreadID;
	}

	public JobStarterThread getJobStarterThread() {
		return jobStarterThread;
	}

	public void setJobStarterThread(JobStarterThread jobStarterThread) {
		this.jobStarterThread = jobStarterThread;
	}
	
	public void notifyReadReady(){
		if(jobStarterThread != null){
			jobStarterThread.basicJobReadReady(this);
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getRealStartTime() {
		return realStartTime;
	}

	public void setRealStartTime(long realStartTime) {
		this.realStartTime = realStartTime;
	}

	public boolean isNeedToReOpen() {
		return needToReOpen;
	}

	public void setNeedToReOpen(boolean needToReOpen) {
		this.needToReOpen = needToReOpen;
	}
	
	
}
