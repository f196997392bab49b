/*
 * Reads logged analog data from an EABox2 device over a time range, stores it as data sets, and
 * can correct the device clock. execute picks the range, starts the config, interval and log
 * readers through readLP, and polls until the isReady callback fires. It then may run checkTime,
 * and passes the collected records to save. save first aligns the device name and channels through
 * checkChannel, then stores one data set per record. Listener callbacks (dataChanged, isReady,
 * write, writeError) run from the readers and set the flags and log text that execute and
 * checkTime poll.
 */
package torronex.job.EABox2;

import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Data;
import torronex.Device.EABox2.LPConfig;
import torronex.Device.EABox2.Reader.EABox2DateReader;
import torronex.Device.EABox2.Reader.EABox2IntervallDauerReader;
import torronex.Device.EABox2.Reader.EABox2LPConfigReader;
import torronex.Device.EABox2.Reader.EABox2LPReader;
import torronex.Device.EABox2.Writer.EABox2DateWriter;
import torronex.PortControl;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

import java.util.ArrayList;
import java.util.Calendar;

public class EABox2Job 
						extends
							BasicJob
						implements
							WriteListener,
							ErrorListener,
							DataChangeListener,
							ReadyListener
{
	/**
	 * Channel number offsets: input i (0 to 7) of each value kind maps to channel i+1+offset, so
	 * min uses 1-8, max 9-16, mittel 17-24 and momentan 25-32.
	 */
	public static final int OFFSET_MIN = 0;
	public static final int OFFSET_MAX = 8;
	public static final int OFFSET_MITTEL = 8*2;
	public static final int OFFSET_MOMENTAN = 8*3;
	/**
	 * In milliseconds, about 11.6 days; initTime resumes from the last stored record only if it is
	 * newer than this.
	 */
	public static final long MAXDIF = 999999000L;
	

	
	DBEABox2Device device = null;
	/**
	 * Range bounds in milliseconds; both zero means execute computes them through initTime.
	 */
	long from = 0;
	long till = 0;	
	/**
	 * Collects all text passed to write and writeError during a run.
	 */
	String errorLogText = null;
	boolean lpIsReceived = false;
	boolean checkTimeReady = false;
	/**
	 * Set by the isReady callback; ends execute's wait loop.
	 */
	boolean isReady = false;

	public EABox2Job(DBEABox2Device device) 
	{
		super(device);
		this.device = device;
	}
	
	/**
	 * A nonzero range makes execute read exactly from..till instead of computing it.
	 */
	public EABox2Job(DBEABox2Device device,long from,long till) 
	{
		super(device);
		this.device = device;
		this.from = from;
		this.till = till;
	}	
	
	@Override
	public String getJobTypeName() {
		return "EABox2Job";
	}

	public void execute() throws Exception 
	{
		this.setPosition(1);
		lpIsReceived = false;
		errorLogText = "";
		isReady = false;
		// The listener stays registered after execute returns; removeListener detaches it.
		device.getEABox2Device().addChangeListener(this);
		try
		{
			if (from == 0 && till == 0)
				initTime();
			
			Debug.println(device.getEABox2Device().getName() + "> from:" +  Toolbox.getTimeString(from)+ " till:"+ Toolbox.getTimeString(till));
			errorLogText = "";
			this.setPosition(2);
			readLP();
			
			this.setPosition(3);
			int count = 0;
			// The wait scales with the range: 1 day = 86,400,000 ms gives 86, which is raised to
			// 300 polls of 500 ms, 150 s. The cap of 3600 polls is 1800 s.
			int dif = (int)((till-from)/1000000);
			if (dif > 3600)
				dif = 3600;
			else if (dif < 300)
				dif = 300;
			
			while(count++ < dif && isReady == false)
			{
				Thread.sleep(500);
			}

			// sync the device clock at most every 10 hours
			if (this.device.getEABox2Device().isSyncTime() && this.device.getEABox2Device().getDBDevice().getLastSync() < System.currentTimeMillis()-10*60*60*1000)
			{
				try
				{
					this.setPosition(4);
					checkTime();
					this.device.getDBDevice().setLastSync(System.currentTimeMillis());
					this.device.getDBDevice().store();
					this.setPosition(5);
				}
				catch(Exception ex) {ex.printStackTrace();};
			}
			
			this.setPosition(6);
			this.notifyReadReady();
			// Records are saved only when at least one was read, so an empty read leaves the
			// last-data marker unchanged.
			if (device.getEABox2Device().eaBox2Data().size() > 0)
			{
				this.setPosition(7);
				save();
				this.setPosition(8);
			}

		}
		catch(Exception ex)
		{
			throw ex;
		}		
		// Reached only on success; any exception leaves the last position set.
		this.setPosition(9999);
	}	
	
	/**
	 * Starts the readers without waiting; completion is reported through isReady. Config and
	 * interval duration are queued before the log reader, and save later relies on both.
	 */
	public void readLP() throws Exception
	{		
		// Clears records of any earlier run so save stores only this range.
		device.getEABox2Device().eaBox2Data().clear();
	    ArrayList<BasicReader> al = new ArrayList<BasicReader>();

		EABox2LPConfigReader mslLPConfigReader = new EABox2LPConfigReader(device.getEABox2Device());
		al.add(mslLPConfigReader);

		EABox2IntervallDauerReader mslIntervallDauerReader = new EABox2IntervallDauerReader(device.getEABox2Device());
		al.add(mslIntervallDauerReader);
		
		EABox2LPReader mslLPReader = new EABox2LPReader(device.getEABox2Device(),from,till);
		al.add(mslLPReader);

		BasicReader.startReader(this, this, this, al);
	}

	/**
	 * Channels are created or updated before any data set refers to them. The device period is
	 * refreshed from the interval duration just read. Errors inside the record loop are printed,
	 * not thrown.
	 */
	public void save() throws Exception
	{		
		write(this,"SAVE\r\n");
		this.checkChannel();
		DataSet ds = null;
		DataSet lastStored = null;
		ChannelData cd = null;
		int period = (int)device.getEABox2Device().getIntervallDauer();

		
		if (period != device.getDBDevice().getPeriod())
		{
			device.getDBDevice().setPeriod(period);
			device.getDBDevice().store();
		}
		LPConfig lpConfig = device.getEABox2Device().getLPConfig();
		try
		{
			// Iterates over a copy, so changes to the device list during the loop do not affect
			// it.
			ArrayList<EABox2Data> al = new ArrayList<EABox2Data>(device.getEABox2Device().eaBox2Data());
			for (EABox2Data data : al)
			{
				ds = device.getDBDevice().createDataSet();
				ds.setTimeStamp(data.getTime());
				ds.setPeriod(period);

				// Only kinds enabled in the config get a channel value; the raw value also serves
				// as the corrected value.
				for (int i=0;i<8;i++)
				{
					if (lpConfig.isMin())
					{
						cd = ds.createChannelData(i+1+OFFSET_MIN);
						cd.setValue(data.getValueMin(i));
						cd.setCorrectedValue(data.getValueMin(i));
					}
					
					if (lpConfig.isMax())
					{
						cd = ds.createChannelData(i+1+OFFSET_MAX);
						cd.setValue(data.getValueMax(i));
						cd.setCorrectedValue(data.getValueMax(i));
					}

					if (lpConfig.isMittel())
					{
						cd = ds.createChannelData(i+1+OFFSET_MITTEL);
						cd.setValue(data.getValueMittel(i));
						cd.setCorrectedValue(data.getValueMittel(i));
					}
					if (lpConfig.isMomentan())
					{
						cd = ds.createChannelData(i+1+OFFSET_MOMENTAN);
						cd.setValue(data.getValueMomentan(i));
						cd.setCorrectedValue(data.getValueMomentan(i));
					}
				}
				try
				{					
					ds.store();
					lastStored = ds;
				}
				catch(DBException dbe)
				{
					// A record that already exists raises UNIQUE and is skipped silently, so
					// overlapping ranges can be read again. Other DB errors are printed and end
					// the loop, so the next run reads again from the last stored record.
					if (dbe.getID() != DBException.UNIQUE)
					{
						dbe.printStackTrace();
						break;
					}
					lastStored = ds;
				}
			
			}
			// Only the last record stored before any failure is marked as last data. initTime
			// resumes from its timestamp on the next run.
			if (lastStored != null)
				lastStored.storeAsLastData();

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps the stored device name and the up to 32 channels in step with the device's analog
	 * value names, units and types. Channels are stored only when new or changed. Errors are
	 * printed, not thrown, so save continues.
	 */
	public void checkChannel()
	{
		try
		{
			this.setPosition(301);
			if (device.getDBDevice().getName().equals(device.getEABox2Device().getName()) == false)
			{
				device.getDBDevice().setName(device.getEABox2Device().getName());
				device.getDBDevice().store();
			}
			
			AnalogValue av = device.getEABox2Device().getAnalogValue();
			Channel c = null;
			LPConfig lpConfig = device.getEABox2Device().getLPConfig();
			int channelNr = 0;
			for (int i=0;i<8;i++)
			{
				if (lpConfig.isMin())
				{
					channelNr = i+1+OFFSET_MIN;
					c = device.getDBDevice().getChannel(channelNr);
					// The channel name is the device's name for the input plus a kind suffix, e.g.
					// input 0 named T1 with min enabled gives channel 1 named T1_MIN.
					c = checkChannel(channelNr,c,av.getChannelName()[i] + "_MIN",av.getUnit()[i],av.getType()[i]);
					if (c.exists() == false || c.isDirty())
						c.store();
				}
				this.setPosition(302);
				if (lpConfig.isMax())
				{
					channelNr = i+1+OFFSET_MAX;
					c = device.getDBDevice().getChannel(channelNr);
					c = checkChannel(channelNr,c,av.getChannelName()[i] + "_MAX",av.getUnit()[i],av.getType()[i]);
					if (c.exists() == false || c.isDirty())
						c.store();
				}

				if (lpConfig.isMomentan())
				{
					channelNr = i+1+OFFSET_MOMENTAN;
					c = device.getDBDevice().getChannel(channelNr);
					c = checkChannel(channelNr,c,av.getChannelName()[i] + "_MOMENTAN",av.getUnit()[i],av.getType()[i]);
					if (c.exists() == false || c.isDirty())
						c.store();
				}

				if (lpConfig.isMittel())
				{
					channelNr = i+1+OFFSET_MITTEL;
					c = device.getDBDevice().getChannel(i+1+OFFSET_MITTEL);
					c = checkChannel(channelNr,c,av.getChannelName()[i] + "_MITTEL",av.getUnit()[i],av.getType()[i]);
					if (c.exists() == false || c.isDirty())
						c.store();
				}
			}
			this.setPosition(303);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Creates the channel if it is missing, then aligns name and period. The caller stores the
	 * result, so the changes here are not persisted by this method.
	 */
	public Channel checkChannel(int channelNr,Channel c, String channelName,String unit,int art) throws Exception
	{
		if (c == null)
		{
			System.out.println("channelNr:"+channelNr+" channel:"+c+" channelName:" + channelName+" " + unit);
			c = device.getDBDevice().createChannel();
			c.setName(channelName);
			c.setFreeUnit(unit);

			Medium med = null;
			// The unit text is tried first; the numeric type code is the fallback when no medium
			// matches it.
			if (unit != null)
				med = findMedium(unit);

			if (med == null)
				med = findMedium(art);
			c.setMedium(med);
			

			c.setFactor(1.0);
			c.setChannelNr(channelNr);
			c.setPeriod(device.getDBDevice().getPeriod());
		}

		// namen
		if (!c.getName().equals(channelName))
		{
			c.setName(channelName);
		}
		if (c.getPeriod() != device.getDBDevice().getPeriod())
		{
			c.setPeriod(device.getDBDevice().getPeriod());
		}			
		return c;
	}
	
	/**
	 * Maps device type codes to fixed medium ids; unknown codes get the same medium as code 2.
	 */
	public Medium findMedium(int units)throws Exception
	{
		Medium medium = null;
		DBFactory con = device.getDBDevice().getDBFactory();

		switch(units)
		{
			case 1:
				medium = Medium.get(con, 9);
			break;

			case 2:
				medium = Medium.get(con, 1);
			break;

			case 3:
			case 20:
				medium = Medium.get(con, 4);
			break;

			case 4:
			case 5:
			case 6:
			case 21:
				medium = Medium.get(con, 7);
			break;

			default:
				medium = Medium.get(con, 1);
			break;
		}
		return medium;
	}
	/**
	 * Returns the first medium in the factory's order whose unit or power unit equals the text
	 * ignoring case, or null if none does.
	 */
	public Medium findMedium(String unit)throws Exception
	{
		Medium medium = null;
		DBFactory con = device.getDBDevice().getDBFactory();
		for (Medium med: con.mediums())
		{
			if (med.getUnit().equalsIgnoreCase(unit))
			{
				medium = med; 
				break;
			}
			else if (med.getPowerUnit() != null && med.getPowerUnit().equalsIgnoreCase(unit))
			{
				medium = med; 
				break;				
			}
		}
		return medium;
	}
	
	//DataChange
	public void dataChanged(Object o, int id) 
	{
		// Id 1 is the signal checkTime polls for after starting the date reader.
		if (id == 1305)
			lpIsReceived = true;
		else if (id == 1)
			checkTimeReady = true;
	}

	//Write
	public void write(Object reader,String text)
	{
		if (reader instanceof PortControl)
			super.write(reader,text);
		else
			super.write(reader,text);
		// The text is appended to the run's log after the base class handles it.
		this.errorLogText += text;
	}

	//Write
	public void writeError(Object reader,int reason,String text)
	{
			super.writeError(reader,reason,text);
		this.errorLogText += text;
	}

	/**
	 * With the range cleared, the next execute computes it again through initTime.
	 */
	public void reset()
	{
		from = 0;
		till = 0;
		isReady = false;
		errorLogText = null;		
		lpIsReceived = false;
	}
	public void removeListener() 
	{
		device.getEABox2Device().removeChangeListener(this);		
	}
	public void isReady(Object o)throws Exception
	{
		isReady = true;
	}

	/**
	 * Floors the time to the quarter hour with seconds cleared, e.g. 10:37:42 becomes 10:30:00;
	 * milliseconds are kept.
	 */
	public long roundTime(long time)
	{
		Calendar cal =Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.SECOND,0);
		int minute =cal.get(Calendar.MINUTE); 
		if (minute < 15)
			minute=0;
		else if (minute < 30)
			minute=15;
		else if (minute < 45)
			minute=30;
		else
			minute=45;
		cal.set(Calendar.MINUTE,minute); 
		return cal.getTimeInMillis();
	}
	/**
	 * Floors the minute to a multiple of 5, e.g. 10:37 becomes 10:35, with seconds cleared.
	 */
	public long roundTime5(long time)
	{
		Calendar cal =Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.SECOND,0);
		int minute =cal.get(Calendar.MINUTE); 
		if (minute != 0)
		{
			int d = minute % 5;
			minute -= d;
			cal.set(Calendar.MINUTE,minute); 
		}
		return cal.getTimeInMillis();
	}
	
	/**
	 * Sets till to now with seconds cleared, and chooses from as described in the comments below.
	 */
	public void initTime() throws Exception
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND,0);
		till = c.getTimeInMillis();
		
		long deviceLastTime = device.getDBDevice().getLastTimeStampFromLastData();
		// Values at or below 10000 count as no stored last data.
		if (deviceLastTime > 10000)
		{
			long akt = System.currentTimeMillis();
			// A stale last record makes the read restart at midnight ten days back: 14:20 on day
			// 20 gives 00:00 on day 10.
			if (akt - deviceLastTime > MAXDIF)
			{
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY,0);

				c.add(Calendar.DAY_OF_YEAR,-10);
				from = c.getTimeInMillis();
			}
			else
				from = deviceLastTime;
		}
		else
		{
			// Without last data the start depends on the job period: 1 gives midnight yesterday, 2
			// midnight two weeks back, 3 the first of the previous month, anything else midnight
			// yesterday.
			if (this.job.getPeriod() == 1)
			{
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY,0);

				c.add(Calendar.DAY_OF_YEAR,-1);
				from = c.getTimeInMillis();
			}
			else if (this.job.getPeriod() == 2)
			{
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY,0);

				c.add(Calendar.WEEK_OF_YEAR,-2);
				from = c.getTimeInMillis();
			}
			else if (this.job.getPeriod() == 3)
			{
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY,0);
				c.set(Calendar.DAY_OF_MONTH,1);

				c.add(Calendar.MONTH,-1);
				from = c.getTimeInMillis();
			}
			else
			{
				c.set(Calendar.SECOND,0);
				c.set(Calendar.MINUTE,0);
				c.set(Calendar.HOUR_OF_DAY,0);

				c.add(Calendar.DAY_OF_YEAR,-1);
				from = c.getTimeInMillis();
			}
		}
	}

	/**
	 * Reads the device clock and, if it is off, adjusts and writes it back. The time is zeroed
	 * first so a stale value is not used. The wait is up to 20 polls of 500 ms for the date
	 * reader.
	 */
	public void checkTime() 
	{
		Debug.println(" checkTime");
		checkTimeReady = false;
		device.getEABox2Device().setTime(0);
		
		long timeStart = System.currentTimeMillis();
		EABox2DateReader reader = new EABox2DateReader(device.getEABox2Device());
		torronex.Device.Common.BasicReader.startReader(this,this,reader);
		
		int count = 0;
		while(checkTimeReady == false && count < 20)
		{
			count++;
			try{
				Thread.currentThread().sleep(500);
			}catch(InterruptedException ie){ie.printStackTrace();}
		}
		long timeReady = System.currentTimeMillis();
		long dif = timeReady - timeStart;
		
		Debug.println(" checkTime dif:" + dif);
		// The device time is judged only if the read finished within 15 s; a slower read would
		// make the comparison unreliable.
		if (dif < 15*1000)
		{			
			if (checkTimeReady)
			{
				Calendar cd = Calendar.getInstance();
				cd.setTimeInMillis(device.getEABox2Device().getTime());
				long old = device.getEABox2Device().getTime();
				
				Calendar cs = Calendar.getInstance();
				cs.setTimeInMillis(System.currentTimeMillis());
				
				Debug.println(dif + " time: old:"+Toolbox.getTimeString(old)+" akt:" + Toolbox.getTimeString(System.currentTimeMillis()));
			
				if (device.getEABox2Device().getTime() > 1239189225475L && System.currentTimeMillis() > 1239189225475L)
				{			
						
					if (checkTime(cd,cs))
					{
						Debug.println("set time: old:"+Toolbox.getTimeString(old) + "->"+Toolbox.getTimeString(device.getEABox2Device().getTime()));
						writeDeviceTime();
					}
				}
			}
		}
	}
	/**
	 * Waits up to 20 polls of 500 ms, then stops the writer whether or not it reported ready.
	 */
	public void writeDeviceTime()
	{
		EABox2DateWriter mslDateWriter = new EABox2DateWriter(device.getEABox2Device());
		torronex.Device.Common.BasicReader.startReader(this,this,mslDateWriter);
		
		int count = 0;
		
		while(count++ < 20 && mslDateWriter.isReady() == false)
		{
			try{
				Thread.currentThread().sleep(500);
			}catch(InterruptedException ie){ie.printStackTrace();}
		}
		
		mslDateWriter.stopIt();
	}

	/**
	 * Decides whether the device clock needs correcting and, if so, sets the new device time;
	 * cDevice may be changed. Under 5 s no change is made. Under 60 s the time is set to now, but
	 * only if both times lie in the same quarter hour. Under 15 min it moves the time 59 s toward
	 * now under the same quarter-hour check. Beyond that it always returns true.
	 */
	public boolean checkTime(Calendar cDevice,Calendar cCurrent)
	{
		boolean ret = false;
		int minuteDevice = cDevice.get(Calendar.MINUTE);
		int minuteCurrent = cCurrent.get(Calendar.MINUTE);
		long timeDif = cDevice.getTimeInMillis() - cCurrent.getTimeInMillis();
		long timeDifAbs = timeDif;
		if (timeDif < 0)
			timeDifAbs = -timeDif;

		Debug.println("timeDif="+timeDif);
		
		if (timeDifAbs < 5000)
		{
			Debug.println("timeDifAbs < 5000L");
			ret = false;
		}
		else if (timeDifAbs < 60000)
		{
			Debug.println("timeDifAbs < 60000L");
			if (minuteDevice >= 0 && minuteDevice < 15)
			{
				if (minuteCurrent > 0 && minuteCurrent < 15)
					ret = true;
			}
			else if (minuteDevice >= 15 && minuteDevice < 30)
			{
				if (minuteCurrent >= 15 && minuteCurrent < 30)
					ret = true;
			}
			else if (minuteDevice >= 30 && minuteDevice < 45)
			{
				if (minuteCurrent >= 30 && minuteCurrent < 45)
					ret = true;
			}
			else if (minuteDevice >= 45)
			{
				if (minuteCurrent >= 45)
					ret = true;
			}
			
			if (ret)
				device.getEABox2Device().setTime(cCurrent.getTimeInMillis());				
		}
		else if (timeDifAbs < 15*60*1000L) // weniger als 15min
		{
			Debug.println("timeDifAbs < 900000L minuteDevice:"+minuteDevice);
			// Bounds are strict here, so minutes 0, 15, 30 and 45 never qualify. Example: device
			// 10:07:00, now 10:10:00, diff 180 s, both in the first quarter, so the device becomes
			// 10:07:59.
			if (minuteDevice > 0 && minuteDevice  < 15)
			{
				if (minuteCurrent > 0 && minuteCurrent < 15)
					ret = true;
			}
			else if (minuteDevice > 15 && minuteDevice  < 30)
			{
				if (minuteCurrent >15  && minuteCurrent < 30)
					ret = true;
			}
			else if (minuteDevice > 30 && minuteDevice  < 45)
			{
				if (minuteCurrent > 30 && minuteCurrent < 45)
					ret = true;
			}
			else if (minuteDevice > 45) 
			{
				if (minuteCurrent > 45)
					ret = true;
			}
			
			if (ret)
			{
				if (device.getEABox2Device().getTime() < cCurrent.getTimeInMillis())
					device.getEABox2Device().setTime(device.getEABox2Device().getTime() + 59000L);				
				else
					device.getEABox2Device().setTime(device.getEABox2Device().getTime() - 59000L);				
			}
		}
		else
		{
			Debug.println("timeDif >0L");
			// Device ahead: its minute drops to the start of its quarter with seconds kept, e.g.
			// 10:37:20 becomes 10:30:20. Device behind: it moves to the last minute of its
			// quarter, e.g. 10:37:20 becomes 10:44:20. Large errors are thus corrected over
			// several runs without crossing a quarter-hour boundary.
			if (timeDif > 0)
			{
				if (minuteDevice >= 45)
				{
					cDevice.set(Calendar.MINUTE,45);
				}
				else if (minuteDevice >= 30)
				{
					cDevice.set(Calendar.MINUTE,30);
				}
				else if (minuteDevice >= 15)
				{
					cDevice.set(Calendar.MINUTE,15);
				}					
				else
				{
					cDevice.set(Calendar.MINUTE,0);
				}
				device.getEABox2Device().setTime(cDevice.getTimeInMillis());				
			}			
			else
			{
				if (minuteDevice >= 45)
				{
					cDevice.set(Calendar.MINUTE,59);
				}
				else if (minuteDevice >= 30)
				{
					cDevice.set(Calendar.MINUTE,44);
				}
				else if (minuteDevice >= 15)
				{
					cDevice.set(Calendar.MINUTE,29);
				}					
				else
				{
					cDevice.set(Calendar.MINUTE,14);
				}
				device.getEABox2Device().setTime(cDevice.getTimeInMillis());
			}
			
			Debug.println("CheckTime:"+ret+" " + " Device:"+Toolbox.getTimeString(cDevice.getTimeInMillis()) + " Akt.:"+Toolbox.getTimeString(cCurrent.getTimeInMillis()));
			ret = true;
		}			
		return ret;
	}
	
	/**
	 * Returns 1,900,000 ms, which is more than the longest data wait in execute (1800 s).
	 */
	public long getMaxTime()
	{
		return 1900000L;
	}	
}
