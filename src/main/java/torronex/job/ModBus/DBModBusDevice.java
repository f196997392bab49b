/*
 * Creates and fills the database record of a Modbus device and adds database channels for its
 * logged channels. initDBDevice writes the record's name, source data and a 900 s period.
 * checkChannel only adds channels that are missing and never updates existing ones. A channel
 * renamed on the device side, or given a new factor, keeps its old name and factor in the
 * database.
 */
package torronex.job.ModBus;

import torronex.Device.ModBus.ModBusChannel;
import torronex.Device.ModBus.ModBusDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

/**
 * Database side of a generic Modbus meter (type 29): one DB channel per logged channel, with
 * the channel's medium and factor.
 */
public class DBModBusDevice extends DBDevice {

	public DBModBusDevice(ModBusDevice device, DBFactory factory) {
		// The 900 passed here is the same value that initDBDevice stores as the period.
		super(device, factory, 900);
	}

	public ModBusDevice getModBusDevice() {
		return (ModBusDevice) device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(29);
		dbDevice.setDescription("ModBus-Automatisch erzeugt");
		dbDevice.setPeriod(900);
		dbDevice.store();
	}

	/**
	 * Creates the DB channels of logged channels that have none yet.
	 */
	public void checkChannel() throws Exception {
		// Runs only when ModBusJob has its first good reading, so every logged channel has a
		// database channel before any value is stored.
		Channel dbChannel = null;
		for (ModBusChannel c : getModBusDevice().modBusLoggedChannel()) {
			dbChannel = device.getDBDevice().getChannel(c.getChannelNr());
			if (dbChannel == null) {
				dbChannel = device.getDBDevice().createChannel();
				dbChannel.setChannelNr(c.getChannelNr());
				dbChannel.setName(c.getName());
				// A channel without its own medium is stored with medium type 1.
				int type = c.getMyMedium() != null ? c.getMyMedium().getType() : 1;
				dbChannel.setMedium(Medium.get(device.getDBDevice().getDBFactory(), type));
				dbChannel.setFactor(c.getFactor());
				dbChannel.setType(1);
				dbChannel.store();
			}
		}
	}
}
