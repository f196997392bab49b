/*
 * Wraps a VidaDevice as a database device; initDBDevice copies name and ID into the record, sets
 * type 8 and period 900, leaves channel creation to DeviceType.createChannel and stores the
 * record.
 */
package torronex.job.Vida;

import torronex.Device.Vida.VidaDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBVidaDevice extends DBDevice {
	
	public DBVidaDevice(VidaDevice device,DBFactory factory) {
		super(device,factory);
	}

	public VidaDevice getVidaDevice() {
		return (VidaDevice)device;
	}
	
	public void initDBDevice() throws Exception {
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID(""+device.getDeviceID());
		dbDevice.setType(8);
		dbDevice.setDescription("Vida122-Automatisch erzeugt");
		
		dbDevice.setPeriod(900);
		DeviceType.createChannel(dbDevice);
		dbDevice.store();
	}
	
}
