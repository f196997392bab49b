/*
 * Reads a BacNet device and all its remote devices in one synchronous pass and stores the logged
 * channel values as one data set. execute registers the job as write, error and change listener
 * and calls readLP, which runs a device reader and then one channel reader per remote device in
 * turn. It then either saves or throws a JobException carrying the collected log. save lets
 * DBBacNetDevice create missing database channels first, then writes raw and factor/offset
 * corrected values. initTime derives the from/till window from the job period and the last stored
 * timestamp.
 */
package torronex.job.BacNet;

import torronex.Device.BacNet.BacNetChannel;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;
import torronex.Device.BacNet.Reader.BacNetChannelReader;
import torronex.Device.BacNet.Reader.BacNetDeviceReader;
import torronex.PortControl;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;

import java.util.Calendar;

public class BacNetJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener {

	DBBacNetDevice device = null;
	BacNetDevice mBusDevice = null;
	/**
	 * 9,999,999,000 ms, about 115.7 days; initTime compares it with the gap between from and the
	 * device's last timestamp.
	 */
	public final static long MAXDIF = 9999999000L;
	long		from = 0;
	long		till = 0;
	int			year = 0;
	int			month = 0;
	int			dataType = 0;
	String		errorLogText = null;
	boolean		lpIsReceived = false;
	int			channelToMark = 0;

	public BacNetJob(DBBacNetDevice device) {
		super(device);
		this.device = device;
		mBusDevice = this.device.getBacNetDevice();
	}
	
	public BacNetJob(DBBacNetDevice device, long from, long till) {
		super(device);
		this.device = device;
		mBusDevice = this.device.getBacNetDevice();
		this.from = from;
		this.till = till;
	}

	@Override
	public String getJobTypeName() {
		return "BacNetJob";
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	
	public void setChannelToMark(int channelToMark) {
		this.channelToMark = channelToMark;
	}

	@Override
	public void execute() throws Exception {

		lpIsReceived = false;
		errorLogText = "";

		mBusDevice.setWriteListener(this);
		mBusDevice.setErrorListener(this);
		mBusDevice.addChangeListener(this);
		try {
			errorLogText = "";
			readLP();
		} catch (Exception e) {
			throw e;
		}
		if(lpIsReceived) {
			save();
		}
		else {
			throw new JobException(errorLogText);
		}
	}

	public void readLP() throws Exception {
		// A window given to the constructor is kept; only 0/0 triggers initTime.
		if(from == 0 && till == 0) {
			initTime();
		}
		BacNetDeviceReader reader = new BacNetDeviceReader(mBusDevice);
		reader.start();
		// Waits at most 2 s here and at most 5 s per remote device below, so a pass over n remote
		// devices can wait up to 2 + 5n seconds.
		reader.join(2000);
		
		BacNetChannelReader bacNetChannelreader = null;
		for(BacNetRemoteDevice r : mBusDevice.bacNetRemoteDevices()) {
			bacNetChannelreader = new BacNetChannelReader(r);
			bacNetChannelreader.start();
			bacNetChannelreader.join(5000);
		}
		// Only the last remote device's reader decides the result, overwriting any flag set by
		// dataChanged; with no remote devices, a flag set by a type-12 change stays.
		if(bacNetChannelreader != null) {
			lpIsReceived = bacNetChannelreader.isDataOK();
		}
	}

	public void save() throws Exception {
		write(this, "SAVE\r\n");

		// With no remote devices nothing is stored and no error is raised.
		if(mBusDevice.bacNetRemoteDevices().size() > 0) {
			device.checkChannel();
			DataSet dataSet = device.getDBDevice().createDataSet();
			ChannelData channelData = null;
			dataSet.setPeriod(device.getDBDevice().getPeriod());
			dataSet.setTimeStamp(System.currentTimeMillis());
	
			Channel channel = null;
			
			try {
				for(BacNetRemoteDevice r : mBusDevice.bacNetRemoteDevices()) {
					for(BacNetChannel c : r.bacNetLoggedChannel()) {
						channel = device.getDBDevice().getChannel(c.getChannelNr());
						channelData = dataSet.createChannelData(c.getChannelNr());
						channelData.setValue(c.getValue());
						// Corrected value is raw times the channel factor plus offset, e.g. raw
						// 20, factor 0.5 and offset 3 gives 13.
						channelData.setCorrectedValue(c.getValue() * channel.getFactor() + channel.getOffset());
					}
				}
				dataSet.store();
			} catch(Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}
	
	/**
	 * Uppercase hex of the value. A negative value is first turned into its absolute value plus
	 * 127, so -1 gives 128, i.e. "80".
	 */
	public String h(int value) {
		if(value >= 0) {
			return Integer.toHexString(value).toUpperCase();
		}
		else {
			value = Math.abs(value) + 127;
			return Integer.toHexString(value).toUpperCase();
		}
	}
	
	@Override
	public void dataChanged(Object source, int type) {
		if(type == 12) {
			lpIsReceived = true;
		}
	}

	/**
	 * Job period codes 1, 2 and 3 set from to midnight yesterday, midnight two weeks back, and
	 * midnight on the first of the previous month; other codes leave from unchanged.
	 */
	public void initTime() throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		if(job.getPeriod() == 1) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			from = c.getTimeInMillis();
		}
		else if(job.getPeriod() == 2) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.WEEK_OF_YEAR, -2);
			from = c.getTimeInMillis();
		}
		else if(job.getPeriod() == 3) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, -1);
			from = c.getTimeInMillis();
		}

		// till is the next hour at minute 45, e.g. 10:20 gives 11:45, with seconds cleared and
		// milliseconds kept.
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 45);
		c.add(Calendar.HOUR_OF_DAY, 1);
		till = c.getTimeInMillis();

		long deviceLastTime = device.getDBDevice().getLastTimeStamp();
		// A last timestamp below 1,000,000 ms counts as none, and from becomes midnight of the day
		// before till's day. For example, a run at 23:20 gives till 00:45 the next day and from
		// 00:00 today.
		if(deviceLastTime < 1000000L) {
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_MONTH, -1);
			from = c.getTimeInMillis();
		}
		else if(from - deviceLastTime < MAXDIF) {
			c.setTimeInMillis(deviceLastTime);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			c.add(Calendar.HOUR_OF_DAY, -1);
			from = c.getTimeInMillis();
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
		errorLogText += text;
	}

	@Override
	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
		errorLogText += text;
	}
	
	/**
	 * dataType and channelToMark are not cleared.
	 */
	@Override
	public void reset() {
		from = 0;
		till = 0;
		year = 0;
		month = 0;
		errorLogText = null;
		lpIsReceived = false;
	}

	/**
	 * Only the change listener is removed; the write and error listeners set in execute stay on
	 * the device.
	 */
	@Override
	public void removeListener() {
		device.getBacNetDevice().removeChangeListener(this);
	}
	
	/**
	 * 30,000 ms, i.e. 30 seconds.
	 */
	@Override
	public long getMaxTime() {
		return 30000;
	}
	
	@Override
	public boolean isReadOnePeriodJob() {
		return true;
	}
}
