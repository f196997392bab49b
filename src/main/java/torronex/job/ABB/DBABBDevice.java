/*
 * Wraps an ABB device for the database layer and, when a database record is first set up, fills it
 * with the device's name, source address and ID, type 3 and a 900-second period, adds its channel
 * and stores it.
 */
package torronex.job.ABB;

import torronex.Device.ABB.ABBDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBABBDevice extends DBDevice {

  public DBABBDevice(ABBDevice device, DBFactory factory) {
    super(device, factory);
    this.factory = factory;
  }

  public ABBDevice getABBDevice() {
    return (ABBDevice) device;
  }

  @Override
  public void initDBDevice() throws Exception {

    // Standard Felder setzen
    dbDevice.setName(device.getName());
    dbDevice.setShortName(device.getName());
    dbDevice.setSourceHost(getSourceAddress());
    dbDevice.setSourceName(device.getName());
    dbDevice.setSourceID("" + device.getDeviceID());
    dbDevice.setType(3); // device types ABB 3
    dbDevice.setDescription("ABB-Automatisch erzeugt");
    dbDevice.setPeriod(900); // 900 Sek.== 15 Min

    // The channel is created on the record before store(), so both are written together.
    DeviceType.createChannel(dbDevice);

    dbDevice.store();

  }

}
