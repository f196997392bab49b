/*
 * Reads each logged channel of a Modbus device with its own reader thread, waiting up to
 * getMaxTime (60 s) per channel. The first channel read successfully triggers checkChannel and
 * creates the data set, so a run in which nothing answers creates neither channels nor a data set.
 * Text passed to write and writeError collects in errorLogText. When no channel was read, that
 * text becomes the message of the JobException.
 */
package torronex.job.ModBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.ModBus.ModBusChannel;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.ModBus.Reader.ModBusChannelReader;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;

/**
 * Reads the logged channels of a generic Modbus meter one after the other and stores the values
 * read as one data set at the time of reading.
 */
public class ModBusJob extends BasicJob implements WriteListener, ErrorListener {

	DBModBusDevice device = null;
	ModBusDevice modBusDevice = null;
	long from = 0;
	long till = 0;
	String errorLogText = null;

	public ModBusJob(DBModBusDevice device) {
		super(device);
		this.device = device;
		modBusDevice = device.getModBusDevice();
	}

	public ModBusJob(DBModBusDevice device, long from, long till) {
		this(device);
		this.from = from;
		this.till = till;
	}

	@Override
	public String getJobTypeName() {
		return "ModBusJob";
	}

	/**
	 * Fails only if no channel could be read; channels not read are left out of the data set.
	 */
	@Override
	public void execute() throws Exception {
		errorLogText = "";
		DataSet dataSet = null;
		ChannelData channelData = null;
		Channel channel = null;
		int count = 0;
		for (ModBusChannel c : modBusDevice.modBusLoggedChannel()) {
			ModBusChannelReader reader = new ModBusChannelReader(c);
			BasicReader.startReader(this, this, reader);
			// The wait is per channel: five channels that do not answer can make one run take
			// about five minutes.
			reader.join(getMaxTime());
			if (!reader.isDataOK()) {
				reader.stopIt();
				continue;
			}
			if (dataSet == null) {
				device.checkChannel();
				dataSet = device.getDBDevice().createDataSet();
				dataSet.setPeriod(device.getDBDevice().getPeriod());
				// All values share one time stamp, taken when the first value arrived, not when
				// the run began.
				dataSet.setTimeStamp(System.currentTimeMillis());
			}
			channel = device.getDBDevice().getChannel(c.getChannelNr());
			channelData = dataSet.createChannelData(c.getChannelNr());
			channelData.setValue(c.getValue());
			// Scales the raw value by the database channel's factor and offset. For example, raw
			// 120 with factor 0.5 and offset 2 gives 62. The channel exists because checkChannel
			// ran before the first value.
			channelData.setCorrectedValue(c.getValue() * channel.getFactor() + channel.getOffset());
			count++;
		}
		if (count == 0) {
			throw new JobException(errorLogText);
		}
		// The SAVE marker goes through write, so it also ends up in errorLogText.
		write(this, "SAVE\r\n");
		dataSet.store();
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
	}

	@Override
	public void removeListener() {
	}

	@Override
	public long getMaxTime() {
		return 60000;
	}
}
