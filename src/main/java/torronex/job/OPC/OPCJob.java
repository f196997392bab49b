/*
 * Runs one read of an OPC device's value history and saves it. execute registers the job as change
 * listener, then readLP starts an OPCChannelAllValuesReader over from–till and waits up to 30
 * minutes. initTime fills from and till when both are 0. The reader's CHANGE_LP notice sets
 * lpIsReceived, and only then does save turn the device's value rows into DataSets. Text from
 * write and writeError gathers in errorLogText and becomes the JobException message when no
 * history arrived. removeListener undoes the registration made in execute.
 */
package torronex.job.OPC;

import torronex.Device.Common.BasicReader;
import torronex.Device.OPC.OPCChannel;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OPC.OPCValue;
import torronex.Device.OPC.Reader.OPCChannelAllValuesReader;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Reads the value history of an OPC device (GetValueList) from the last stored time stamp, or
 * for the asked range, and stores one DataSet per time.
 */
public class OPCJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener {

	DBOPCDevice device = null;
	OPCDevice opcDevice = null;
	/**
	 * About 115.7 days: a last stored time stamp further back than this is not used, and reading
	 * starts at midnight of the day before instead.
	 */
	public static final long MAXDIF = 9999999000L;
	long from = 0;
	long till = 0;
	String errorLogText = null;
	boolean lpIsReceived = false;

	public OPCJob(DBOPCDevice device) {
		super(device);
		this.device = device;
		opcDevice = device.getOPCDevice();
	}

	public OPCJob(DBOPCDevice device, long from, long till) {
		super(device);
		this.device = device;
		opcDevice = device.getOPCDevice();
		this.from = from;
		this.till = till;
	}

	@Override
	public String getJobTypeName() {
		return "OPCJob";
	}

	@Override
	public void execute() throws Exception {
		lpIsReceived = false;
		errorLogText = "";
		opcDevice.addChangeListener(this);
		readLP();
		if (lpIsReceived) {
			save();
		}
		else {
			throw new JobException(errorLogText);
		}
	}

	public void readLP() throws Exception {
		if (from == 0 && till == 0) {
			initTime();
		}
		OPCChannelAllValuesReader reader = new OPCChannelAllValuesReader(opcDevice, from, till);
		reader.setTryCount(3);
		BasicReader.startReader(this, this, reader);
		reader.join(getMaxTime());
		// A reader still alive after getMaxTime counts as a timeout: it is stopped and the job
		// fails, even if part of the data had arrived.
		if (reader.isAlive()) {
			reader.stopIt();
			throw new JobException("Timeout: " + getMaxTime());
		}
	}

	public void save() throws Exception {
		write(this, "SAVE\r\n");
		device.checkChannel();
		Device dbDevice = device.getDBDevice();
		HashMap<Long, DataSet> dataSetMap = new HashMap<Long, DataSet>();
		// Data sets already stored in the range are loaded, so values for a stored time stamp are
		// merged into them instead of creating a second set.
		for (DataSet d : dbDevice.dataSets(from, till)) {
			dataSetMap.put(d.getTimeStamp(), d);
		}
		ArrayList<OPCChannel> channels = opcDevice.opcChannel();
		ArrayList<DataSet> changed = new ArrayList<DataSet>();
		for (OPCValue v : opcDevice.values()) {
			DataSet dataSet = dataSetMap.get(v.getTime());
			if (dataSet == null) {
				dataSet = dbDevice.createDataSet();
				dataSet.setTimeStamp(v.getTime());
				dataSet.setPeriod(dbDevice.getPeriod());
				// Put into the map so a later row with the same time reuses this set.
				dataSetMap.put(v.getTime(), dataSet);
			}
			// the values of a row are in channel order
			for (int i = 0; i < channels.size() && i < v.values().size(); i++) {
				// A row shorter than the channel list leaves the remaining channels out, and null
				// entries are skipped.
				Double value = v.values().get(i);
				if (value == null) continue;
				int nr = channels.get(i).getChannelNr();
				// A value already present for this channel and time is kept; the first value wins.
				if (dataSet.getChannelData(nr) != null) continue;
				Channel channel = dbDevice.getChannel(nr);
				ChannelData channelData = dataSet.createChannelData(nr);
				channelData.setValue(value);
				channelData.setType(0);
				// For example, 12.5 with factor 2 and offset 1 gives 26.0.
				channelData.setCorrectedValue(value * channel.getFactor() + channel.getOffset());
				channelData.setCorrectedType(0);
			}
			// Each set goes into the list once, even when several rows share its time.
			if (!changed.contains(dataSet)) changed.add(dataSet);
		}
		for (DataSet dataSet : changed) {
			try {
				dataSet.store();
			}
			catch (DBException ex) {
				// A UNIQUE violation skips that set; any other database error ends the save, and
				// later sets stay unstored.
				if (ex.getID() != DBException.UNIQUE) throw ex;
			}
			catch (Exception ex) {
				throw ex;
			}
		}
	}

	@Override
	public void dataChanged(Object source, int type) {
		if (type == OPCDevice.CHANGE_LP) {
			lpIsReceived = true;
		}
	}

	/**
	 * till is the next hour at minute 45; from is one hour before the last stored time stamp, or
	 * midnight of the day before when nothing is stored yet.
	 */
	public void initTime() throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 45);
		c.add(Calendar.HOUR_OF_DAY, 1);
		// For example, a run at 10:20 gives till 11:45 the same day.
		till = c.getTimeInMillis();
		long deviceLastTime = device.getDBDevice().getLastTimeStamp();
		// A last time stamp below 1000000 ms is taken as nothing stored.
		if (deviceLastTime < 1000000L || till - deviceLastTime > MAXDIF) {
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
			// The calendar still holds till's day, so this gives 00:00 today and then one day
			// back, which is midnight yesterday.
			c.add(Calendar.DAY_OF_MONTH, -1);
			from = c.getTimeInMillis();
		}
		else {
			c.setTimeInMillis(deviceLastTime);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MINUTE, 0);
			// One hour before the hour of the last stored stamp: last 08:30 gives from 07:00.
			// Values read again there are skipped in save when already stored.
			c.add(Calendar.HOUR_OF_DAY, -1);
			from = c.getTimeInMillis();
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
		// execute sets errorLogText to "" again before any text is appended.
		errorLogText = null;
		lpIsReceived = false;
	}

	@Override
	public void removeListener() {
		opcDevice.removeChangeListener(this);
	}

	@Override
	public long getMaxTime() {
		return 1800000L;
	}
}
