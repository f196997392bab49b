/*
 * Template for the M-Bus jobs. execute starts the reader from createReader and waits up to
 * getMaxTime for it. If the device signalled a received telegram, save makes sure the channels
 * exist and writes one data set, stamped with the current time, from storedChannels. Subclasses
 * supply the reader, the channel check and the channel list. The change code given to the
 * constructor tells which device event counts as received. All trace and error text is collected
 * so it can become the failure message.
 */
package torronex.job.MBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.MBus.MBusBasicDevice;
import torronex.Device.MBus.MBusChannel;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.DBDevice;
import torronex.job.JobException;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;

import java.util.ArrayList;

/**
 * What the M-Bus jobs share: the family's reader reads the device, and the current values of the
 * channels the family stores go into one data set at the time of reading.
 */
public abstract class MBusBasicJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener {

	MBusBasicDevice mBusDevice = null;
	int changeData = 0;
	protected long from = 0;
	protected long till = 0;
	int dataType = 0;
	int channelToMark = 0;
	String errorLogText = null;
	boolean dataIsReceived = false;

	/**
	 * changeData is the device's dataChanged code for a received telegram.
	 */
	protected MBusBasicJob(DBDevice device, MBusBasicDevice mBusDevice, int changeData) {
		super(device);
		this.mBusDevice = mBusDevice;
		this.changeData = changeData;
	}

	/** The family's reader of the current values. */
	protected abstract BasicReader createReader();

	/** Creates the DB channels of the stored channels that have none yet. */
	protected abstract void checkChannel() throws Exception;

	/** The channels whose values are stored. */
	protected abstract ArrayList<MBusChannel> storedChannels();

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
		BasicReader reader = createReader();
		// The job serves as both the write listener and the error listener of the reader.
		BasicReader.startReader(this, this, reader);
		// join returns after getMaxTime ms even if the reader still runs; reception is decided by
		// the flag, not by the reader ending.
		reader.join(getMaxTime());
		if (!dataIsReceived) {
			// The reader is stopped and the collected log text becomes the job's error message;
			// nothing is stored.
			reader.stopIt();
			throw new JobException(errorLogText);
		}
		save();
	}

	public void save() throws Exception {
		write(this, "SAVE\r\n");
		checkChannel();
		// The data set takes the device record's period, and its time stamp is the time of saving,
		// not a device time.
		DataSet dataSet = dbDevice.getDBDevice().createDataSet();
		dataSet.setPeriod(dbDevice.getDBDevice().getPeriod());
		dataSet.setTimeStamp(System.currentTimeMillis());
		Channel channel = null;
		ChannelData channelData = null;
		for (MBusChannel c : storedChannels()) {
			channel = dbDevice.getDBDevice().getChannel(c.getChannelNr());
			channelData = dataSet.createChannelData(c.getChannelNr());
			channelData.setValue(c.getValue());
			// Corrected value = raw × factor + offset: raw 12.5 with factor 2 and offset 1 gives
			// 26. checkChannel runs first so each stored record has a DB channel to take factor
			// and offset from.
			channelData.setCorrectedValue(c.getValue() * channel.getFactor() + channel.getOffset());
		}
		dataSet.store();
	}

	@Override
	public void dataChanged(Object source, int type) {
		// Only the given device with the given change code counts; events of other sources are
		// ignored.
		if (source == mBusDevice && type == changeData) {
			dataIsReceived = true;
		}
	}

	@Override
	public void write(Object source, String text) {
		super.write(source, text);
		// errorLogText gathers all trace and error text of the run; execute and reset start it
		// empty.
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
		// 120000 ms is 2 minutes, the limit of the join in execute.
		return 120000;
	}
}
