/*
 * Reads logged period data from an MSL3 device in consecutive time windows between the aligned
 * from and till times. startReading sends a 12-byte frame for the current window [myFrom, myTill]
 * through device.send. It then reads the flags dataOK, error6 and errorTime, which deviceReceive
 * sets while handling the reply, and decides whether to advance the window, skip ahead, retry or
 * stop. The two methods also share lastTime, the newest stored sample time, and measurePeriod,
 * which each reply may change. initTill must run whenever myFrom changes so that myTill follows
 * it.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.Common.CRCCalculator;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.MSL3ChannelConfig;
import torronex.Device.MSL3.MSL3Data;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.TimeOutException;
import torronex.Port;
import torronex.Tools.Toolbox;
import torronex.job.BasicJob;

import frontoffice.Database.Service.Job;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class MSL3PeriodReader extends MSL3BasicReader {

	long from = 0;
	long till = 0;
	
	
	long lastTime = 0;
	
	MSL3ChannelConfig channelConfig = null;
	long t1 = 0;
	
	int c = 0;
	
	/**
	 * Default of 15 minutes in ms. The constructor replaces it with the channel config period, and
	 * readMSL3Data replaces it with the period reported in each reply.
	 */
	long measurePeriod = 15 * 60 * 1000;

	
	long myFrom = 0;
	long myTill = 0;
	
	/**
	 * Set by deviceReceive when the device answers busy. startReading then waits 10 s instead of
	 * retrying at once.
	 */
	boolean error6 = false;
	
	Job job = null;
	
	/**
	 * errorTime marks a reply with a sample far outside [from, till]. errorTimeCount is never
	 * reset, so each later skip grows larger.
	 */
	boolean errorTime = false;
	int errorTimeCount = 0;
	
	
	boolean onlyLast = false;
	
	public MSL3PeriodReader(MSL3Device device, long from, long till){
		super(device, "MSL3PeriodReader_" + device.getName());
		this.channelConfig = device.getChannelConfig();
		if(device.getChannelConfig() != null && device.getChannelConfig().getPeriod() > 0){
			// The period is given in minutes. The 60L keeps the product in long arithmetic.
			this.measurePeriod = device.getChannelConfig().getPeriod() * 60L * 1000;
		}
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.setTimeInMillis(from);
		from = c.getTimeInMillis();

		// Rounds down to a multiple of the period counted from the epoch. For example, with a
		// 15-minute period 10:07:30 becomes 10:00:00, which also drops the seconds.
		if(from % measurePeriod != 0)
			from = from - (from % measurePeriod);
		this.from = from;

		c.setTimeInMillis(till);
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		this.till = c.getTimeInMillis();
		if(this.till % measurePeriod != 0)
			this.till = this.till - (this.till % measurePeriod);
		
	}

	@Override
	public EndFinder getEndFinder() {
		return new MSL3PeriodEndFinder(this);
	}
	
	
	@Override
	public void startReading() {

		int error6Count = 0;
		int noDataError = 0;
		
		// Lower bound on myFrom. It only ever moves forward, so a skip after a stalled reply never
		// goes back before an earlier start.
		long minFrom = from;
		try {
			int count = 0;
			this.lastError = 0;

			int maxError6 = 10;
			
			// Wall-clock limit for the whole loop, checked once per round.
			long maxJobTime = 28 * 60 * 1000 + 20 * 1000; // 28:20 min
			long currentJobTime = 0;
			long startJobTime = System.currentTimeMillis();

			if(device.getPortType() == Port.PORT_TCPIP)
				maxError6 = 30;
			
			device.msl3Data().clear();
			
			Calendar from = Calendar.getInstance();
			from.setTimeInMillis(this.from);
			myFrom = from.getTimeInMillis();

			initTill();
			
			while(true){

		    	// The flags are reset each round so that a previous reply's outcome is not counted
		    	// again.
		    	dataOK = false;
		    	received = false;
		    	error6 = false;
		    	errorTime = false;

		    	seq = getRequest();

		    	
    			Debug.println(device.getName() + ": Send sequence [" + Toolbox.getTimeString(myFrom) + "-" + Toolbox.getTimeString(myTill) + "]. Wait...(max " + (getEndFinder().getMaxTimeOut()/1000) + "sec)");
    			write("Send sequence [" + Toolbox.getTimeString(myFrom) + "-" + Toolbox.getTimeString(myTill) + "]. Wait...(max " + ((getEndFinder().getMaxTimeOut()/1000)) +"sec)\r\n");
		    	
		    	try {
		    		device.send(seq, getEndFinder());
		    	} catch (TimeOutException t) {
		    		if(dataOK == false){
		    			BasicJob.writeLog(job, t);
		    			t.printStackTrace();
			    		if(active)
			    			writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
		    		}				
		    		// Type 99 ends the loop through the !active exit condition.
		    		if(t.getType() == 99){
		    			active = false;
		    		}
		    	}
		    	if(dataOK){
		    		error6Count = 0;
		    		// The reply stored nothing beyond the window start. The start therefore jumps
		    		// to the next day, and the fifth such stall without an intervening advance
		    		// stops the reader, because noDataError is checked before it is incremented.
		    		if(myFrom == lastTime){
		    			Debug.p("Px1");
		    			if(noDataError > 3)
		    				active = false;
		    			
		    			noDataError++;
		    			
		    			Debug.println("Error: lastTime:" + Toolbox.getTimeString(lastTime));
		    			myFrom = getNextTimeError(lastTime);
		    			if(myFrom < minFrom)
		    				myFrom = minFrom;
			    		lastTime = myFrom;
			    		initTill();
			    		if(myFrom > minFrom){
			    			minFrom = myFrom;
			    		}
			    		count = 0;
		    		}else{
		    			// Normal advance: resume at the newest stored sample if it lies beyond
		    			// myFrom, otherwise at the end of the window just read.
		    			if(myFrom < minFrom){
		    				myFrom = minFrom;
		    			}else{
				    		if(lastTime > myFrom)
				    			myFrom = lastTime;
				    		else
				    			myFrom = myTill;
				    		
			    			initTill();
		    				noDataError = 0;
				    		count = 0;
		    			}
		    		}
		    	} else{
		    		if(dataOK == false){
			    		if(active){
			    			if(errorTime){
			    				// Skips past a window that produced bad timestamps. With a
			    				// 15-minute period and errorTimeCount 2, myFrom moves 60 minutes
			    				// forward.
			    				myFrom = myFrom + 2 * measurePeriod * errorTimeCount;
			    			}else{
				    			// A busy reply counts toward maxError6 only. Any other failure
				    			// counts toward getTryCount.
				    			if(error6){
				    				error6Count++;
				    				this.sleep(10000);
				    			}else{
				    				this.sleep(1000);
				    				count++;
				    			}
			    			}
			    			Debug.println(device.getName() + ": dataOK" + dataOK);
			    		}
				
		    		}
		    	}
		    	
		    	currentJobTime = System.currentTimeMillis() - startJobTime;
		    	
		    	// Exit conditions: the range is done, the time limit is reached, the retries are
		    	// used up, a Modbus error is recorded, the reader is inactive, or busy replies are
		    	// exhausted.
		    	if(myFrom >= till || currentJobTime >= maxJobTime ||  count >= getTryCount() || lastError != 0  || !active || error6Count >= maxError6)
		    		break;
		    }
			
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
			BasicJob.writeLog(job, e);
		} finally {
	    	// The result code depends only on the last round's dataOK, not on whether earlier
	    	// windows succeeded.
	    	if(dataOK == false){
	    		Debug.println("error6Count:" + error6Count);
	    		if(error6Count >= 5){
	    			write("Error: Busy try count:" + error6Count + "\r\n");
	    		}
	    		device.dataChanged(this, 9999);
	    	}else{
		    	device.dataChanged(this, 1711);
				write("OK\r\n");
	    	}
	    }
	    isReady = true;
	}
	
	/**
	 * Returns midnight of the next day but keeps the minutes and seconds. For example, 14:30
	 * becomes 00:30 of the following day.
	 */
	public long getNextTimeError(long current){
		long ret = 0;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(current);
		c.set(Calendar.HOUR_OF_DAY, 0);	
		c.add(Calendar.DAY_OF_YEAR, 1);
		ret = c.getTimeInMillis();
		return ret;
	}
	
	/**
	 * Sets the window end to myFrom plus getBlockHours, or to one day when that value is 24 or
	 * more, capped at till. For example, with 6 block hours a window starting at 08:00 ends at
	 * 14:00.
	 */
	public void initTill(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(myFrom);
    	if(device.getBlockHours() >= 24)
    		c.add(Calendar.DAY_OF_YEAR, 1);
    	else
    		c.add(Calendar.HOUR_OF_DAY, device.getBlockHours());
		myTill = c.getTimeInMillis();
    	if(myTill > till)
    		myTill = till;
	}
	
	/**
	 * Frame layout: address, function 0x65, start seconds in bytes 2-5, end seconds in bytes 6-9,
	 * CRC in bytes 10-11.
	 */
	private byte[] getRequest(){
		byte[] data = new byte[12];
		data[0] = (byte)device.getDeviceAddress();	
		data[1] = (byte) 0x65;
		
		// When the default zone's raw offset is exactly one hour, both times are sent shifted by
		// 3600 s.
		if(TimeZone.getDefault().getRawOffset() == 3600000){
			byte[] f = BitTool.getBytes((int)(myFrom / 1000) + 3600);
		   	byte[] t = BitTool.getBytes((int)(myTill / 1000)+ 3600);
		   	System.arraycopy(f, 0, data, 2, 4);
		   	System.arraycopy(t, 0, data, 6, 4);
		}else{
			byte[] f = BitTool.getBytes((int)(myFrom / 1000));
		   	byte[] t = BitTool.getBytes((int)(myTill / 1000));
		   	System.arraycopy(f, 0, data, 2, 4);
		   	System.arraycopy(t, 0, data, 6, 4);
		}
		
		byte[] crc = getCRC2(data);
		System.arraycopy(crc, 0, data, 10, 2);
		return data;
	}
	
	/**
	 * Computes the request CRC with ModbusBasic over all but the two trailing CRC bytes, keeping
	 * the low byte of each result.
	 */
	public byte[] getCRC2(byte[] data){
		int[] crc = ModbusBasic.calculateCRC(data, 0, data.length - 2);
		byte[] b = new byte[2];
		b[0] = (byte) crc[0];
		b[1] = (byte) crc[1];	
		return b;
	}
	
	/**
	 * Computes the reply CRC with CRCCalculator, which is a different routine from getCRC2.
	 * checkCRC uses this one.
	 */
	public synchronized byte[] getCRC(byte[] data){
		short crc = 0;		
		byte[] d = new byte[data.length - 2];
		System.arraycopy(data, 0, d, 0, d.length);
			
		crc = CRCCalculator.getCalcCRC(d);			
		return BitTool.getBytes(crc);
	}
	
	
	@Override	
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = null;		
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if(!active) return;
		
		errorTime = false;
		
		Debug.p("deviceReceive");
		
		
		if(data != null && data.length > 3){
			Debug.p("deviceReceive data.length: " + data.length + " " + Debug.writeMSL3PeriodData());
			if(Debug.writeMSL3PeriodData()){
				writeFile(data);
			}	
			// A 5-byte reply with 6 in byte 2 is the busy answer.
			if(data.length == 5 && data[2] == 6){
				error6 = true;
				writeError(this, 6, "busy wait 10 sec.");
			}else{
				try {
					if(checkCRC(data)){
						ArrayList<MSL3Data> listToAdd = readMSL3Data(data);
						Debug.println("listToAdd:" + listToAdd.size());
						ArrayList<MSL3Data> list = this.device.addMSL3Data(listToAdd, from, till);
					    if(list != null && list.size() > 0){
					    	for(MSL3Data dm: listToAdd){
					    		// A sample more than 100 h before from or 10 h after till flags
					    		// the whole reply. Only the first such sample is counted.
					    		if(dm.getTime() < from - 100 * 60 * 60 * 1000 || dm.getTime() > till + 10 * 60 * 60 * 1000){
					    			errorTime = true;
					    			errorTimeCount++;
					    			break;
					    		}
					    	}
					    	// After ten bad-time replies no more errors are written, and lastTime
					    	// is taken from the stored list again.
					    	if(errorTime && errorTimeCount < 10){
					    		writeError(this, 0, "Error invalid timestamp\r\n");
					    	}else
					    		lastTime = list.get(list.size() - 1).getTime();
				    		
				    		Debug.println("LastTime:" + Toolbox.getTimeString(lastTime));
				    		// lastTime never falls before from. If even from is that small, the
				    		// current time is used.
				    		if(lastTime < from){
				    			lastTime = from;
					    		if(lastTime < 999999999L)
					    			lastTime = System.currentTimeMillis();
				    		}
					    }else{
					    	// An empty result still moves startReading past this window.
					    	lastTime = this.myTill;
					    }
				    	device.dataChanged(this,1712);
				    	dataOK = true;
				    	// The first two bad-time replies count as failures, so startReading takes
				    	// the errorTime skip. From the third on, the reply is accepted.
				    	if(errorTime && errorTimeCount < 3)
				    		dataOK = false;
				    	device.getPort().setTimeOutListener(null);
					}else{
				   		writeError(this, 0, "CheckSum failed");
				   	}
				} catch (Exception ex) {
					writeError(this, 0, "init failed");
					ex.printStackTrace();
					BasicJob.writeLog(job, ex);
				}
			}
		}else{
		   writeError(this, 0, "CheckSum failed");
		}
		// Set for every reply that arrives while the reader is active, whatever its outcome.
		received = true;
		device.getPort().setTimeOutListener(null);
	}
	
	
	/**
	 * Compares the computed CRC with the last two reply bytes. Arrays of two bytes or fewer fail.
	 */
	public boolean checkCRC(byte[] data){
		if(data.length > 2){
			byte[] b1 = getCRC(data);
			byte[] b2 = new byte[2];
			System.arraycopy(data, data.length - 2, b2, 0, 2);	
			if(b1[0] == b2[0] && b1[1] == b2[1])
				return true;
			else
				return false;
		}
		return false;
	}
	
	
	/**
	 * Besides parsing, this updates measurePeriod, which later errorTime skips use. The
	 * constructor's alignment keeps the old value.
	 */
	public ArrayList<MSL3Data> readMSL3Data(byte[] data){
		MSL3PeriodData p = new MSL3PeriodData(this.device, data);
		if(p.getMeasurePeriod() > 0)
			this.measurePeriod = p.getMeasurePeriod() * 60L * 1000;
		return p.list();
	}
	
	
	/**
	 * Writes the raw reply to a timestamped file in the working directory. Two replies within the
	 * same second write to the same name, and the later one overwrites the earlier.
	 */
	public void writeFile(byte[] d){
		try {
	        String fileName = "MSL3Log" + Toolbox.getTimeString("yyyyMMddHHmmss", System.currentTimeMillis()) + ".txt";
	        FileOutputStream file = new FileOutputStream(fileName);
	        file.write(d);
	        file.close();
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}
	
	public boolean isOnlyLast() {
		return onlyLast;
	}

	public void setOnlyLast(boolean onlyLast) {
		this.onlyLast = onlyLast;
	}

	public long getMyFrom() {
		return myFrom;
	}

	public void setMyFrom(long myFrom) {
		this.myFrom = myFrom;
	}

	public long getMyTill() {
		return myTill;
	}

	public void setMyTill(long myTill) {
		this.myTill = myTill;
	}

}
