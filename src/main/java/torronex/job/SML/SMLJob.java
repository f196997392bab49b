/*
 * Reads an SML device once and stores its values as one data set. execute starts an SMLReader with
 * this job as its write, error, change and ready listener. It then polls vlIsReceived until
 * dataChanged with type 11 or isReady sets it, and after that calls notifyReadReady and save. save
 * makes any missing database channels first, with medium and factor chosen from the unit, and then
 * writes all values under the current time. Text written or reported as an error during a run
 * builds up in errorLogText.
 */
package torronex.job.SML;

import torronex.Device.Common.BasicReader;
import torronex.Device.SML.SMLData;
import torronex.Device.SML.SMLReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.ChannelData;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Measure.Medium;

import java.util.ArrayList;

public class SMLJob extends BasicJob implements WriteListener, ErrorListener,
		DataChangeListener, ReadyListener {

	DBSMLDevice device = null;

	public static final long MAXDIF = 9999999000L;

	long from = 0;
	long till = 0;

	int year = 0;
	int month = 0;

	String errorLogText = null;

	boolean vlIsReceived = false;

	public SMLJob(DBSMLDevice device) {
		super(device);
		this.device = device;
	}

	public SMLJob(DBSMLDevice device, long from, long till) {
		super(device);
		this.device = device;
		this.from = from;
		this.till = till;
	}

	public String getJobTypeName() {
		return "SMLJob";
	}

	public void execute() throws Exception {
		vlIsReceived = false;
		errorLogText = "";
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		SMLReader reader = new SMLReader(device.getSMLDevice());
		list.add(reader);
		BasicReader.startReader(this, this, this, list);
		int count = 0;
		// count++ < 100 allows at most 100 sleeps of 100 ms, about 10 s. If no signal comes, the
		// job goes on and saves whatever values the device holds.
		while (!vlIsReceived && count++ < 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		notifyReadReady();
		save();
	}

	@Override
	public void dataChanged(Object source, int type) {
		// Only change type 11 ends the wait in execute, and other types are ignored.
		if (type == 11) {
			vlIsReceived = true;
		}
	}

	@Override
	public void write(Object source, String text) {
		super.write(source, text);
		this.errorLogText = errorLogText + text;
	}

	@Override
	public void writeError(Object source, int type, String text) {
		super.writeError(source, type, text);
		this.errorLogText = errorLogText + text;
		System.err.println(type + " text:" + text);
	}

	/**
	 * Resets the fields to their start values, except errorLogText, which becomes null here rather
	 * than the "" that execute sets.
	 */
	public void reset() {
		from = 0;
		till = 0;
		year = 0;
		month = 0;
		errorLogText = null;
		vlIsReceived = false;
	}

	public void removeListener() {
		device.getSMLDevice().removeChangeListener(this);
	}

	public void save() throws Exception {
		// If the device holds no values, nothing is created or stored.
		if (device.getSMLDevice().smlData().size() > 0) {
			Channel c1 = null;
			Medium medium = null;
			for (SMLData c : device.getSMLDevice().smlData()) {
				// Values with an empty unit are skipped here and again in the second loop, so they
				// get neither a channel nor channel data.
				if (!c.getUnit().equals("")) {
				c1 = device.getDBDevice().getChannel(c.getChannelNr());
				// A channel is made only once per channel number. An existing channel keeps its
				// medium and factor even if the unit reported later differs.
				if (c1 == null) {
					c1 = device.getDBDevice().createChannel();
					c1.setChannelNr(c.getChannelNr());
					c1.setName(c.getChannelName());
					MediumFactor f = getMediumType(c.getUnit());
					medium = Medium.get(device.getDBDevice().getDBFactory(), f.getMediumType());
					c1.setMedium(medium);
					c1.setFactor(f.getFactor());
					// Meter counts get channel type 1 and all other values type 0.
					if (c.isMeterCount()) {
						c1.setType(1);
					} else {
						c1.setType(0);
					}
					c1.store();
				}
				}
			}
			long tCurrent = System.currentTimeMillis();
			DataSet dataSet = device.getDBDevice().createDataSet();
			ChannelData channelData = null;

			dataSet.setPeriod(device.getDBDevice().getPeriod());
			dataSet.setTimeStamp(tCurrent);

			// A failure while building or storing the data set is printed and rethrown, so
			// execute fails.
			try {
				Channel channel = null;
				for (SMLData c : device.getSMLDevice().smlData()) {
					if (!c.getUnit().equals("")) {
						channel = device.getDBDevice().getChannel(c.getChannelNr());

						channelData = dataSet.createChannelData(c.getChannelNr());
						channelData.setValue(c.getValue());
						// corrected = raw * factor + offset. For example, a kW channel with factor
						// 0.25, offset 0 and raw value 8 stores 2.0.
						channelData.setCorrectedValue(c.getValue() * channel.getFactor() + channel.getOffset());
					}
				}
				dataSet.store();
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * The unit goes through Toolbox.nvl, is trimmed and is compared ignoring case. Any unit not
	 * listed falls back to medium 1 with factor 1.0. Each power unit's factor is its energy unit's
	 * factor divided by 4: W 0.00025 = 0.001 / 4, kW 0.25, MW 250 = 1000 / 4.
	 */
	public MediumFactor getMediumType(String unit) {
		MediumFactor ret = null;
		String u = Toolbox.nvl(unit).trim();
		if (u.equalsIgnoreCase("kWh")) {
			ret = new MediumFactor(1, 1.0);
		} else if (u.equalsIgnoreCase("kW")) {
			ret = new MediumFactor(1, 1.0 / 4.0);
		} else if (u.equalsIgnoreCase("MW")) {
			ret = new MediumFactor(1, 1 * 250.0);
		} else if (u.equalsIgnoreCase("MWh")) {
			ret = new MediumFactor(1, 1 * 1000.0);
		} else if (u.equalsIgnoreCase("Wh")) {
			ret = new MediumFactor(1, 1 * 0.001);
		} else if (u.equalsIgnoreCase("W")) {
			ret = new MediumFactor(1, 1 * 0.00025);
		} else if (u.equalsIgnoreCase("m3") || u.equalsIgnoreCase("m^3")
				|| u.equalsIgnoreCase("m³")) {
			ret = new MediumFactor(3, 1.0);
		} else if (u.equalsIgnoreCase("l")) {
			ret = new MediumFactor(3, 0.001);
		} else if (u.equalsIgnoreCase("°C")) {
			ret = new MediumFactor(4, 1.0);
		} else if (u.equalsIgnoreCase("K")) {
			ret = new MediumFactor(4, 1.0);
		} else if (u.equalsIgnoreCase("bar")) {
			ret = new MediumFactor(14, 1.0);
		} else if (u.equalsIgnoreCase("h")) {
			ret = new MediumFactor(13, 1.0);
		} else {
			ret = new MediumFactor(1, 1.0);
		}
		return ret;
	}

	public long getMaxTime() {
		// 30 000 ms.
		return 1000 * 30;
	}

	/**
	 * Sets the same flag as change type 11, ending the wait in execute.
	 */
	public void isReady(Object object) throws Exception {
		vlIsReceived = true;
	}

}
