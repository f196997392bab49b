/*
 * Reads data from a Vida device for a time range and stores it as one data package. execute
 * attaches the job as write, error and change listener; readLP starts the read and polls once a
 * second until dataChanged reports type 10 or getWaitTime polls pass, throwing a JobException on
 * timeout; save then converts the received rows. Text from write and writeError collects in
 * errorLogText, which becomes the message when no data arrived. A zero range is filled by
 * initTime, and reset zeroes it again.
 */
package torronex.job.Vida;

import torronex.DataRow;
import torronex.Debug;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.DBException;

import java.io.File;
import java.util.Calendar;

public class VidaJob extends BasicJob implements WriteListener,ErrorListener,DataChangeListener {
	DBVidaDevice device = null;
	
	public final static long MAXDIF=9999999000l;

	long from = 0;
	long till = 0;
	int year = 0;
	int month = 0;
	
	String errorLogText = null;
	boolean lpIsReceived=false;
	boolean wasOK=true;

	public VidaJob(DBVidaDevice device){
		super(device);
		this.device = device;
	}

	public VidaJob(DBVidaDevice device, long from, long till) {
		super(device);
		this.device = device;
		this.from=from;
		this.till=till;
	}

	public String getJobTypeName() {
		return "VidaJob";
	}
	
	public void execute() throws Exception {
		lpIsReceived = false;
		errorLogText = "";

		device.getVidaDevice().setWriteListener(this);
		device.getVidaDevice().setErrorListener(this);
		device.getVidaDevice().addChangeListener(this);
		
		try {
		readLP();
		} catch (Exception e) {
			throw e;
		}
		if (lpIsReceived) {
			save();
		} else {
			throw new JobException(errorLogText);
		}
	}
	
	public void readLP() throws Exception {
		if (from==0 && till==0)
			initTime();
	
		Debug.p(device.getVidaDevice().getName()+"> from:"+Toolbox.getTimeString(from)+
				" till:"+Toolbox.getTimeString(till));
		
		// A start of zero or less is recomputed by initTime before the device is asked.
		if (from>0)
			device.getVidaDevice().readLP(from);
		else {
			initTime();
			device.getVidaDevice().readLP(from);
		}
		int i=0;
		
		int waitTime = getWaitTime();
		while (!lpIsReceived && i++<waitTime) // Warten bis Daten übertragen wurden
			Thread.sleep(1000);
		if (!lpIsReceived) {
			throw new JobException("Timeout: "+waitTime);
		}
	}
	
	public int getWaitTime() {
		// 100 je Tag, hoechstens 300
		int ret=100;
		
		if (from>0 && till>0) {
			Calendar cFrom=Calendar.getInstance();
			cFrom.setTimeInMillis(from);

			Calendar cTill=Calendar.getInstance();
			cTill.setTimeInMillis(till);
			
			cFrom.after(cFrom);
			
			int dayFrom=cFrom.get(Calendar.DAY_OF_YEAR);
			int dayTill=cTill.get(Calendar.DAY_OF_YEAR);
			
			// Days are counted by day of year: day 10 to day 12 gives 200, day 360 to day 3 wraps
			// to 900 and is cut to 300, and the same day keeps 100.
			if (dayTill>dayFrom)
				ret=(dayTill-dayFrom)*100;
			else if (dayTill<dayFrom)
				ret=(366-dayFrom+dayTill)*100;
			
			if (ret>300)
				ret=300;
		}
		
		return ret;
	}
	
	public void save() throws Exception {
		write(this,"SAVE");
		
		if (device.getVidaDevice().vidaData()!=null && device.getVidaDevice().vidaData().size()>0) {
			DataPackage dataPackage = DataPackage.create(device.getDBDevice());
			DataPackageRow row = null; 
					
			// Each row becomes one package row keyed by its time, with its values kept in column
			// order.
			for (DataRow r:device.getVidaDevice().vidaData(from,till)) {	
				row=dataPackage.createRow(r.getTime());

				for (int i=0;i<r.size();i++) {
					row.add(r.getDouble(i));
				}
			}
			
			// Rows stored already (the range starts an hour before the last one) raise UNIQUE after the
			// new rows are stored; they are dropped.
			try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
			catch (DBException ex) { if (ex.getID() != DBException.UNIQUE) throw ex; }
		}
	}
		
	public void dataChanged(Object source, int type) {
		if (type == 10)
			lpIsReceived = true;
	}
	
	public File getFile() {
		return device.getVidaDevice().getRawDataFile();
	}
	
	public void initTime() throws Exception {
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		
		// The period sets a first start: 1 yesterday at midnight, 2 midnight two weeks back, 3 the
		// first of last month; other periods leave from as it was.
		if (job.getPeriod()==1) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			from = c.getTimeInMillis();
		}
		else
		if (job.getPeriod()==2) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.WEEK_OF_YEAR, -2);
			from = c.getTimeInMillis();
		}
		else
		if (job.getPeriod()==3) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.DAY_OF_MONTH,1);
			c.add(Calendar.MONTH, -1);
			from = c.getTimeInMillis();
		}
		
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 45);
		// till is minute 45 of the current hour: 14:10 and 14:50 both give 14:45.
		till=c.getTimeInMillis();
		
		long deviceLastTime = device.getDBDevice().getLastTimeStamp();
		// A last timestamp below 1000000 ms counts as no stored data, and the read starts at
		// midnight ten days back.
		if (deviceLastTime < 1000000) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_YEAR, -10);
			from = c.getTimeInMillis();
		} else
			if ((from - deviceLastTime) < MAXDIF) {
			c.setTimeInMillis(deviceLastTime);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.add(Calendar.HOUR_OF_DAY, -1);
			from = c.getTimeInMillis();
		}
	}
	
	public void write(Object source, String text) {
		super.write(source, text);
		errorLogText=errorLogText+text;
	}

	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
		errorLogText=errorLogText+text;
	}

	@Override
	public void reset() {
		from=0;
		till=0;
		year=0;
		month=0;
		errorLogText=null;
		lpIsReceived=false;
		wasOK=true;
	}

	@Override
	public void removeListener() {
		device.getVidaDevice().removeChangeListener(this);
	}

	@Override
	public long getMaxTime() {
		return 60000*30;
	}
}
