/*
 * Writes a whole list of SMS entries to the device in one frame, with a single attempt. run sends
 * the frame from getSequence and reports 0x1B when deviceReceive has seen a 0xE5 reply, or 9999
 * from its finally block otherwise.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.SMSDataMSL;

import java.util.ArrayList;

public class MSLSMSWriter extends MSLBasicWriter
{
    ArrayList<SMSDataMSL> smsDataList = new ArrayList<SMSDataMSL>();
    int position = 0;
    
    public MSLSMSWriter(MSLDevice device, ArrayList<SMSDataMSL> smsDataList)
    {
        super(device, "MSLSMSWriter_" + device.getName());
        // The list is copied, so entries added to or removed from the caller's list afterwards do
        // not change what gets sent.
        this.smsDataList = new ArrayList<SMSDataMSL>(smsDataList);
    }
    
    @Override
    public void run()
    {
        try
        {
            received = false;
            write("Send sequence. Wait...(max " + this.getEndFinder().getMaxTimeOut() / 1000 + "sec)" + "\r\n");
            device.send(this.getSequence(), this.getEndFinder());
            if ( received == true )
            {
                device.dataChanged(this, 0x1B);
                write("OK\r\n");
            }
        }
        catch (Exception e)
        {
            write("Error:" + e.getMessage() +  "\r\n" );
            e.printStackTrace();
        }
        finally
        {            
            device.getPort().setTimeOutListener(null);                    
            if ( !received )
            {
                device.dataChanged(this, 9999);
            }
        }
    }
    
    @Override
    public byte[] getSequence()
    {
        char[] writeSequence =
        {
            // write sms list
            'S', 0x00, 0x30, //
        
        };
        
        // The payload is a fixed 16 slots of 15 bytes, 240 bytes in all, whatever the list size.
        int len = 16 * 15;
        
        byte[] data = new byte[len];
        
        MSLRequest para = new MSLRequest(writeSequence, len);
        
        int pos = 0;
        // Each entry's first 15 bytes go into the next slot. With three entries, bytes 0 to 44 are
        // filled and the rest keep Java's zero initialisation.
        for (SMSDataMSL s : smsDataList)
        {
            System.arraycopy(s.toBytes(), 0, data, pos, 15);
            pos += 0x0f;
        }
        
        // The packed block is placed at offset 7 of a request sized for the full 240 bytes.
        para.setBytes(7, data);
        
        return para.getData();
    }
    
    @Override
    public void deviceReceive(byte[] data)
    {
        if (data == null || data.length <= 0 )
        {
            writeError(this, 0, "save sms failed");
            return;
        }
        
        try
        {
            if (uInt(data[0]) == 0xE5)
            {
                received = true;
                write("" + position + ". OK\r\n");
            }
            else
            {
                writeError(this, 0, "save sms failed");
            }
        }
        catch (Exception ex)
        {
            writeError(this, 0, "save sms failed");
            ex.printStackTrace();
        }
        
        device.getPort().setTimeOutListener(null);
    }
}
