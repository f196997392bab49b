package torronex.job.MBusCynox;

import torronex.Device.Common.BasicReader;
import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusCynox.Reader.MBusReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;

/**
 * Reads a Cynox M-Bus device and stores the current values of its records as one data set at
 * the time of reading.
 */
public class MBusCynoxJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener {

	DBMBusCynoxDevice device = null;
	MBusCynoxDevice mBusDevice = null;
	long from = 0;
	long till = 0;
	int dataType = 0;
	int channelToMark = 0;
	String errorLogText = null;
	boolean dataIsReceived = false;

	public MBusCynoxJob(DBMBusCynoxDevice device) {
		super(device);
		this.device = device;
		mBusDevice = device.getMBusCynoxDevice();
	}

	public MBusCynoxJob(DBMBusCynoxDevice device, long from, long till) {
		this(device);
		this.from = from;
		this.till = till;
	}

	@Override
	public String getJobTypeName() {
		return "MBusCynoxJob";
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setChannelToMark(int channelToMark) {
		this.channelToMark = channelToMark;
	}

	@Override
	public void execute() throws Exception {
		dataIsReceived = false;
		errorLogText = "";
		mBusDevice.addChangeListener(this);
		MBusReader reader = new MBusReader(mBusDevice);
		BasicReader.startReader(this, this, reader);
		reader.join(getMaxTime());
		if (!dataIsReceived) {
			reader.stopIt();
			throw new JobException(errorLogText);
		}
		save();
	}

	public void save() throws Exception {
		write(this, "SAVE\r\n");
		device.checkChannel();
		DataSet dataSet = device.getDBDevice().createDataSet();
		dataSet.setPeriod(device.getDBDevice().getPeriod());
		dataSet.setTimeStamp(System.currentTimeMillis());
		Channel channel = null;
		ChannelData channelData = null;
		for (MBusChannel c : mBusDevice.mBusChannel()) {
			channel = device.getDBDevice().getChannel(c.getChannelNr());
			channelData = dataSet.createChannelData(c.getChannelNr());
			channelData.setValue(c.getValue());
			channelData.setCorrectedValue(c.getValue() * channel.getFactor() + channel.getOffset());
		}
		dataSet.store();
	}

	@Override
	public void dataChanged(Object source, int type) {
		if (source == mBusDevice && type == MBusCynoxDevice.CHANGE_DATA) {
			dataIsReceived = true;
		}
	}

	@Override
	public void write(Object source, String text) {
		super.write(source, text);
		errorLogText += text;
	}

	@Override
	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
		errorLogText += text;
	}

	@Override
	public void reset() {
		from = 0;
		till = 0;
		errorLogText = "";
		dataIsReceived = false;
	}

	@Override
	public void removeListener() {
		mBusDevice.removeChangeListener(this);
	}

	@Override
	public long getMaxTime() {
		return 120000;
	}
}
