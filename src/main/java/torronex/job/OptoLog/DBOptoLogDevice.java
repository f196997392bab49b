/*
 * Builds the database record of an OptoLog device. initDBDevice fills the record and lets
 * DeviceType.createChannel add channels to it before the single store.
 */
package torronex.job.OptoLog;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.job.DBDevice;

import frontoffice.Database.Communication.DeviceType;
import frontoffice.Database.DBFactory;

/**
 * The database record of an OptoLog (device type 9); a new record gets the channels of its type.
 */
public class DBOptoLogDevice extends DBDevice
{
    public DBOptoLogDevice(OptoLogDevice device, DBFactory fac)
    {
        super(device, fac);
    }

    public OptoLogDevice getOptoLogDevice()
    {
        return (OptoLogDevice) device;
    }

    @Override
    public void initDBDevice() throws Exception
    {
        dbDevice.setName(device.getName());
        dbDevice.setShortName(device.getName());
        dbDevice.setSourceHost(getSourceAddress());
        dbDevice.setSourceName(device.getName());
        dbDevice.setSourceID("" + device.getDeviceID());
        dbDevice.setType(9);
        dbDevice.setDescription("OptoLog-Automatisch erzeugt");
        // The period is the device interval times 60, so an interval of 15 gives 900.
        dbDevice.setPeriod(getOptoLogDevice().getInterval() * 60);

        DeviceType.createChannel(dbDevice);
        dbDevice.store();
    }
}
