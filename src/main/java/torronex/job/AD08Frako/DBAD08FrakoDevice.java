/*
 * Links an AD08FrakoDevice to its database device record. On initialisation it fills that record
 * with the device's name, source and ID, type 24 and a 900 s period, and creates channels through
 * DeviceType.createChannel before storing it.
 */
package torronex.job.AD08Frako;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBAD08FrakoDevice extends DBDevice {

	public DBAD08FrakoDevice(AD08FrakoDevice device, DBFactory factory) {
		super(device, factory, 15);
		this.device = device;
	}

	/**
	 * The cast holds because the constructor only accepts an AD08FrakoDevice.
	 */
	public AD08FrakoDevice getAD08FrakoDevice() {
		return (AD08FrakoDevice)device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(24);
		dbDevice.setDescription("AD08-Automatisch erzeugt");
		dbDevice.setPeriod(900);
		DeviceType.createChannel(dbDevice);
		dbDevice.store();
	}
}
