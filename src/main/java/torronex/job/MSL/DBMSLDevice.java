/*
 * Database side of an MSL logger: wraps an MSLDevice and fills a new type 5 record, whose channels
 * come from DeviceType before the record is stored.
 */
package torronex.job.MSL;

import torronex.Device.MSL.MSLDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBMSLDevice extends DBDevice
{

    public DBMSLDevice(MSLDevice device,DBFactory factory)
    {
     // Uses the two-argument DBDevice constructor, as the EDL and MSL2 wrappers do.
     super(device,factory);
    }

    public MSLDevice getMSLDevice()
    {
     return (MSLDevice) device;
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
     // Concatenating with "" turns the numeric device ID into decimal text.
     dbDevice.setSourceID(""+device.getDeviceID());
     dbDevice.setType(5); // MSL
     dbDevice.setDescription("MSL-Automatisch erzeugt");
     dbDevice.setPeriod(900);

     DeviceType.createChannel(dbDevice);
     dbDevice.store();
    }
}
