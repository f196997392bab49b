/*
 * Reads load-profile records from an AD08 device over a time window, can correct the device clock,
 * and stores each record as a data set with per-channel offset and factor applied. execute drives
 * the sequence: it picks the window (initTime when from and till are both zero), starts the
 * config, interval and load-profile readers through readLP, and blocks on a latch that isReady
 * releases. After that it runs checkTime at most once an hour when sync is enabled, and calls save
 * if the device buffer holds records. The class is its own write, error, change and ready
 * listener, so reader callbacks land in writeError, dataChanged and isReady and set the fields the
 * waiting code checks. The window in from and till is shared by readLP and save, and reset clears
 * it so the next run computes it again.
 */
package torronex.job.AD08;

import torronex.Debug;
import torronex.Device.AD08.AD08Data;
import torronex.Device.AD08.LPConfig;
import torronex.Device.AD08.Reader.AD08DateReader;
import torronex.Device.AD08.Reader.AD08IntervallDauerReader;
import torronex.Device.AD08.Reader.AD08LPConfigReader;
import torronex.Device.AD08.Reader.AD08LPReader;
import torronex.Device.AD08.Writer.AD08DateWriter;
import torronex.Device.Common.BasicReader;
import torronex.IPortReader;
import torronex.TCPPort;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AD08Job extends BasicJob implements WriteListener, ErrorListener, DataChangeListener, ReadyListener {
	/**
	 * The device-only constructor leaves from and till at zero, so execute derives the window; the
	 * other constructor fixes it.
	 */
	public AD08Job(DBAD08Device device) {
		super(device);
		this.device = device;
	}
	
	public AD08Job(DBAD08Device device, long from, long till) {
		super(device);
		this.device = device;
		this.from = from;
		this.till = till;
	}

	@Override
	public String getJobTypeName() {
		return "AD08Job";
	}

	@Override
	public void execute() throws Exception {
		setPosition(1);
		lpIsReceived = false;
		errorLogText = "";
		isReady = false;
		device.getAD08Device().addChangeListener(this);
		
		try {
			if (device.getJob() != null) {
				// A job period below 19000 lowers the limit that getMaxTime reports from 1900000
				// to 500000. A failure while reading the job is only printed, and the default is
				// kept.
				if (device.getJob().getPeriod() < 19000) {
					maxtime = 500000;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Only an unset window, with both bounds zero, is computed; a window given to the
			// constructor is used as it is.
			if(from==0 && till==0) initTime();
				Debug.println(device.getAD08Device().getName()+"> from:"+Toolbox.getTimeString(from)+" till:"+Toolbox.getTimeString(till)); errorLogText="";

				setPosition(2);
				// made before the readers start, so a ready report that comes before the wait is kept
				latch = new CountDownLatch(1);
				readLP();
				setPosition(3);

				// wait until the readers report ready
				// The await result is ignored, so after 60 minutes without isReady the job carries
				// on with whatever was read.
				latch.await(60, TimeUnit.MINUTES);
				
				// Clock sync runs only when it is enabled and the last recorded sync is more than
				// 3600000 ms old. The sync time is stored only when checkTime returns normally,
				// and an exception there is printed, so the job still goes on to save.
				if (device.getAD08Device().isSyncTime() && device.getAD08Device().getDBDevice().getLastSync()<System.currentTimeMillis()-3600000) {
					try { 
						setPosition(4);
						checkTime();
						device.getDBDevice().setLastSync(System.currentTimeMillis());
						device.getDBDevice().store();
						setPosition(5);
					}
					catch (Exception e) {e.printStackTrace();} 
				}
				setPosition(6);
				
				notifyReadReady();

				// Nothing is written when the readers delivered no records.
				if (device.getAD08Device().ad08Data().size() > 0) {
					setPosition(7);
					save();
					setPosition(8);
				}
		}
		catch (Exception e) {throw e;} 
		
		setPosition(9999);
	}
	
	public void readLP() throws Exception {
		// Empties the device's record buffer, then passes the config, interval and load-profile
		// readers to BasicReader.startReader as one list in that order, with this job as the
		// write, error and ready listener.
		device.getAD08Device().ad08Data().clear();
		ArrayList<BasicReader> list = new ArrayList<>();

		
		AD08LPConfigReader ad08LPConfigReader = new AD08LPConfigReader(device.getAD08Device());
		list.add(ad08LPConfigReader);
		
		AD08IntervallDauerReader ad08IntervallDauerReader = new AD08IntervallDauerReader(device.getAD08Device());
		list.add(ad08IntervallDauerReader);

	      // The load-profile reader covers from..till and is given three tries.
	      AD08LPReader reader = new AD08LPReader(device.getAD08Device(), from, till, true);
	      reader.setJob(this);
	      reader.setTryCount(3);

	      list.add(reader);
	      
	      
			// Devices on a TCP port get a five-second pause before the readers start.
			if (device.getDevice().getPort() instanceof TCPPort) {
				System.out.println("xxxxxxxxxxx sleep 5000 device.getDevice():"+device.getDevice().getName()+" "+device.getDevice().getPort());
				Thread.sleep(5000);
			}

	      BasicReader.startReader(this, this, this, list);
	}

	/**
	 * Set when dataChanged sees event 1305; execute and reset clear it.
	 */
	boolean lpIsReceived = false;

	public void save() throws Exception {
	  write(this, "SAVE\r\n");
	  setPosition(301);
		device.checkChannel();

		DataSet dataSet = null;
		DataSet lastStored = null;
		ChannelData channelData = null;
		
		// The interval reported by the device, in seconds, replaces the stored period only when it
		// differs and is an accepted length. For example, 900 is stored, but 600 is ignored.
		int period = (int)device.getAD08Device().getIntervallDauer();
		if (period != device.getDBDevice().getPeriod() && isValidPeriod(period))  { 
			device.getDBDevice().setPeriod(period);
			device.getDBDevice().store();
		}

		LPConfig config = device.getAD08Device().getLPConfig();
		
		// Corrections indexed by channel number. They default to factor 1 and offset 0, so a
		// channel without a DB entry keeps its raw value as its corrected value.
		double[] factor = new double[100];
		for (int idx = 0; idx < 100; idx++) {
			factor[idx] = 1;
		}

		double[] offset = new double[100];
		for (int idx = 0; idx < 100; idx++) {
			offset[idx] = 0;
		}

		for (Channel channel:device.getDBDevice().channels()) {
			factor[channel.getChannelNr()] = channel.getFactor();
			offset[channel.getChannelNr()] = channel.getOffset();
		}

		try {
			setPosition(302);
			ArrayList<AD08Data> list = device.getAD08Device().ad08Data(from, till);
			int channelNr = 0;
			setPosition(303);
			for (AD08Data data:list) {
				// Stops early when the job is no longer active; records already stored stay
				// stored.
				if (!active) break;
				setPosition(304);
				dataSet = device.getDBDevice().createDataSet();
				dataSet.setTimeStamp(data.getTime());
				dataSet.setPeriod(period);
				
				// Each of the 8 inputs yields up to four channels, one per enabled kind, numbered
				// input+1 plus the kind's base: min 1–8, max 9–16, mittel 17–24, momentan 25–32.
				// The offset is added before scaling, e.g. raw 10, offset 2 and factor 0.5 give 6.
				for (int i = 0; i < 8; i++) {
					if (config.isMin()) {
						channelNr = i+1+OFFSET_MIN;
						channelData = dataSet.createChannelData(channelNr);
						channelData.setValue(data.getValueMin(i));
						channelData.setCorrectedValue((data.getValueMin(i)+offset[channelNr])*factor[channelNr]);
					}
					
					if (config.isMax()) {
						channelNr = i+1+OFFSET_MAX;
						channelData = dataSet.createChannelData(channelNr);
						channelData.setValue(data.getValueMax(i));
						channelData.setCorrectedValue((data.getValueMax(i)+offset[channelNr])*factor[channelNr]);
					}

					if (config.isMittel()) {
						channelNr = i+1+OFFSET_MITTEL;
						channelData = dataSet.createChannelData(channelNr);
						channelData.setValue(data.getValueMittel(i));
						channelData.setCorrectedValue((data.getValueMittel(i)+offset[channelNr])*factor[channelNr]);
					}

					if (config.isMomentan()) {
						channelNr = i+1+OFFSET_MOMENTAN;
						channelData = dataSet.createChannelData(channelNr);
						channelData.setValue(data.getValueMomentan(i));
						channelData.setCorrectedValue((data.getValueMomentan(i)+offset[channelNr])*factor[channelNr]);
					}
				}

				try {
					setPosition(305);
					dataSet.store();
					lastStored = dataSet;
					setPosition(306);
				}
				catch (DBException e) {
					// A duplicate timestamp is skipped without logging, so re-reading an
					// overlapping range is harmless. Other DB errors are printed and end the
					// loop; the buffer is then kept, so the next save tries its records again.
					if (e.getID() != DBException.UNIQUE) {
						e.printStackTrace();
						break;
					}
					lastStored = dataSet;
				}
			}

			setPosition(307);
			// Holds the last data set stored before any failure, even when its own store hit a
			// duplicate. Nothing is stored when none was.
			if (lastStored != null)
				lastStored.storeAsLastData();
			// dataSet differs from lastStored only after a failed store
			if (dataSet == lastStored) device.getAD08Device().ad08Data().clear();

			setPosition(399);
			
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only these interval lengths in seconds: 60, 120, 300, 900, 1800, 3600, 14400, 28800
	 * and 86400.
	 */
	public boolean isValidPeriod(int period) {
		boolean ret = false;
		if ((period > 0) &&	(period == 86400 || period == 900  || period == 28800 || period == 300 || period == 60 || period == 14400 || period == 1800 || 
					period == 3600 || period == 120)) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Bases added to input+1 to form the channel number of each value kind; they are 8 apart, one
	 * block per kind for the 8 inputs.
	 */
	public static final int OFFSET_MIN = 0;	
	public static final int OFFSET_MAX = 8;
	public static final int OFFSET_MITTEL = 16;	
	public static final int OFFSET_MOMENTAN = 24;

	/**
	 * Age limit in ms, about 11.6 days. Beyond it, initTime stops resuming from the last stored
	 * timestamp and reads back from midnight 10 days ago instead.
	 */
	public static final long MAXDIF = 999999000;

	DBAD08Device device = null;
	/**
	 * Window bounds in epoch ms; both zero means execute computes them.
	 */
	long from = 0;
	long till = 0;
	/**
	 * Collects the text of each error passed to writeError during a run; execute sets it to empty,
	 * and reset sets it to null.
	 */
	String errorLogText = null;

	@Override
	public void dataChanged(Object object, int type) {
		// Event 1305 marks the load profile as received, and event 1 ends the polling loop in
		// checkTime; other types change nothing.
		if (type == 1305) {
			lpIsReceived = true;}
		else if (type == 1)	{
			checkTimeReady = true;}
	}

	@Override
	public void write(Object object, String text) {
		// Text from a port reader is dropped; anything else, such as this job's own SAVE line,
		// goes to the base class.
		if (object instanceof IPortReader) {} 
		else  super.write(object, text);
	}
	
	@Override
	public void writeError(Object object, int type, String text) {
		super.writeError(object, type, text);
		errorLogText += text;
	}
	
	@Override
	public void reset() {
		from = 0;
		till = 0;
		isReady = false;
		errorLogText = null;
		lpIsReceived = false;
	}

	@Override
	public void removeListener() {
		device.getAD08Device().removeChangeListener(this);
	}
	
	/**
	 * Set by isReady; the wait in execute uses the latch, not this flag.
	 */
	boolean isReady = false;
	
	@Override
	public void isReady(Object object) throws Exception {
		isReady = true;
		// The latch created in execute has a count of one, so the first ready report ends the wait
		// and later ones have no effect.
		if (latch != null) latch.countDown();
	}
	
	public long roundTime(long t) {
		// Floors a time to the quarter hour and zeroes the seconds, e.g. 10:37:42 becomes
		// 10:30:00; milliseconds are left as they were.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.SECOND, 0);

		int min = c.get(Calendar.MINUTE);
		if (min < 15) {
			min = 0;}
		else if (min < 30) {
			min = 15;}
		else if (min < 45) {
			min = 30;}
		else {
			min = 45;}
		c.set(Calendar.MINUTE, min);
		
		return c.getTimeInMillis();
	}

	public long roundTime5(long t) {
		// Floors the minute to a multiple of five and zeroes the seconds, e.g. 10:37:42 gives
		// 10:35:00; milliseconds are kept.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.SECOND, 0);

		int min = c.get(Calendar.MINUTE);
		if (min != 0) {
			int d = min%5;
			min = min-d;
			c.set(Calendar.MINUTE, min);
		}
		
		return c.getTimeInMillis();
	}
	
	public void initTime() throws Exception {
		// Sets till to now with seconds zeroed, then chooses from. A stored timestamp above 10000
		// is resumed from if it is younger than MAXDIF; otherwise from is midnight ten days back.
		// With no stored timestamp, the job's period code decides: 2 gives midnight two weeks ago,
		// 3 gives midnight on the first of last month, and 1 or any other value gives midnight
		// yesterday.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND, 0);
		till = c.getTimeInMillis();

		long deviceLastTime = device.getDBDevice().getLastTimeStamp();
		if (deviceLastTime > 10000) {
			if (System.currentTimeMillis()-deviceLastTime > MAXDIF) {
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.DAY_OF_YEAR, -10);
				from = c.getTimeInMillis();
			}
			else from = deviceLastTime;
		}
		else {
			if (job.getPeriod() == 1) {
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.DAY_OF_YEAR, -1);
				from = c.getTimeInMillis();
			}
			else if (job.getPeriod() == 2) {
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.add(Calendar.WEEK_OF_YEAR, -2);
				from = c.getTimeInMillis();
			}
			else if (job.getPeriod() == 3) {
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.DATE, 1);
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
	}
	
	/**
	 * Polled by checkTime and set by event 1 in dataChanged.
	 */
	boolean checkTimeReady = false;
	/**
	 * The limit returned by getMaxTime; execute lowers it for short job periods.
	 */
	long maxtime = 1900000;

	@Override
	public long getMaxTime() {
		return maxtime;
	}
	
	public void checkTime() {
		// Reads the device clock. If the read completes in time, checkTime(Calendar, Calendar)
		// decides on a corrected time, and writeDeviceTime sends it.
		Debug.println(" checkTime");
		checkTimeReady=false;
		// With the stored time zeroed, a read that sets nothing fails the threshold test further
		// down.
		device.getAD08Device().setTime(0);

		long timeStart = System.currentTimeMillis();
		
	      AD08DateReader job = new AD08DateReader(
		          device.getAD08Device());
	      
	      BasicReader.startReader(this, this, job);

			int count = 0;
			// Polls every 500 ms for at most 20 rounds, about 10 s, waiting for event 1.
			while (!checkTimeReady && count<20) {
				count++;
				try {Thread.currentThread().sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
			}
			
			long timeReady = System.currentTimeMillis();
			long dif = timeReady-timeStart;
			
			Debug.println(" checkTime dif:"+dif);
			// The value is used only when the flag arrived and the whole read took less than 15 s.
			if (dif < 15000 && checkTimeReady) {
				Calendar cd = Calendar.getInstance();
				cd.setTimeInMillis(device.getAD08Device().getTime());
				long old = device.getAD08Device().getTime();
				Calendar cs = Calendar.getInstance();
				cs.setTimeInMillis(System.currentTimeMillis());
				Debug.println(dif+" time: old:"+Toolbox.getTimeString(old)+" akt:"+Toolbox.getTimeString(System.currentTimeMillis()));

				// Both the device time and the current time must lie past a fixed epoch threshold
				// before any correction is tried.
				if (device.getAD08Device().getTime() > 1397028015427L && System.currentTimeMillis() > 1397028015427L) {
					if (checkTime(cd, cs)) {
						Debug.println("set time: old:"+Toolbox.getTimeString(old)+"->"+Toolbox.getTimeString(device.getAD08Device().getTime()));
						writeDeviceTime();
					}
				}
			}

	}
	
	public void writeDeviceTime() {
		// Starts a date writer on the device and waits up to 20 × 500 ms for it to report ready.
		// It then stops the writer whether or not it finished.
		AD08DateWriter mslDateWriter = new AD08DateWriter( device.getAD08Device());
	      
	      BasicReader.startReader(this, this, mslDateWriter);

	    	  int count = 0;
	    	  while (count++ < 20 && !mslDateWriter.isReady()) {
	    		  try {Thread.currentThread().sleep(500);} catch (InterruptedException e) {e.printStackTrace();}
	    	  }
	    	  mslDateWriter.stopIt();
	}
	
	public boolean checkTime(Calendar cDevice, Calendar cCurrent) {
		// Works from the gap, device minus current. It stores any new time through setTime and
		// returns true when it made a correction; under 5 s nothing changes.
		boolean ret = false;
		int minuteDevice = cDevice.get(Calendar.MINUTE);
		int minuteCurrent = cCurrent.get(Calendar.MINUTE);
		long timeDif = cDevice.getTimeInMillis()-cCurrent.getTimeInMillis();
		
		long timeDifAbs = timeDif;
		if (timeDif < 0) timeDifAbs = -timeDif;
		Debug.println("timeDif="+timeDif);
		if (timeDifAbs < 5000) {
			Debug.println("timeDifAbs < 5000L");
			ret = false;
		}		
		else if (timeDifAbs < 60000) {
			// Under 1 min, the device is set to the current time only within one quarter hour.
			// Device minutes 1–13, 16–28, 31–43 and 46–58 always qualify. On minutes 0, 14, 15,
			// 29, 30, 44, 45 and 59, the current minute must be in the same quarter, or 1–14 for
			// the first quarter. For example, device 10:14:30 against 10:15:10 is left alone.
			Debug.println("timeDifAbs < 60000L");
			if (minuteDevice>0 && minuteDevice<14) ret = true;
			else if (minuteDevice>15 && minuteDevice<29) ret = true;
			else if (minuteDevice>30 && minuteDevice<44) ret = true;
			else if (minuteDevice>45 && minuteDevice<59) ret = true;
			else if (minuteDevice>=0 && minuteDevice<15) {
				if (minuteCurrent>0 && minuteCurrent<15) ret = true;
			}
			else if (minuteDevice>=15 && minuteDevice<30) {
				if (minuteCurrent>=15 && minuteCurrent<30) ret = true;
			}
			else if (minuteDevice>=30 && minuteDevice<45) {
				if (minuteCurrent>=30 && minuteCurrent<45) ret = true;
			}
			else if (minuteDevice>=45) {
				if (minuteCurrent>=45) ret = true;
			}
			if (ret) device.getAD08Device().setTime(cCurrent.getTimeInMillis());
		}
		else if (timeDifAbs < 900000) {
			// Under 15 min, the device moves only one minute toward the current time and never
			// leaves its quarter. If it is behind, at the quarter's last minute it goes to second
			// 59 instead; if it is ahead, at the quarter's first two minutes it goes to second 1.
			// For example, device 10:20:10 against 10:25:00 becomes 10:21:10.
			Debug.println("timeDifAbs < 900000L minuteDevice:"+minuteDevice);
			if (minuteDevice>=0 && minuteDevice<15) {
				if (device.getAD08Device().getTime() < cCurrent.getTimeInMillis()) {
					if (minuteDevice < 14) cDevice.add(Calendar.MINUTE, 1);
					else cDevice.set(Calendar.SECOND, 59);
				}
				else {
					if (minuteDevice>1) cDevice.add(Calendar.MINUTE, -1);
					else cDevice.set(Calendar.SECOND, 1);
				}
			}
			else if (minuteDevice>=15 && minuteDevice<30) {
				if (device.getAD08Device().getTime() < cCurrent.getTimeInMillis()) {
					if (minuteDevice < 29) cDevice.add(Calendar.MINUTE, 1);
					else cDevice.set(Calendar.SECOND, 59);
				}
				else {
					if (minuteDevice>16) cDevice.add(Calendar.MINUTE, -1);
					else cDevice.set(Calendar.SECOND, 1);
				}
			}
			else if (minuteDevice>=30 && minuteDevice<45) {
				if (device.getAD08Device().getTime() < cCurrent.getTimeInMillis()) {
					if (minuteDevice < 44) cDevice.add(Calendar.MINUTE, 1);
					else cDevice.set(Calendar.SECOND, 59);
				}
				else {
					if (minuteDevice>31) cDevice.add(Calendar.MINUTE, -1);
					else cDevice.set(Calendar.SECOND, 1);
				}}
			else if (minuteDevice>=45) {
				if (device.getAD08Device().getTime() < cCurrent.getTimeInMillis()) {
					if (minuteDevice < 59) cDevice.add(Calendar.MINUTE, 1);
					else cDevice.set(Calendar.SECOND, 59);
				}
				else {
					if (minuteDevice>46) cDevice.add(Calendar.MINUTE, -1);
					else cDevice.set(Calendar.SECOND, 1);
				}
			}
			
			device.getAD08Device().setTime(cDevice.getTimeInMillis());
			ret = true;
		}
		else { 
			// A gap of 15 min or more sets the device straight to the current time.
			device.getAD08Device().setTime(System.currentTimeMillis());
	    Debug.println("CheckTime:"+ret+" "+" Device:"+Toolbox.getTimeString(System.currentTimeMillis())+ " Akt.:"+Toolbox.getTimeString(cCurrent.getTimeInMillis()));
			
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Created in execute just before readLP and released by isReady.
	 */
	CountDownLatch latch = null;
}
