/*
 * Writes the device's telephone number list as one semicolon-terminated string in a single frame,
 * with one attempt. The list is read from the device at construction. run sends the frame and
 * reports 0x1B after a 0xE5 reply seen by deviceReceive, or 9999 from its finally block otherwise.
 * The message texts match those of the SMS list writer.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;

public class MSLTelephoneWriter extends MSLBasicWriter
{
    
    String[] telephoneList  = null;
    int position            = 0;
    
    public MSLTelephoneWriter(MSLDevice device)
    {
        super(device, "MSLTelephoneWriter_" + device.getName());
        telephoneList = device.telephone();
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
            // write telephone list
            'S', 0x00, '1', // 0x31
        };
        
        String nr = "";// numbers separated by ";"
        
        // Every number is followed by a semicolon, so {"123", "456"} becomes "123;456;" with
        // length 8. An empty list gives an empty string and a zero-length payload.
        for (String s : telephoneList)
        {
            nr += s + ";";
        }
        
        // The payload size is the string's char count, and setStringAbs writes the string from
        // offset 7.
        MSLRequest para = new MSLRequest(writeSequence, nr.length());
        
        para.setStringAbs(7, nr);
        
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
