/*
 * Sends the device's synchron flags as one bit field in a set-synchron-flags request, packed the
 * same way as the relay writer's flags with a 0x00 mask. A 0xE5 first reply byte notifies the
 * device with 0x18, the same code and error texts the relay writer uses, and stopIt is called on
 * every path.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLSynchronWriter extends MSLBasicWriter
{
    public MSLSynchronWriter(MSLDevice device)
    {
        super(device, "MSLSynchronWriter_" + device.getName());
    }
    
    @Override
    public byte[] getSequence()
    {
        char value = 0;
        char mask = 0x00;
        
        // Flag i sets bit i, so flags {false, true, true} make value 0b110 = 6.
        for (int i = 0; i < device.getSynchronFlags().length; i++)
        {
            if (device.getSynchronFlags()[i] == true)
            {
                value |= (char) (1 << i);
            }
        }
        
        char[] writeSequence =
        {
            // Set synchron flags: 'S', address, 0x13, OUT, MASK
            'S', deviceAddress, 0x13, value, mask, //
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
                device.dataChanged(this, 0x18);
                write("OK\r\n");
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
