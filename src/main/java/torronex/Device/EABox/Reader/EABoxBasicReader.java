/*
 * Abstract base for the box readers. Each subclass supplies the request bytes through getSequence
 * and handles the reply in deviceReceive, where it sets received when it accepts the reply.
 * startReading sends the request through the device with the reader's end finder. If no reply was
 * accepted by the end, it reports 9999 to the device.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.EndFinder;
import torronex.TimeOutException;

import java.io.FileOutputStream;

public abstract class EABoxBasicReader
    extends BasicReader
{
  protected EABoxDevice device = null;
  protected int count = 0;
  protected EABoxPara para = null;
  protected int length = 0;
  protected int tryCount = 0;
  protected char deviceAddress = 0;
  public static final int READ_OK = 229;

  public EABoxBasicReader(EABoxDevice device,
                          String name)
  {
    super(device, name);
    this.device = device;
    deviceAddress = device.getDeviceAddressAsChar();
    setEndFinder(getEndFinder());
  }

  /**
   * getEndFinder
   *
   * @return EndFinder
   */
  public EndFinder getEndFinder()
  {
    // Created once per reader from the device's start, maximum and data timeouts, and later calls
    // return the same instance. The constructor installs it through setEndFinder.
    if (endFinder == null)
    {
      endFinder = new EABoxEndFinder(
          Long.valueOf(device.getStartTimeOut()),
          device.getMaxTimeOut(), device.getDataTimeOut());
    }
    return endFinder;
  }

  /**
   * startReading
   */
  public void startReading()
  {
    int count = 0;
    boolean ok = false;
    try
    {
      // At most three sends. Only a TimeOutException leads to another try, and any other exception
      // leaves the loop at once. This local count hides the field of the same name.
      while (!ok && count++ < 3)
      {
        try
        {
          write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() /
                                             1000) + "sec) [ID=" + id + "]\r\n");
          device.send(getSequence(), getEndFinder());
          ok = true;
        }
        catch (TimeOutException t)
        {
          t.printStackTrace();
        }
      }
    }
    catch (Exception e)
    {
      write("Error:" + e.getMessage());
      e.printStackTrace();
    }
    finally
    {
      if (! (received))
      {
        // no valid answer received
        device.dataChanged(this, 9999);
      }
    }
  }

  public abstract byte[] getSequence();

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

}
