/*
 * Wraps an ILonDevice for the database layer; initDBDevice copies the device's name, source
 * address and ID into the database record, sets type 17 and period 0, and stores it.
 */
package torronex.job.ILon;

import torronex.Device.ILon.ILonDevice;
import torronex.job.DBDevice;

import frontoffice.Database.DBFactory;

public class DBILonDevice extends DBDevice{
	public DBILonDevice(ILonDevice device, DBFactory dbFactory){
		super(device, dbFactory);
		this.device = device;
	}
	public ILonDevice getILonDevice(){return (ILonDevice)device;}
	public void initDBDevice()throws Exception{
		dbDevice.setName(device.getName());
		dbDevice.setShortName(device.getName());
		dbDevice.setSourceHost(getSourceAddress());
		dbDevice.setSourceName(device.getName());
		dbDevice.setSourceID("" + device.getDeviceID());
		dbDevice.setType(17);
		dbDevice.setDescription("iLON-Automatisch erzeugt");
		dbDevice.setPeriod(0);
		dbDevice.store();
	}
}
