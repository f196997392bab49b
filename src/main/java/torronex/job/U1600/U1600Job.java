/*
 * Reads the load profile of a U1600 device for a time range and stores each row as a data set.
 * execute attaches the job as change listener, readLP starts the device read and polls once a
 * second until dataChanged reports type 10 (data received) or 9999 (error) or waitTime polls have
 * passed, and save then writes the device's lpData. The range comes from the constructor or, when
 * both ends are zero, from initTime; reset zeroes it so the next run recomputes it.
 */
package torronex.job.U1600;

import torronex.DataRow;
import torronex.Debug;
import torronex.Port;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;
import torronex.job.BasicJob;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.ClearingSet;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBException;

import java.util.Calendar;

public class U1600Job extends BasicJob implements DataChangeListener {
	DBU1600Device device = null;
	
	/**
	 * 9999999000 ms is about 115.7 days; a last stored time older than that is not resumed from.
	 */
	public final static long MAXDIF=9999999000l;
 
	long from = 0;
	long till = 0;
	int year = 0;
	int month = 0;
	
	ClearingSet clearingSet = null;
	String errorLogText = null;
	boolean lpIsReceived=false;
	boolean wasError=false;
	
	/**
	 * Number of one-second polls in readLP; it stays 6000 unless the range constructor derives it
	 * from DBU1600Device.getWaitTime.
	 */
	int waitTime=6000;

	public U1600Job(DBU1600Device device) {
		super(device);
		this.device = device;
	}

	public U1600Job(DBU1600Device device,long from,long till) {
		super(device);
		this.device = device;
		this.from=from;
		this.till=till;
		waitTime=device.getWaitTime(from,till);
	}

	public String getJobTypeName() {
		return "U1600Job";
	}
	
	public void execute() throws Exception {
		lpIsReceived = false;
		wasError=false;
		errorLogText = "";
		
		Debug.p("-------------- EXECUTE --------------");
		
		device.getU1600Device().addChangeListener(this);
		
		readLP();
		save();
				
		// This is not reached when readLP or save throws; removeListener detaches the same
		// listener.
		device.getU1600Device().removeChangeListener(this);
	}
	
	public void readLP() throws Exception {
		if (from==0 && till==0)
			initTime();
		
		device.getU1600Device().readLP(this,this,from,till);
		
		int i=0;
		while (!lpIsReceived && !wasError && i++<waitTime) { // Warten bis Daten übertragen wurden
			Thread.sleep(1000);
		}
	}
	
	/**
	 * Runs whatever ended readLP, error or timeout included, and does nothing only when lpData is
	 * null.
	 */
	public void save() throws Exception {
		if (device.getU1600Device().lpData()!=null) {
			DataSet dataSet  = null;
			ChannelData channelData=null;
			int count=0;
			// Correction factor per channel number, 1.0 wherever the database has no channel.
			double[] factors=new double[200];
			for (int i=0;i<factors.length;i++)
				factors[i]=1.0;
			
			for (Channel channel:device.getDBDevice().channels()) {
				factors[channel.getChannelNr()]=channel.getFactor();
			}
			
			for (DataRow row:device.getU1600Device().lpData()) {
				// Logs progress at rows 0, 10, 20 and so on.
				if (count++%10==0)
					write(this,"store: "+Toolbox.getTimeString("dd.MM.yyyy HH:mm",row.getTime())+"\r\n");
				
				dataSet = device.getDBDevice().createDataSet();
				dataSet.setPeriod(900);
				dataSet.setTimeStamp(row.getTime());
				
				try { 
					for (int i=0;i<row.size();i++) {
						// Row column i belongs to channel fromChannel+i: with fromChannel 3, a raw
						// 2.5 in column 0 and factor 10 is stored with value 2.5 and corrected
						// value 25.
						channelData = dataSet.createChannelData(device.getU1600Device().getFromChannel()+i);
						channelData.setType(row.getType(i));
						channelData.setCorrectedType(row.getType(i));
						channelData.setValue(row.getDouble(i));
						channelData.setCorrectedValue(row.getDouble(i)*factors[device.getU1600Device().getFromChannel()+i]);
					}
					
					dataSet.store();
				}
				catch (DBException ex) {
					// Errors with ID UNIQUE are skipped and the loop goes on with the next row;
					// other errors end the job.
					if (ex.getID()!=DBException.UNIQUE)
						throw ex;
				}
				catch (Exception ex) {
					ex.printStackTrace();
					throw ex;
				}	
			}
			
			write(this,"store: "+device.getU1600Device().lpData().size()+"\r\n");
		}
	}
	
	public void dataChanged(Object source, int type) {
		if (type == 10) {
			lpIsReceived = true;
		}
		else
		if (type==9999) {
			wasError=true;
		}
	}
	
	public void initTime() throws Exception {
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		// till is the current hour plus two: at 14:37:20 it becomes 16:00:00, though milliseconds
		// are not cleared.
		c.add(Calendar.HOUR_OF_DAY, +2);
		till=c.getTimeInMillis();
		
		long deviceLastTime = device.getDBDevice().getLastTimeStamp();

		// With stored data the read resumes at the last timestamp, unless that is more than MAXDIF
		// old; then it starts at midnight ten days before till's day. Without data the period
		// picks the start, at midnight of days counted from till's day: 1 yesterday, 2 two weeks
		// back, 3 the first of last month, anything else as 1.
		if (deviceLastTime > 10000) {
			if ((System.currentTimeMillis() - deviceLastTime) > MAXDIF) {
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.DAY_OF_YEAR, -10);
				from = c.getTimeInMillis();
			}
			else
				from = deviceLastTime;
		}
		else 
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
		else {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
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
		
		System.err.println(""+type+" text:"+text);
	}

	@Override
	public void reset() {
		from=0;
		till=0;
		year=0;
		month=0;
		errorLogText=null;
		lpIsReceived=false;
		wasError=false;
	}

	@Override
	public void removeListener() {
		device.getU1600Device().removeChangeListener(this);
	}

	@Override
	public long getMaxTime() {
		if (device.getU1600Device().getPortType()==Port.PORT_MODEM)
			return 60000*30; // 30 Minuten Timeout bei GSM
		else
			return 60000*165; // 2 Stunden und 45 Minuten
						
	}	
}
