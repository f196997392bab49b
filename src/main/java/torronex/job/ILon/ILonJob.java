/*
 * Fetches logged data from an iLON device for a time window and merges it into the database.
 * execute registers this job as the device's write, error and change listener. readLP then works
 * out the window if none was given, starts an ILonDataReader and sleeps until dataChanged reports
 * completion or the wait runs out. save creates any missing channels by name and merges the values
 * into data sets keyed by timestamp.
 */
package torronex.job.ILon;

import torronex.Device.ILon.DataElement;
import torronex.Device.ILon.IlonLogData;
import torronex.Device.ILon.Reader.ILonDataReader;
import torronex.PortControl;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.Device;
import frontoffice.Database.DBException;
import frontoffice.Database.Measure.Medium;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ILonJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener{
	DBILonDevice device = null;
	/**
	 * A duration in milliseconds, about 115.7 days, capping how far back initTime reaches for the
	 * last stored timestamp.
	 */
	public static final long MAXDIF = 9999999000L;
	long from = 0;
	long till = 0;
	int year = 0;
	int month = 0;
	String errorLogText = null;
	boolean lpIsReceived = false;
	int currentWaitTime = 0;

	public ILonJob(DBILonDevice device){
		super(device);
		this.device = device;
	}
	public ILonJob(DBILonDevice device, long from, long till){
		super(device);
		this.device = device;
		this.from = from;
		this.till = till;
	}
	public String getJobTypeName(){
		return "ILonJob";
	}
	public void execute()throws Exception{
		lpIsReceived = false;
		errorLogText = "";
		device.getILonDevice().setWriteListener(this);
		device.getILonDevice().setErrorListener(this);
		device.getILonDevice().addChangeListener(this);
		try{
			errorLogText = "";
			readLP();
		}catch(Exception ex){
			throw ex;
		}
		if (lpIsReceived){
			save();
			return;
		}else{
			throw new JobException(errorLogText); 
		}
	}
	public void readLP()throws Exception{
		if (from == 0 && till == 0){
			initTime();
		}
		//15 Minuten zusätzlich
		from = from - 15 * 60000;
		ILonDataReader reader = new ILonDataReader(device.getILonDevice(), from, till);
		reader.setILonJob(this);
		reader.start();
		currentWaitTime = 0;
		int waitTime = getWaitTime();
		// One-second rounds up to getWaitTime(); readActive zeroes currentWaitTime, so the timeout
		// counts from its last call.
		while (!lpIsReceived && currentWaitTime++ < waitTime){
			Thread.sleep(1000);
		}
		if (!lpIsReceived)
			throw new JobException("Timeout: " + waitTime);		
	}
	public void readActive(){
		currentWaitTime = 0;
	}
	/**
	 * Allows 200 seconds per calendar day spanned, at least 100: days 10 to 13 give 600, day 360
	 * to day 5 wraps the year to (366-360+5)*200 = 2200, and unset times give 100.
	 */
	public int getWaitTime(){
		int ret = 100;
		if (from > 0 && till > 0){
			Calendar cFrom = Calendar.getInstance();
			cFrom.setTimeInMillis(from);
			Calendar cTill = Calendar.getInstance();
			cTill.setTimeInMillis(till);
			if (cFrom.after(cFrom));{
			}
			int dayFrom = cFrom.get(Calendar.DAY_OF_YEAR);
			int dayTill = cTill.get(Calendar.DAY_OF_YEAR);
			if (dayTill > dayFrom)ret = (dayTill - dayFrom) * 200;
			else if (dayTill < dayFrom)ret = (366 - dayFrom + dayTill) * 200;
			if (ret < 100)ret = 100;
		}		
		return ret;
	}
	public void tcpTime(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND,0);	
		till = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_YEAR, -40);
		from = c.getTimeInMillis();
	}
	public void save()throws Exception{
		write(this, "SAVE");
		Device dbDevice = device.getDBDevice();
		ArrayList<Channel> channels = dbDevice.channels();
		IlonLogData logData = device.getILonDevice().getLogData();
		boolean ok = false;
		// Without log data nothing is written and no error is raised.
		if (logData != null){
			for (String name : logData.channels())
			{
				//Schauen ob channel in der Datenbank angelegt ist
				ok = false;
				for (Channel channel : channels)
				{
					if (name.equalsIgnoreCase(channel.getName()))
					{
						ok = true;
						break;
					}
				}
				if (!ok){
					createChannel(name,dbDevice,logData);
				}
			}
			//Channels wurden erzeugt, jetzt die DataSets abspeichern
			ChannelData channelData = null;
			// Existing sets in the window are indexed by timestamp, so a value at an already
			// stored time joins that set instead of creating another.
			HashMap<Long, DataSet> dataSetMap = new HashMap<Long, DataSet>();
			for (DataSet d : dbDevice.dataSets(from,till))
			{
				dataSetMap.put(d.getTimeStamp(), d);
			}
			//Für jeden Channel die Data
			for (Channel channel : dbDevice.channels())
			{
				// channels() is read again here, after createChannel may have added channels, not
				// taken from the list read earlier.
				for (DataElement e : logData.dataElements(channel.getName()))
				{
					//Schauen ob es schon ein DataSet in der Datenbank gibt
					DataSet dataSet = dataSetMap.get(e.getTime());
					if (dataSet == null)
					{
						dataSet = dbDevice.createDataSet();
						dataSet.setTimeStamp(e.getTime());
						dataSet.setPeriod(0);
						dataSetMap.put(e.getTime(), dataSet); 
					}
					//ChannelData schauen
					channelData = dataSet.getChannelData(channel.getChannelNr());
					// Values already in a set are never overwritten; the corrected value is raw
					// times factor, with no offset.
					if (channelData == null)
					{
						channelData = dataSet.createChannelData(channel.getChannelNr());
						channelData.setCorrectedType(0);
						channelData.setCorrectedValue(e.getValue() * channel.getFactor());
						channelData.setValue(e.getValue());
						channelData.setType(0);
					}
				}
			}
			//Jetzt alle DataSets speichern
			for (DataSet dataSet : dataSetMap.values())
			{
				try{
				dataSet.store();
				}catch(RemoteException ex){
					ex.printStackTrace();
					throw ex;
				}catch(DBException ex){
					// A unique-key conflict only skips that set; any other failure aborts the
					// save.
					if (ex.getID() != DBException.UNIQUE)
						throw ex;
				}catch(SQLException ex){
					ex.printStackTrace();
					throw ex;
				}
			}
		}		
	}
	/**
	 * The new number is one above the highest existing, e.g. 1, 2 and 5 give 6, and an empty
	 * device gives 1. The unit is the last non-empty one in the channel's log elements; the medium
	 * is the first whose unit matches it ignoring case, else getMedium(1).
	 */
	public void createChannel(String channelName, Device dbDevice, IlonLogData logData)throws Exception {
		String unit = "";
		ArrayList<Channel> channels = dbDevice.channels();
		//nach dem hoechsten Kanal suchen
		int max = 0;
		for (Channel channel : channels)
		{
			if (channel.getChannelNr() > max)
			{
					max = channel.getChannelNr(); 
			}
		}
		max++;
		Channel c = dbDevice.createChannel();
		c.setName(channelName);
		c.setFactor(1.0);
		c.setChannelNr(max);
		//Unit holen
		for (DataElement e : logData.dataElements(channelName))
		{
			if (e.getUnit() != null && e.getUnit().length()>0)
			{
				unit = e.getUnit();
			}
		}
		Medium medium = dbDevice.getDBFactory().getMedium(1);
		for (Medium m : dbDevice.getDBFactory().mediums()){
			if (m.getUnit().equalsIgnoreCase(unit)){
				medium = m;
				break;
			}
		}
		c.setMedium(medium);
		c.store();
	}
	/**
	 * Negative values become their absolute value plus 127 before formatting, so -1 gives 80 while
	 * 255 gives FF.
	 */
	public String h(int value){
		if (value >= 0){
			return Integer.toHexString(value).toUpperCase();
		}
		int shifted = Math.abs(value) + 127;	
		return Integer.toHexString(shifted).toUpperCase();
	}
	@Override
	public void dataChanged(Object object, int type){
		if (type == 10 || type == 9999){
			lpIsReceived = true;
			return;
		}
	}
	/**
	 * Period 1 starts at midnight yesterday, 2 at midnight two weeks back, 3 at midnight on the
	 * first of last month; other periods leave from unchanged.
	 */
	public void initTime()throws Exception{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		if (job.getPeriod() == 1)
		{
			c.set(Calendar.SECOND,0);	
			c.set(Calendar.MINUTE,0);	
			c.set(Calendar.HOUR_OF_DAY,0);	
			c.add(Calendar.DAY_OF_YEAR, -1);
			from = c.getTimeInMillis();
		}
		else if (job.getPeriod() == 2)
		{
			c.set(Calendar.SECOND,0);	
			c.set(Calendar.MINUTE,0);	
			c.set(Calendar.HOUR_OF_DAY,0);	
			c.add(Calendar.WEEK_OF_YEAR, -2);
			from = c.getTimeInMillis();
		}
		else if (job.getPeriod() == 3)
		{
			c.set(Calendar.SECOND,0);	
			c.set(Calendar.MINUTE,0);	
			c.set(Calendar.HOUR_OF_DAY,0);	
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			from = c.getTimeInMillis();
		}
		// till is the next hour at minute 45, e.g. 10:20 gives 11:45.
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND,0);	
		c.set(Calendar.MINUTE,45);	
		c.add(Calendar.HOUR_OF_DAY, 1);
		till = c.getTimeInMillis();
		long deviceLastTime = device.getDBDevice().getLastTimeStamp(); 
		// A last timestamp below 1000000 restarts at midnight of the day before till's date.
		if (deviceLastTime < 1000000L)
		{
			c.set(Calendar.SECOND,0);	
			c.set(Calendar.MINUTE,0);	
			c.set(Calendar.HOUR_OF_DAY,0);	
			c.add(Calendar.DAY_OF_MONTH, -1);
			from = c.getTimeInMillis();
		}
		else if (from - deviceLastTime < MAXDIF)
		{
			//Wenn Differenz < MAXDIF ab dem letzten Zeitstempel nachladen
			c.setTimeInMillis(deviceLastTime);
			// Restarts an hour before the last stored timestamp's hour, e.g. 08:37 gives 07:00, so
			// the new window overlaps stored data.
			c.set(Calendar.SECOND,0);	
			c.set(Calendar.MINUTE,0);	
			c.add(Calendar.HOUR_OF_DAY,-1);	
			from = c.getTimeInMillis();
		}
	}
	/**
	 * errorLogText becomes the JobException message in execute, which sets it to an empty string
	 * first because reset leaves it null.
	 */
	public void write(Object oparameter, String str){
		if (oparameter instanceof PortControl)
			super.write(oparameter, str);
		else
		{
			super.write(oparameter, str);
		}
			
		errorLogText += str;
	}	
	public void writeError(Object oparameter, int typ, String str){
		super.writeError(oparameter, typ,str);
		errorLogText += str;
	}
	@Override
	public void reset(){
		// With from and till both zero, the next readLP recomputes the window through initTime.
		from = 0;
		till = 0;
		year = 0;
		month = 0;
		errorLogText = null;
		lpIsReceived = false;
	}
	@Override
	public void removeListener(){
		device.getILonDevice().removeChangeListener(this);
	}
	@Override
	public long getMaxTime() {return 1800000L;}
}
