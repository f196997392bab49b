/*
 * Binds an EABox2 device to its database record, passing 15 to the base class, and on initDBDevice
 * fills that record with name, source and ID, type 34, a fixed description and period 900, then
 * stores it.
 */
package torronex.job.EABox2;

import torronex.Device.EABox2.EABox2Device;
import torronex.job.DBDevice;

import frontoffice.Database.DBFactory;

public class DBEABox2Device extends DBDevice {

  public DBEABox2Device(EABox2Device device, DBFactory dbFactory) {
     super(device, dbFactory, 15);
  }

  public EABox2Device getEABox2Device() {
    return (EABox2Device) device;
  }

  public void initDBDevice() throws Exception {	    
	dbDevice.setName(device.getName());
	dbDevice.setShortName(device.getName());
	dbDevice.setSourceHost(getSourceAddress());
	dbDevice.setSourceName(device.getName());
	dbDevice.setSourceID(""+device.getDeviceID());
	dbDevice.setType(34);
	dbDevice.setDescription("EABox2-Automatisch erzeugt");
	dbDevice.setPeriod(900);
	dbDevice.store();
	}

}
