/*
 * Wraps an EABoxDevice for the database layer. The constructor hands the device and factory to
 * DBDevice, and getEABoxDevice casts the inherited device back. initDBDevice fills the database
 * record from the device's name, ID and source address, then stores it.
 */
package torronex.job.EABox;

import torronex.Device.EABox.EABoxDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBEABoxDevice extends DBDevice
{


    public DBEABoxDevice(EABoxDevice device, DBFactory fac)
    {
        super(device, fac);
    }

    public EABoxDevice getEABoxDevice()
    {
        return (EABoxDevice) device;
    }

    @Override
    public void initDBDevice() throws Exception
    {
        dbDevice.setName(device.getName());
        dbDevice.setShortName(device.getName());
        dbDevice.setSourceHost(getSourceAddress());
        dbDevice.setSourceName(device.getName());
        dbDevice.setSourceID("" + device.getDeviceID());
        dbDevice.setType(6);
        dbDevice.setDescription("EABox-Automatisch erzeugt");
        dbDevice.setPeriod(900);

        // createChannel gets the record after name, type and period are set; store runs last.
        DeviceType.createChannel(dbDevice);
        dbDevice.store();

    }
}
