/*
 * Sends a reset request to the device and reports the reply through dataChanged: 0x25 when the
 * first reply byte is 0xE5, and 9999 for an empty reply or any other first byte.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLResetWriter extends MSLBasicWriter
{
    public MSLResetWriter(MSLDevice device)
    {
        super(device, "MSLResetWriter_" + device.getName());
    }
    
    @Override
    public byte[] getSequence()
    {
        char[] writeSequence =
        {
            // Reset device
            
            'S', deviceAddress, 0x0F, //
        };
        
        MSLRequest para = new MSLRequest(writeSequence);
        
        return para.getData();
    }
    
    @Override
    public void deviceReceive(byte[] data)
    {
        if (data == null || data.length <= 0 )
        {
            writeError(this, 0, "reset failed");
            device.dataChanged(this, 9999);
            stopIt();
            return;
        }
        try
        {
            if (uInt(data[0]) == 0xE5)
            {
                received = true;
                device.dataChanged(this, 0x25);
                write("OK\r\n");
            }
            else
            {
                writeError(this, 0, "reset failed");
                device.dataChanged(this, 9999);
            }
        }
        catch (Exception ex)
        {
            // An exception while reading the reply is only logged; no change code is sent on this
            // path.
            writeError(this, 0, "reset failed");
            ex.printStackTrace();
        }
        
        // Reached after acknowledged, non-acknowledged and exception replies alike, so the timeout
        // listener is cleared and the writer stopped. The empty-reply branch stops without
        // clearing the listener.
        device.getPort().setTimeOutListener(null);
        stopIt();
    }
}
