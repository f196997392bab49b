/*
 * Writes one SMS record to the device in a single attempt, without retry. run sends the frame that
 * getSequence builds from the record's bytes. deviceReceive sets received and clears the record's
 * dirty flag on a 0xE5 reply. run then reports 0x27, or 9999 from its finally block when no
 * acknowledgement arrived. Record numbers are shown one-based, so smsNr 0 appears as [1].
 */
package torronex.Device.MSL.Writer;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLRequest;
import torronex.Device.MSL.SMSData19Z;

public class MSLSMS19ZWriter extends MSLBasicWriter
{
    SMSData19Z smsData = null;
    
    public MSLSMS19ZWriter(MSLDevice device, SMSData19Z smsData)
    {
        super(device, "MSLSMS19ZWriter_" + device.getName());
        this.smsData = smsData;
    }
    
    @Override
    public void run()
    {
        try
        {
            received = false;
            write("Send sequence. Wait...(max " + this.getEndFinder().getMaxTimeOut() / 1000 + "sec)" + " [" + (smsData.getSmsNr() + 1) + "]" + "\r\n");
            device.send(this.getSequence(), this.getEndFinder());
            if (received == true)
            {
                device.dataChanged(this, 0x27);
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
        
        // Set after the try block, so active ends false whether or not the send succeeded.
        active = false;
    }
    
    @Override
    public byte[] getSequence()
    {
        char[] writeSequence =
        {
            // set sms sequence
            'S', 0x00, 0x0E, //
        };
        
        byte[] data = smsData.toBytes();
        
        // The request is sized to the record's byte length, and the record is copied in at offset
        // 7. The address byte is fixed at 0x00 rather than taken from deviceAddress.
        MSLRequest para = new MSLRequest(writeSequence, data.length);
        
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
                write((smsData.getSmsNr() + 1) + ". OK\r\n");
                // Only an acknowledged write clears the dirty flag, so after a failed write the
                // record stays dirty.
                smsData.setDirty(false);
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
