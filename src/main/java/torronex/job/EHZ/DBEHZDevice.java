/*
 * Wraps an EHZDevice for the database layer: the constructor hands the device's default period to
 * DBDevice, and initDBDevice fills the database record from the device's name, address and ID with
 * a fixed 900-second period, then stores it.
 */
package torronex.job.EHZ;

import torronex.Device.EHZ.EHZDevice;
import torronex.job.DBDevice;

import frontoffice.Database.DBFactory;

public class DBEHZDevice extends DBDevice{
	public DBEHZDevice(EHZDevice device, DBFactory dbFactory){
		super(device, dbFactory, device.getDefaultPeriod());
		this.factory = dbFactory;
	}
	public EHZDevice getEHZDevice(){return (EHZDevice)device;}
	public void initDBDevice()throws Exception{
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(32);
		dbDevice.setDescription("EHZ-EDL Automatisch erzeugt");
		dbDevice.setPeriod(900);//15 Minuten
		dbDevice.store();
	}
}
