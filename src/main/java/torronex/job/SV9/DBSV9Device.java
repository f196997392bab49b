/*
 * Wraps an SV9 device as a database-backed device. initDBDevice fills the record, choosing type 26
 * for sub type 1 and 15 otherwise, and the description by Main.getType(). It sets period 900,
 * creates channels via DeviceType.createChannel and stores the record.
 */
package torronex.job.SV9;

import torronex.Device.SV9.SV9Device;
import torronex.Main;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBSV9Device extends DBDevice {

	public DBSV9Device(SV9Device device, DBFactory factory) {
		super(device, factory);
	}

	public SV9Device getSV9Device() {
		return (SV9Device) device;
	}
	
	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		if (getSV9Device().getSubType()==1) {
			dbDevice.setType(26);
		} else {
			dbDevice.setType(15);
		}
		if(Main.getType()==9) {
			dbDevice.setDescription("SV9-Automatisch erzeugt");
		} else {
			dbDevice.setDescription("PDU 09 - Automatisch erzeugt");
		}
		dbDevice.setPeriod(15 * 60);
		// Channels are created on the record before it is stored.
		DeviceType.createChannel(dbDevice);
		dbDevice.store();
	}
}
