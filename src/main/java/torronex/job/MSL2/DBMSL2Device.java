/*
 * Database side of an MSL2 logger: wraps an MSL2Device and fills a new type 18 record, whose
 * channels come from DeviceType before the record is stored.
 */
package torronex.job.MSL2;

import torronex.Device.MSL2.MSL2Device;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

public class DBMSL2Device extends DBDevice
{

    public DBMSL2Device(MSL2Device device,DBFactory factory)
    {
     // Uses the two-argument DBDevice constructor, as the EDL and MSL wrappers do.
     super(device,factory);
    }

    public MSL2Device getMSL2Device()
    {
     return (MSL2Device) device;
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
     dbDevice.setType(18); // MSL2
     dbDevice.setDescription("MSL2-Automatisch erzeugt");
     dbDevice.setPeriod(900);

     DeviceType.createChannel(dbDevice);
     dbDevice.store();
    }
}
