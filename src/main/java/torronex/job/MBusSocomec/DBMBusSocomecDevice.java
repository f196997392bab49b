/*
 * Database side of a Socomec M-Bus interface. It only fills and stores a type 42 record once,
 * named after the device, and defines no channel handling of its own.
 */
package torronex.job.MBusSocomec;

import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.job.DBDevice;

import frontoffice.Database.DBFactory;

/**
 * Database side of the Socomec M-Bus interface (type 42).
 */
public class DBMBusSocomecDevice extends DBDevice {

	public DBMBusSocomecDevice(MBusSocomecDevice device, DBFactory factory) {
		super(device, factory, 900);
	}

	public MBusSocomecDevice getMBusSocomecDevice() {
		return (MBusSocomecDevice) device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		// Concatenating with "" keeps the numeric device ID as decimal text.
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(42);
		dbDevice.setDescription("MBus-Socomec-Automatisch erzeugt");
		dbDevice.setPeriod(900);
		dbDevice.store();
	}
}
