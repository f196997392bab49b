/*
 * Wraps a generic M-Bus meter for the database. initDBDevice writes the record once, checkChannel
 * adds a channel for every logged record not yet in the database, and getMedium maps the record's
 * unit to a medium. Existing channels are left as they are, even when the record's name or unit
 * has changed.
 */
package torronex.job.MBus;

import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBus.MBusDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

/**
 * Database side of a generic M-Bus meter (type 27): one DB channel per logged record.
 */
public class DBMBusDevice extends DBDevice {

	public DBMBusDevice(MBusDevice device, DBFactory factory) {
		super(device, factory, 900);
	}

	public MBusDevice getMBusDevice() {
		return (MBusDevice) device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(27);
		dbDevice.setDescription("MBus-Automatisch erzeugt");
		dbDevice.setPeriod(900);
		dbDevice.store();
	}

	/**
	 * Creates the DB channels of logged records that have none yet.
	 */
	public void checkChannel() throws Exception {
		Channel dbChannel = null;
		for (MBusChannel c : getMBusDevice().mBusLoggedChannel()) {
			dbChannel = device.getDBDevice().getChannel(c.getChannelNr());
			// The lookup is by channel number only; a channel already under that number is kept
			// unchanged.
			if (dbChannel == null) {
				dbChannel = device.getDBDevice().createChannel();
				dbChannel.setChannelNr(c.getChannelNr());
				dbChannel.setName(c.getName());
				// The medium is chosen once, at creation, from the record's unit.
				dbChannel.setMedium(getMedium(c.getUnit()));
				dbChannel.setFactor(1.0);
				dbChannel.setType(1);
				dbChannel.store();
			}
		}
	}

	/**
	 * First medium whose unit or power unit is the record's unit; medium 1 when none matches.
	 */
	public Medium getMedium(String unit) throws Exception {
		// A null unit becomes empty text and spaces are trimmed, so " kWh " matches a medium with
		// unit kWh, case ignored.
		String u = unit == null ? "" : unit.trim();
		for (Medium m : device.getDBDevice().getDBFactory().mediums()) {
			// equalsIgnoreCase is called on u, so a medium whose power unit is null simply does
			// not match.
			if (u.equalsIgnoreCase(m.getUnit()) || u.equalsIgnoreCase(m.getPowerUnit())) {
				return m;
			}
		}
		// Medium 1 is the fallback, also for an empty unit unless some medium's unit is empty.
		return Medium.get(device.getDBDevice().getDBFactory(), 1);
	}
}
