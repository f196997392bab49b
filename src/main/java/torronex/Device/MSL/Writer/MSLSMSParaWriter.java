/*
 * Sends the SMS day count from the device's SMS parameters as a single-byte payload and reports
 * the reply: 0x24 to dataChanged on a 0xE5 first byte, an error message otherwise.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLSMSParaWriter extends MSLBasicWriter
{
    public MSLSMSParaWriter(MSLDevice device)
    {
        super(device, "MSLSMSParaWriter_" + device.getName());
    }
    
    @Override
    public byte[] getSequence()
    {
        char[] writeSequence =
        {
            // set SMS parameters
            'S', deviceAddress, 0x0E, //
        
        };
        
        // The request has room for one extra byte, which is filled at offset 7 with
        // getSmsDayCount().
        MSLRequest para = new MSLRequest(writeSequence, 1);
        
        para.setByte(7, device.getSmsPara().getSmsDayCount());
        
        return para.getData();
    }
    
    @Override
    public void deviceReceive(byte[] data)
    {
        if (data == null || data.length <= 0 )
        {
            writeError(this, 0, "set SMS-Para failed");
            stopIt();
            return;
        }
        
        try
        {
            if (uInt(data[0]) == 0xE5)
            {
                received = true;
                device.dataChanged(this, 0x24);
                write("OK\r\n");
            }
            else
            {
                writeError(this, 0, "set SMS-Para failed");
            }
        }
        catch (Exception ex)
        {
            writeError(this, 0, "set SMS-Para failed");
            ex.printStackTrace();
        }
        device.getPort().setTimeOutListener(null);
        
        // stopIt runs after acknowledged, non-acknowledged and exception replies alike. Only the
        // empty-reply branch returns early, and it stops without clearing the timeout listener.
        stopIt();
    }
}
