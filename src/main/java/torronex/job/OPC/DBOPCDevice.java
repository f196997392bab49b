/*
 * Creates the OPC device's database record with the device's default period and keeps its database
 * channels in step with the OPC channels. checkChannel rewrites name, factor, medium and type of
 * existing channels on every call, not only of new ones. Changes on the device side therefore
 * reach the database each time OPCJob saves.
 */
package torronex.job.OPC;

import torronex.Device.OPC.OPCChannel;
import torronex.Device.OPC.OPCDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Measure.Medium;

/**
 * The database record of an OPC device (type 35) and its channels.
 */
public class DBOPCDevice extends DBDevice {

	public DBOPCDevice(OPCDevice device, DBFactory factory) {
		super(device, factory, device.getDefaultPeriod());
	}

	public OPCDevice getOPCDevice() {
		return (OPCDevice) device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(35);
		dbDevice.setDescription("OPC-Automatisch erzeugt");
		dbDevice.setPeriod(getOPCDevice().getDefaultPeriod());
		dbDevice.store();
	}

	/**
	 * Creates a database channel for every OPC channel that has none (by channel number) and
	 * updates name, factor and medium of the existing ones.
	 */
	public void checkChannel() throws Exception {
		Channel dbChannel = null;
		for (OPCChannel c : getOPCDevice().opcChannel()) {
			dbChannel = device.getDBDevice().getChannel(c.getChannelNr());
			if (dbChannel == null) {
				dbChannel = device.getDBDevice().createChannel();
				dbChannel.setChannelNr(c.getChannelNr());
			}
			dbChannel.setName(c.getName());
			// A factor of 0 is stored as 1.0, so corrected values (value * factor + offset) do not
			// all collapse to the offset.
			dbChannel.setFactor(c.getFactor() == 0 ? 1.0 : c.getFactor());
			// Without a medium on the OPC channel, an existing channel keeps its stored medium and
			// a new one gets none here.
			if (c.getMyMedium() != null) {
				dbChannel.setMedium(Medium.get(device.getDBDevice().getDBFactory(), c.getMyMedium().getType()));
			}
			dbChannel.setType(1);
			// Stores every channel on each call, also when nothing changed.
			dbChannel.store();
		}
	}
}
