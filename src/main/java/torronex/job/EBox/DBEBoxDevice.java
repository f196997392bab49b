/*
 * Wraps an EBoxDevice as a database-backed device. The constructor passes the device and factory
 * to the parent, and getEBoxDevice casts the stored device back. initDBDevice fills the database
 * record from the device's name, ID and source address.
 */
package torronex.job.EBox;

import torronex.Device.MSL.EBoxDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBEBoxDevice extends DBDevice
{

    public DBEBoxDevice(EBoxDevice device,DBFactory factory)
    {
     super(device,factory);
    }

    public EBoxDevice getEBoxDevice()
    {
     return (EBoxDevice) device;
    }
    public void initDBDevice()throws Exception
    {
     dbDevice.setName(device.getName());
     dbDevice.setShortName(device.getName());
     dbDevice.setSourceHost(getSourceAddress());
     dbDevice.setSourceName(device.getName());
     dbDevice.setSourceID(""+device.getDeviceID());
     dbDevice.setType(7); // EBOX
     dbDevice.setDescription("EBox-Automatisch erzeugt");
     dbDevice.setPeriod(900);

     // Channels are created before store() so that they are written together with the record.
     DeviceType.createChannel(dbDevice);
     dbDevice.store();
    }
}
