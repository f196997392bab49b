/*
 * Database side of a Cynox M-Bus device. initDBDevice writes a type 16 record once, and
 * checkChannel adds a channel for each of the device's records that has none under its number.
 * Every new channel gets medium 1 and factor 1, whatever the record's unit; existing channels stay
 * untouched.
 */
package torronex.job.MBusCynox;

import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

/**
 * Database side of a Cynox M-Bus device (type 16): one DB channel per record of its telegram.
 */
public class DBMBusCynoxDevice extends DBDevice {

	public DBMBusCynoxDevice(MBusCynoxDevice device, DBFactory factory) {
		super(device, factory, 900);
	}

	public MBusCynoxDevice getMBusCynoxDevice() {
		return (MBusCynoxDevice) device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(16);
		dbDevice.setDescription("MBus-Cynox-Automatisch erzeugt");
		dbDevice.setPeriod(900);
		dbDevice.store();
	}

	/**
	 * Creates the DB channels of records that have none yet.
	 */
	public void checkChannel() throws Exception {
		Channel dbChannel = null;
		// All records of the telegram are taken, not only the logged ones as for the generic
		// meter.
		for (MBusChannel c : getMBusCynoxDevice().mBusChannel()) {
			dbChannel = device.getDBDevice().getChannel(c.getChannelNr());
			if (dbChannel == null) {
				dbChannel = device.getDBDevice().createChannel();
				dbChannel.setChannelNr(c.getChannelNr());
				dbChannel.setName(c.getName());
				dbChannel.setMedium(Medium.get(device.getDBDevice().getDBFactory(), 1));
				dbChannel.setFactor(1.0);
				dbChannel.setType(1);
				// Each new channel is stored at once, so a later failure leaves the channels
				// created before it in place.
				dbChannel.store();
			}
		}
	}
}
