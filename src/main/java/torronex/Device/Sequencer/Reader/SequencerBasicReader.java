/*
 * Base class for the sequencer readers. Each subclass supplies one Modbus request through
 * getSequence and handles the reply in deviceReceive, while startReading sends the request and
 * retries. Subclasses report back through the shared dataOK and lastError flags. isEcho compares a
 * reply against the request bytes kept in seq, so a request must have been sent before a reply is
 * checked.
 */
package torronex.Device.Sequencer.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.Reader.MSL3EndFinder;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class SequencerBasicReader  extends BasicReader
{

    protected SequencerDevice device=null;
    protected ModbusPara para=null;  
    protected int length=0;
    protected char deviceAddress=0;
    public static final int READ_OK=0xe5;

    /**
     * Holds the bytes of the most recent request, kept for the echo comparison.
     */
    byte[] seq=null;

    protected boolean dataOK=false;
    protected int lastError=0;
    boolean wasEcho=false;
    public SequencerBasicReader(SequencerDevice device,String name)
    {
        super(device,name);
        this.device=device;
        this.deviceAddress=(char)device.getDeviceAddress();
        // getEndFinder creates the MSL3EndFinder on first use from the device's Modbus TCP flag
        // and timeouts, and later calls return the same instance.
        setEndFinder(this.getEndFinder());
        setTryCount(3);
    }

    public EndFinder getEndFinder()
    {
        if(endFinder==null)
            endFinder=new MSL3EndFinder(this, device.isModbusTCP(), device.getStartTimeOut(), device.getDataTimeOut(), device.getMaxTimeOut());
        return endFinder;
    }

    public void startReading()
    {
        try
        {
            // count is compared before it is incremented, so with the try count of 3 the request
            // is sent up to five times: count values 0 to 3 each allow one more send.
            int count=0;
            do
            {
                received=false;
                ModbusRequest request=getSequence();
                seq=request.getData();
                // The timeout is divided by 1000 and shown in whole seconds, so 5000 prints as 5.
                write("Send sequence ["+request.getStartingAddress()+"/"+request.getQuantity()+"]. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000L) + "sec)\r\n");
                try
                {
                    device.send(seq, getEndFinder());
                }
                catch(TimeOutException t)
                {
                    t.printStackTrace();
                    if(active)
                        writeError(this, 0,"Error:"+t.getMessage()+"\r\n");
                }
                int x = 0;
                // After sending, waits up to 10 x 50 ms = 500 ms for deviceReceive to set dataOK,
                // and if it is still unset and active, another 1000 ms before retrying.
                while (x++ < 10 && !dataOK && active)
                {
                    sleep(50L);
                }
                if(!dataOK && active)
                    sleep(1000L);
            }
            while (!dataOK && (count++) <= getTryCount() && lastError == 0&&active);

        }
        catch(Exception e)
        {
            write("Error:"+e.getMessage()+"\r\n");
            e.printStackTrace();
        }
        finally
        {
            // Code 9999 tells the device that no valid data arrived.
            if (!dataOK)
                device.dataChanged(this, 9999);
            else
                write("OK\r\n");
        }
    }



    public void writeFile(String fileName, byte[] d)
    {
        try
        {
            FileOutputStream file = new FileOutputStream(fileName);
            file.write(d);
            file.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public abstract ModbusRequest getSequence();

    
    
    /**
     * True only if both arrays exist, have equal length and match byte for byte.
     */
    public boolean isEcho(byte[] response)
    {
        boolean ret = true;
        if (response != null && seq != null)
        {

            if (response.length == seq.length)
            {
                for (int i = 0; i < response.length; i++)
                {
                    if (response[i] != seq[i])
                    {
                        ret = false;
                        break;
                    }
                }
            }
            else
                ret = false;
        }
        else
            ret = false;
        setWasEcho(ret);
        return ret;
    }

    

    public boolean isWasEcho()
    {
        return wasEcho;
    }

    public void setWasEcho(boolean wasEcho)
    {
        this.wasEcho = wasEcho;
    }
}
