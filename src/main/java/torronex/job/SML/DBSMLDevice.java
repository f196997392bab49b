/*
 * Wraps an SML meter device as a database-backed device. The constructor hands the base class the
 * meter's own default period. initDBDevice fills the database record with the meter's name, source
 * host and ID, type 32, a fixed description and period 15 * 60 = 900, then stores it.
 */
package torronex.job.SML;

import torronex.Device.SML.SMLDevice;
import torronex.job.DBDevice;

import frontoffice.Database.DBFactory;

public class DBSMLDevice extends DBDevice {

	public DBSMLDevice(SMLDevice device, DBFactory factory) {
		super(device, factory, device.getDefaultPeriod());
		this.factory = factory;
		this.device = device;
	}

	public SMLDevice getSMLDevice() {
		return (SMLDevice) device;
	}

	@Override
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(32);
		dbDevice.setDescription("EHZ-EDL Automatisch erzeugt");
		dbDevice.setPeriod(15 * 60);
		dbDevice.store();
	}

}
