/*
 * Reads eight analog inputs of an AD08 device and stores one data set per run in the database. It
 * also keeps the database device, its channels and the job schedule in line with the device.
 * execute registers the job as change listener, starts forty readers through readLP, then polls
 * until the isReady callback has either saved the values or thrown. A static map keyed by device
 * ID holds one AD08JobStatus per device, shared by every job for that device; its job counter and
 * last period decide when save re-synchronises channels. write and writeError collect all output
 * in errorLogText, which becomes the JobException message when no data arrived.
 */
package torronex.job.AD08Frako;

import torronex.Device.AD08Frako.AnalogValue;
import torronex.Device.AD08Frako.Reader.AD08FrakoAnalogInputReader;
import torronex.Device.Common.BasicReader;
import torronex.PortControl;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AD08FrakoJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener, ReadyListener {

	DBAD08FrakoDevice device = null;
	long		from = 0;
	long		till = 0;
	String		errorLogText = null;
	boolean		lpIsReceived = false;
	boolean		isReady = false;

	/**
	 * Shared by all job instances for as long as the class is loaded. Each constructor looks up or
	 * creates the entry for its device ID and increments jobCount, so the counter counts
	 * constructed jobs, not executed ones.
	 */
	static HashMap<Long, AD08JobStatus> map = new HashMap<Long, AD08JobStatus>();
	AD08JobStatus ad08JobStatus = null;

	public AD08FrakoJob(DBAD08FrakoDevice device) {
		super(device);
		this.device = device;
		ad08JobStatus = map.get(device.getAD08FrakoDevice().getDeviceID());
		// A new status starts with jobCount 0 and lastPeriod equal to the current database period,
		// so the first job for a device sees jobCount 1 after the increment.
		if(ad08JobStatus == null) {
			ad08JobStatus = new AD08JobStatus(0, device.getDBDevice().getPeriod());
			map.put(device.getAD08FrakoDevice().getDeviceID(), ad08JobStatus);
		}
		ad08JobStatus.jobCount++;
	}
	
	/**
	 * Same status lookup as the one-argument constructor; this constructor also stores from and
	 * till.
	 */
	public AD08FrakoJob(DBAD08FrakoDevice device, long from, long till) {
		super(device);
		this.device = device;
		this.from = from;
		this.till = till;

		ad08JobStatus = map.get(device.getAD08FrakoDevice().getDeviceID());
		if(ad08JobStatus == null) {
			ad08JobStatus = new AD08JobStatus(0, device.getDBDevice().getPeriod());
			map.put(device.getAD08FrakoDevice().getDeviceID(), ad08JobStatus);
		}
		ad08JobStatus.jobCount++;
	}

	@Override
	public String getJobTypeName() {
		return "AD08Job";
	}

	@Override
	public void execute() throws Exception {

		lpIsReceived = false;
		errorLogText = "";
		isReady = false;

		// Attached before readLP starts the readers so that dataChanged can see their type-100
		// change.
		device.getAD08FrakoDevice().addChangeListener(this);
		try {
			errorLogText = "";
			readLP();
			int count = 0;
			// Polls every 500 ms for at most 100 rounds, about 50 seconds. isReady sets the flag
			// on both success and failure; on timeout the loop simply ends without an error.
			while(count++ < 100 && !isReady) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	public void readLP() throws Exception {
		device.getAD08FrakoDevice().getAnalogValue().init();
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		AD08FrakoAnalogInputReader ad08AnalogInputReader = null;
		// Five readers per input index 0 to 7, with second argument 0, 1, 2, 4 and 5. That makes
		// forty readers in total, all handed to BasicReader.startReader in one list.
		for(int index = 0; index < 8; index++) {
			ad08AnalogInputReader = new AD08FrakoAnalogInputReader(device.getAD08FrakoDevice(), index, 0);
			list.add(ad08AnalogInputReader);
			ad08AnalogInputReader = new AD08FrakoAnalogInputReader(device.getAD08FrakoDevice(), index, 1);
			list.add(ad08AnalogInputReader);
			ad08AnalogInputReader = new AD08FrakoAnalogInputReader(device.getAD08FrakoDevice(), index, 2);
			list.add(ad08AnalogInputReader);
			ad08AnalogInputReader = new AD08FrakoAnalogInputReader(device.getAD08FrakoDevice(), index, 4);
			list.add(ad08AnalogInputReader);
			ad08AnalogInputReader = new AD08FrakoAnalogInputReader(device.getAD08FrakoDevice(), index, 5);
			list.add(ad08AnalogInputReader);
		}

		BasicReader.startReader(this, this, this, list);
	}
	
	/**
	 * Sets till to now with seconds cleared (milliseconds are kept) and from to exactly 40 days
	 * before till.
	 */
	public void tcpTime() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND, 0);
		till = c.getTimeInMillis();
		c.add(Calendar.DAY_OF_YEAR, -40);
		from = c.getTimeInMillis();
	}

	/**
	 * Speichert die Werte in die Datenbank
	 * @throws Exception 
	 */
	public void save() throws Exception {
		write(this, "SAVE\r\n");

		// Channels are re-synchronised for the first job of a device and whenever the database
		// period has changed since the last sync. Otherwise they are synced only when jobCount
		// reaches 100; it then restarts at 0, so the next constructed job (count 1) syncs again.
		if(ad08JobStatus.jobCount == 1 || ad08JobStatus.lastPeriod != device.getDBDevice().getPeriod()) {
			checkChannel();
			ad08JobStatus.lastPeriod = device.getDBDevice().getPeriod();
		}
		else {
			if(ad08JobStatus.jobCount == 100) {
				checkChannel();
				ad08JobStatus.jobCount = 0;
			}
		}
		
		DataSet dataSet = device.getDBDevice().createDataSet();
		ChannelData channelData = null;
		dataSet.setPeriod(device.getDBDevice().getPeriod());
		// Timestamps are floored only for 900 s and 300 s periods; for any other period no
		// timestamp is set here.
		if(ad08JobStatus.lastPeriod == 15 * 60) {
			dataSet.setTimeStamp(roundTime(System.currentTimeMillis()));
		}
		else if(ad08JobStatus.lastPeriod == 5 * 60) {
			dataSet.setTimeStamp(roundTime5(System.currentTimeMillis()));
		}
		
		try {
			AnalogValue analogValue = device.getAD08FrakoDevice().getAnalogValue();
			// Inputs 0 to 7 go to database channels 1 to 8, with the raw value from getValue and
			// the corrected value from getValueCalc. A failure is printed, not rethrown, so
			// isReady still marks the job ready.
			for(int i = 0; i < 8; i++) {
				channelData = dataSet.createChannelData(i + 1);
				channelData.setValue(analogValue.getValue()[i]);
				channelData.setCorrectedValue(analogValue.getValueCalc(i));
			}
			dataSet.store();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Synchronises the job schedule with the database device period in seconds. Job period code 4
	 * holds an interval as hour and minute: 900 s becomes hour 0, minute 15, and 3600 s becomes
	 * hour 1, minute 0. Longer periods switch the job to code 1 without touching hour or minute.
	 * The schedule is stored only when its encoded interval differs from the device period. In
	 * every branch the return value equals the device period, and a period of 0 returns 0 before
	 * anything is changed.
	 */
	public int getPeriod() throws Exception {
		int jobPeriod = 0;
		int devicePeriod = 0;
		int period = 0;
		devicePeriod = device.getDBDevice().getPeriod();
		period = device.getDBDevice().getPeriod();
		
		if(devicePeriod == 0) return 0;

		if(device.getJob().getPeriod() == 4) {
			jobPeriod = device.getJob().getHour() * 3600 + device.getJob().getMinute() * 60;
		}

		if(jobPeriod != devicePeriod) {
			if(devicePeriod < 3600) {
				device.getJob().setPeriod(4);
				device.getJob().setHour(0);
				// Integer division, so a 90 s period is stored as minute 1.
				device.getJob().setMinute(devicePeriod / 60);
				device.getJob().store();				
				period = devicePeriod;
			}
			else if(devicePeriod == 3600) {
				device.getJob().setPeriod(4);
				device.getJob().setHour(1);
				device.getJob().setMinute(0);
				device.getJob().store();				
				period = devicePeriod;
			}
			else {
				device.getJob().setPeriod(1);
				device.getJob().store();				
			} 
		}
		return period;
	}
	
	/**
	 * Copies the device name and period, plus each channel's name, factor, unit and medium, from
	 * the AD08 device into the database records. Each record is stored only when something
	 * differs. Any exception is printed and swallowed, so save continues with the data set.
	 */
	public void checkChannel() {
		try {
			int period = 0;

			period = getPeriod();

			if(device.getDBDevice().getPeriod() != period) {
				device.getDBDevice().setPeriod(period);
				device.getDBDevice().store();
			}
			if(!device.getDBDevice().getName().equals(device.getAD08FrakoDevice().getName())) {
				device.getDBDevice().setName(device.getAD08FrakoDevice().getName());
				device.getDBDevice().store();
			}
			AnalogValue analogValue = device.getAD08FrakoDevice().getAnalogValue();
			Channel channel = null;
			double factor = 0.0;
			Medium medium = null;
			boolean changed = false;
			for(int i = 0; i < 8; i++) {
				changed = false;
				channel = device.getDBDevice().getChannel(i + 1);
				factor = analogValue.getFactor()[i];
				
				if(channel.getPeriod() != period) {
					channel.setPeriod(period);
					changed = true;
				}
				
				if(!channel.getName().equals(analogValue.getChannelName()[i])) {
					channel.setName(analogValue.getChannelName()[i]);
					changed = true;
				}
				// A factor of 0.0 from the device is ignored, keeping the stored factor.
				if(factor != 0.0 && channel.getFactor() != factor) {
					channel.setFactor(factor);
					changed = true;
				}
				// The medium is re-derived only when the unit text changes; an unlisted type gives
				// null and leaves the old medium in place.
				if(!analogValue.getUnit()[i].equals(channel.getFreeUnit())) {
					channel.setFreeUnit(analogValue.getUnit()[i]);
					medium = findMedium(analogValue.getType()[i]);
					changed = true;
					if(medium != null) {
						if(!medium.equals(channel.getMedium())) {
							channel.setMedium(medium);
						}
					}
				}
				if(changed == true) {
					channel.store();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Maps device input type codes to database medium IDs. Types 4, 5 and 21 share one medium,
	 * types 3 and 20 share another, and any other type returns null.
	 */
	public Medium findMedium(int type) throws Exception {
		Medium medium = null;
		DBFactory factory = device.getDBDevice().getDBFactory();
		switch(type) {
		case 1:
			medium = Medium.get(factory, 9);
			break;
		case 2:
			medium = Medium.get(factory, 1);
			break;
		case 3:
			medium = Medium.get(factory, 4);
			break;
		case 4:
			medium = Medium.get(factory, 7);
			break;
		case 5:
			medium = Medium.get(factory, 7);
			break;
		case 20:
			medium = Medium.get(factory, 4);
			break;
		case 21:
			medium = Medium.get(factory, 7);
			break;
		}
		return medium;
	}
	
	@Override
	public void dataChanged(Object source, int type) {
		// Change type 100 (AD08FrakoAnalogInputReader) marks the data as received.
		if(type == 100) {
			lpIsReceived = true;
		}
	}
	
	@Override
	public void write(Object source, String text) {
		if(source instanceof PortControl) {
			super.write(source, text);
		}
		else {
			super.write(source, text);
		}
		// Every text written, including the SAVE marker, is appended; execute resets the log to an
		// empty string before each run.
		errorLogText += text;
	}

	@Override
	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
		errorLogText += text;
	}


	/**
	 * Clears per-run state only; the shared AD08JobStatus and its counters stay as they are.
	 */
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
		device.getAD08FrakoDevice().removeChangeListener(this);
	}

	/**
	 * Completion callback. On success it saves before setting the flag, so execute's wait loop
	 * ends only after the data set is stored. Without received data it still sets the flag first
	 * so the loop ends, then throws the collected log.
	 */
	@Override
	public void isReady(Object object) throws Exception {
		if(lpIsReceived) {
			save();
			isReady = true;
		}
		else {
			isReady = true;
			throw new JobException(errorLogText);
		}
	}
	
	public long roundTime(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int min = c.get(Calendar.MINUTE);
		// Floors to the quarter hour with seconds and milliseconds cleared; 10:37:42 gives 10:30.
		if(min < 15) min = 0;
		else if(min < 30) min = 15;
		else if(min < 45) min = 30;
		else min = 45;
		c.set(Calendar.MINUTE, min);
		return c.getTimeInMillis();
	}

	/**
	 * Floors to a 5-minute boundary, e.g. 10:37:42 gives 10:35:00; at minute 0 only seconds and
	 * milliseconds are cleared.
	 */
	public long roundTime5(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int min = c.get(Calendar.MINUTE);
		if(min != 0) {
			int d = min % 5;
			min -= d; 
			c.set(Calendar.MINUTE, min);
		}
		return c.getTimeInMillis();
	}

	/**
	 * 1,900,000 ms, about 31.7 minutes.
	 */
	@Override
	public long getMaxTime() {
		return 1900000L;
	}
}
