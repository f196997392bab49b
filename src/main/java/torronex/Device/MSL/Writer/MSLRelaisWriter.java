/*
 * Sends the device's relay flags as one bit field in a single change-relay request and reports the
 * reply. getSequence packs the flags. deviceReceive treats a first byte of 0xE5 as success,
 * notifying the device with 0x18, and calls stopIt on every path through it.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLRelaisWriter extends MSLBasicWriter
{
    public MSLRelaisWriter(MSLDevice device)
    {
        super(device, "MSLRelaisWriter_" + device.getName());
    }
    
    public MSLRelaisWriter(MSLDevice device, char deviceAddress)
    {
        super(device, "MSLRelaisWriter_" + device.getName());
        // Replaces the deviceAddress inherited from MSLBasicWriter, which getSequence puts in the
        // frame's second byte.
        this.deviceAddress = deviceAddress;
    }
    
    @Override
    public byte[] getSequence()
    {
        char value = 0;
        char mask = 0x00;
        
        // Flag i sets bit i, so flags {true, false, true} give value 0b101 = 5. The mask byte
        // stays 0x00.
        for (int i = 0; i < device.getRelaisFlags().length; i++)
        {
            if (device.getRelaisFlags()[i] == true)
            {
                value |= (char) (1 << i);
            }
        }
        
        char[] writeSequence =
        {
            // Change relay command: 'S', address, 0x10, OUT, MASK
            'S', deviceAddress, 0x10, value, mask, //
        };
        
        MSLRequest para = new MSLRequest(writeSequence);
        
        return para.getData();
    }
    
    @Override
    public void deviceReceive(byte[] data)
    {
        if (data == null || data.length <= 0 )
        {
            writeError(this, 0, "set relay failed");
            stopIt();
            return;
        }
        try
        {
            if (uInt(data[0]) == 0xE5)
            {
                received = true;
                write("OK\r\n");
                device.dataChanged(this, 0x18);
            }
            else
            {
                writeError(this, 0, "set relay failed");
            }
        }
        catch (Exception ex)
        {
            writeError(this, 0, "set relay failed");
            ex.printStackTrace();
        }
        
        device.getPort().setTimeOutListener(null);
        stopIt();
    }
}
