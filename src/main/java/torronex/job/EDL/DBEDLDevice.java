/*
 * Database side of an EDL logger: wraps an EDLDevice and fills a new type 31 device record, whose
 * channels come from DeviceType.
 */
package torronex.job.EDL;

import torronex.Device.EDL.EDLDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBEDLDevice extends DBDevice
{

    public DBEDLDevice(EDLDevice device,DBFactory factory)
    {
     // Uses the two-argument DBDevice constructor, unlike the M-Bus and AD08 wrappers, which pass
     // a third value.
     super(device,factory);
    }

    public EDLDevice getEDLDevice()
    {
     return (EDLDevice) device;
    }
    /**
     * Copies the device name into name, short name and source name, keeps the device ID as text,
     * and creates the channels before the record is first stored.
     */
    public void initDBDevice()throws Exception
    {
     dbDevice.setName(device.getName());
     dbDevice.setShortName(device.getName());
     dbDevice.setSourceHost(getSourceAddress());
     dbDevice.setSourceName(device.getName());
     // Concatenating with "" turns the numeric device ID into its decimal text.
     dbDevice.setSourceID(""+device.getDeviceID());
     dbDevice.setType(31); // EDL
     dbDevice.setDescription("EDL-Automatisch erzeugt");
     dbDevice.setPeriod(900);

     DeviceType.createChannel(dbDevice);
     dbDevice.store();
    }
}
