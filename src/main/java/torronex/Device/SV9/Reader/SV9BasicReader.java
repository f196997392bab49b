/*
 * Sends one request sequence, built by a subclass, to an SV9 device and retries until that
 * subclass's reply handler marks the data valid. startReading gets the bytes from getSequence,
 * keeps them in seq, and sends them through device.send with an end finder built from the device's
 * timeouts. It then polls dataOK, which only a subclass's deviceReceive sets. isEcho compares a
 * reply with the stored seq, so subclasses can reject a reply that just repeats the request.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.Reader.MSL3EndFinder;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.SV9Para;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class SV9BasicReader extends BasicReader
{
    protected SV9Device device =null;
    int transNr = 0;

    protected SV9Para para = null;
    protected int length = 0;
    protected int tryCount = 0;

    protected char deviceAddress = 0;


    public static final int READ_OK     = 0xE5;

	/**
	 * Last request sent by startReading; isEcho compares replies against it.
	 */
	byte[] seq = null;
    /**
     * Set by a subclass's deviceReceive on a valid reply; it ends the retry loop in startReading
     * and decides the outcome in the finally block.
     */
    protected boolean dataOK               = false;

    boolean wasEcho = false;

    public SV9BasicReader(SV9Device device, String name)
    {
        super(device,name);
        this.device = device;

        deviceAddress = (char)device.getDeviceAddress();
        // getEndFinder also assigns the inherited endFinder field, so the finder exists from
        // construction on.
        setEndFinder(getEndFinder());
    }

    /**
     * Builds a new MSL3EndFinder on each call and stores it in endFinder, so each call in
     * startReading, even one that only prints the timeout, replaces the previous finder.
     */
    public EndFinder getEndFinder()
    {
        endFinder = new MSL3EndFinder(this,
                                     device.isModbusTCP(),
                                     device.getStartTimeOut(),device.getDataTimeOut(),
                                     device.getMaxTimeOut());

        return endFinder ;
    }
    public void startReading(){
  		try {

            int count = 0;

			do
			{
				// received is cleared before each try; the reply handler sets it on every path,
				// including failures.
				received = false;
				seq = getSequence();

        		if (getText() == null)
        			write("Send sequence. Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");
        		else
        			write("Send sequence ("+getText()+"). Wait...(max "+getEndFinder().getMaxTimeOut()/1000+"sec)\r\n");
				try {
					// When active is false nothing is sent, and the loop condition ends the tries.
					if (active)
						device.send(seq,getEndFinder());
				}
				catch (TimeOutException t)
				{
				    t.printStackTrace();
                    writeError(this,0,"Error:"+t.getMessage()+"\r\n");
				}

                // Waits up to 10 × 50 ms = 500 ms for dataOK before giving up on this try.
                for(int x=0; x<10;x++)
                {
                    if (dataOK)
                        break;
                    Thread.sleep(50);
                }
                if (!dataOK)
                {
                    // Adds a further 1 s pause before the next try.
                    Thread.sleep(1000);
                }

			}
			while ((active)&&(!dataOK)&&(count++ < 4));

        } catch (Exception e) {
            write("Error:"+e.getMessage()+"\r\n");
			e.printStackTrace();
		}
        finally
        {
            // A run without valid data is reported to the device with code 9999.
            if (!dataOK)
                device.dataChanged(this,9999);
            else
                write("OK\r\n");
        }
	}

    public void writeFile(String fileName, byte[] d){
        try
        {
            FileOutputStream file = new FileOutputStream(fileName);
            file.write(d);
            file.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    public abstract byte[] getSequence();

    /**
     * Returns true only when both arrays are non-null, have the same length and match byte for
     * byte; two empty arrays count as an echo. The result is also stored in wasEcho.
     */
    public boolean isEcho(byte[] response)
    {
        boolean ret=true;

        if ((response==null)||(seq==null))
            ret= false;
        else
        if (response.length==seq.length)
        {
            for(int i=0; i<response.length;i++)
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

        setWasEcho(ret);

        return ret;
    }

    public String getText()
    {
        // With null, startReading prints its message without the text in parentheses.
        return null;
    }

    public boolean isWasEcho() {
        return wasEcho;
    }

    public void setWasEcho(boolean wasEcho) {
        this.wasEcho = wasEcho;
    }
}
