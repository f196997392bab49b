/*
 * Base of the EABox2 readers. A subclass builds its Modbus request in getSequence and parses the
 * reply in deviceReceive, setting dataOK or lastError, while startReading sends the request, waits
 * and retries. The bytes of the last request are kept in seq so that isEcho can tell a returned
 * request from an answer.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.EABox2.EABox2Device;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class EABox2BasicReader extends BasicReader
{
	protected EABox2Device device = null;
  protected ModbusPara para = null;
  protected int length = 0;
  protected char deviceAddress = 0;
  public static final int READ_OK = 0xe5;
  byte[] seq = null;
  protected boolean dataOK = false;
  protected int lastError = 0;
  boolean wasEcho = false;

  public EABox2BasicReader(EABox2Device device, String name)
  {
    super(device, name);
    this.device = device;
    deviceAddress = (char)device.getDeviceAddress();
    setEndFinder(getEndFinder());    
    setTryCount( 2 );
  }

  public EndFinder getEndFinder()
  {
    return new EABox2EndFinder(this, device.getStartTimeOut(), device.getMaxTimeOut(), device.getDataTimeOut());
  }

  public void startReading()
  {
    try
    {
    	int count = 0;
      // Each attempt builds a fresh request and keeps its bytes for isEcho. After sending, it
      // polls dataOK up to 10 times at 50 ms each, then pauses one more second if the read is
      // still not OK.
      do
      {
        received = false;
        ModbusRequest request = getSequence();
        seq = request.getData();
        write("Send sequence [" + request.getStartingAddress() + "/" + request.getQuantity() + "]. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000L) + "sec)\r\n");
        try
        {
          device.send(seq, getEndFinder());
        } catch (TimeOutException t)
        {
          t.printStackTrace();
          if (active)
            writeError(this, 0, "Error:" + t.getMessage() + "\r\n");
        }
        int x = 0;
        while ((x++ < 10) && !dataOK && active)
          sleep(50L);
        if (!dataOK && active)
          sleep(1000L);
      } while (!dataOK && (count++) <= getTryCount() && lastError == 0 && active);
    } catch (Exception e)
    {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
    }
    finally
    {
      // A failed read is still reported through dataChanged, with 0x270f in place of a register
      // address.
      if (!dataOK)
        device.dataChanged(this, 0x270f);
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
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public abstract ModbusRequest getSequence();

  public boolean isEcho(byte[] response)
  {
    // Only a response of the same length whose every byte matches the sent request counts as an
    // echo. Null input gives false, and each result is also stored in wasEcho.
    boolean ret = true;
    if (response == null || seq == null)
      ret = false;
    else if (response.length == seq.length)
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
