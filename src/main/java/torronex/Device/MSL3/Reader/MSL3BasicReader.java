/*
 * Base for the MSL3 Modbus readers: a subclass supplies the request in getSequence and parses the
 * reply in deviceReceive, while startReading sends, waits and retries. The sides share fields:
 * startReading clears received and stores the request bytes in seq, deviceReceive checks seq for
 * echoes and sets dataOK and lastError, and the loop reads those back to decide whether to retry.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.MSL3.MSL3Device;
import torronex.EndFinder;
import torronex.TimeOutException;

public abstract class MSL3BasicReader extends BasicReader
{
    protected MSL3Device device=null;
    protected ModbusPara para=null;

    protected int length=0;

    protected char deviceAddress=0;
    public static final int READ_OK=0xE5;

    byte [] seq=null;
    protected boolean dataOK=false;

    protected int lastError=0;
    boolean wasEcho=false;
    protected long sleepDataNotOK=1000;

    public MSL3BasicReader(MSL3Device device, String name)
    {
        super(device,name);
        this.device=device;
        deviceAddress=(char)device.getDeviceAddress();
        setTryCount(2);
        this.sleepDataNotOK=1000;
    }

    @Override
    public  EndFinder getEndFinder()
    {
        // Built once and cached, so timeouts changed on the device after the first call do not
        // reach this reader.
        if(endFinder==null)
        {
            endFinder=new MSL3EndFinder(this,device.isModbusTCP(),device.getStartTimeOut(),device.getDataTimeOut(),device.getMaxTimeOut());
        }
        return endFinder;
    }

    @Override
    public void startReading()
    {
        try
        {
            int tries=0;
            do
            {
                received=false;
                ModbusRequest req=getSequence();
                // seq must be set before sending so that isEcho in deviceReceive compares the
                // reply with this request.
                seq=req.getData();

                write("Send sequence ["+req.getStartingAddress()+"/"+req.getQuantity()+"]. Wait...(max "+(getEndFinder().getMaxTimeOut()/1000)+"sec)\r\n");
                try
                {
                    device.send(seq,getEndFinder());

                }catch(TimeOutException t)
                {
                    System.err.println("Reader:"+this.getName());
                    t.printStackTrace();
                    if(active)
                    {
                        writeError(this,0,"Error:"+t.getMessage()+"\r\n");
                        if(t.getMessage()==null || t.getMessage().length()==0)
                        {
                            t.printStackTrace();
                        }
                    }

                    // A timeout of type 99 deactivates the reader, which ends the retry loop and
                    // makes deviceReceive ignore later replies.
                    if(t.getType()==99)
                    {
                        active=false;
                    }

                }



                int x=0;
                // Waits up to 10 x 50 ms for dataOK, then a further second if there is still no
                // data, before counting the attempt.
                while(x++< 10 && !dataOK && active){sleep(50);}
                if(!dataOK && active)
                {
                    sleep(1000);
                }
                if(dataOK)
                {
                    return;
                }

                // Retries stop after getTryCount attempts (2 from the constructor), as soon as a
                // Modbus error code is stored in lastError, or when the reader is inactive; with
                // no reply at all the request is sent twice.
                tries++;

            }while(tries<getTryCount() && lastError==0 && active);
        }catch(Exception e)
        {
            write("Error:"+e.getMessage()+"\r\n");
            e.printStackTrace();
        }finally
        {
            if(!dataOK)
            {
                // Without good data the device is told with change code 9999; isReady is set on
                // every outcome.
                device.dataChanged(this,9999);
            }else
            {
                write("OK\r\n");
            }

            isReady=true;
        }

    }

    public abstract ModbusRequest getSequence();

    public boolean isEcho(byte[] response)
    {
        boolean ret = false;
        // A null reply, or no request sent yet, never counts as an echo.
        if (response == null || seq == null)
        {
            ret = false;
        }
        else
        {
            if (response.length == seq.length)
            {
                ret=true;
                for (int i = 0; i < response.length; i++)
                {
                    if (response[i] != seq[i])
                    {
                        ret = false;
                        break;
                    }
                }
            }else
            {
                ret=false;
            }

        }
        // Each call records its result, so isWasEcho reflects the last reply checked.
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

    public long getSleepDataNotOK()
    {
        return sleepDataNotOK;
    }

    public void setSleepDataNotOK(long sleepDataNotOK)
    {
        this.sleepDataNotOK = sleepDataNotOK;
    }

    public boolean isDataOK()
    {
        return dataOK;
    }
}
