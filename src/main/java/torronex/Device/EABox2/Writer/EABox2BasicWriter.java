/*
 * Shared base for the EABox2 writers. It runs the send-and-retry cycle, owns the end finder passed
 * with each send, and holds the status fields that subclasses update from deviceReceive. Each
 * attempt of startWriting takes a fresh request from getSequence, opens the port if needed, sends,
 * then polls dataOK. A CRC-checked acknowledgement ends the cycle, and an error code in lastError
 * stops further attempts.
 */
package torronex.Device.EABox2.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.Modbus.ModbusPara;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.EABox2.EABox2Device;
import torronex.EndFinder;
import torronex.PortOwner;

import java.io.FileOutputStream;

public abstract class EABox2BasicWriter extends BasicWriter implements PortOwner
{
  protected EABox2Device device = null;
  protected int count = 0;
  protected ModbusPara para = null;
  protected int length = 0;
  protected int tryCount = 0;
  protected char deviceAddress = 0;
  public static final int WRITE_OK = 229;
  protected int lastError = 0;
  /**
   * Set only by subclass reply handlers; it is reset at the start of startWriting, and both loops
   * there end once it is true.
   */
  protected boolean dataOK = false;

  /**
   * Created lazily by getEndFinder. The constructor and setMaxTimeOut both go through that method,
   * so the field is set before it is used.
   */
  EABox2WriteEndFinder EABox2WriteEndFinder = null;

  public EABox2BasicWriter(EABox2Device device, String name)
  {
    super(device, name);
    this.device = device;
    deviceAddress = device.getDeviceAddressAsChar();
    setEndFinder(getEndFinder());
  }

  public String getOwnerName()
  {
    return "EABox2BasicWriter";
  }

  public void startWriting()
  {
    // This local counter limits resends, not the count field. It is tested after each attempt, so
    // a limit of 6 allows at most seven sends.
    int count = 0;
    try
    {
      dataOK = false;
      do
      {
        received = false;

        ModbusRequest request = getSequence();

        write("Send sequence. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000 +
              "sec)\r\n");

        // A failed open is only logged; the send below is still attempted.
        if (device.getPort().isClosed())
        {
          try
          {
            device.open(this);
          }
          catch (Exception e)
          {
            write("Error Open Port:" + e.getMessage() + "\r\n");
            e.printStackTrace();
          }
        }
        device.send(request.getData(), getEndFinder());

        // Polls up to ten times at 100 ms, about one second per attempt, and stops early when
        // dataOK is set or the writer becomes inactive.
        int x = 0;
        while ( (active) && (x++ < 10) && (!dataOK))
          sleep(100);
      }
      while ( (!dataOK) && (count++ < 6) && (lastError == 0));

      if(dataOK)
        write("OK\r\n");
    }
    catch (Exception e)
    {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
    }
    finally
    {
      // A writer still active without a confirmed write reports code 9999 to the device. stopIt
      // runs on every path, including exceptions.
      if ( (active) && (!dataOK))
      {
        device.dataChanged(this, 9999);
      }
      stopIt();
    }
  }

  /**
   * Hier hat der Port angezeigt das ein Timeout aufgetreten ist
   */
  public void onPortTimeOut()
  {
    //und das Senden wird wiederholt
    writeError(this, 0, "timeout");
    // tryCount counts timeouts across calls. run is re-entered for the first five timeouts, and
    // the sixth stops the writer.
    tryCount++;
    if (tryCount < 6)
      run();
    else
    {
      stopIt();
    }

  }

  /**
   * Writes the bytes to the named file, replacing its contents. Any exception is printed, not
   * rethrown.
   */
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

  abstract public ModbusRequest getSequence();

  public EndFinder getEndFinder()
  {
    if (EABox2WriteEndFinder == null)
    {
      EABox2WriteEndFinder = new EABox2WriteEndFinder(this);
    }
    return EABox2WriteEndFinder;
  }

  public void setMaxTimeOut(long maxTimeOut)
  {
    // Guarantees the end finder exists before its field is dereferenced.
    getEndFinder();
    EABox2WriteEndFinder.setMaxTimeOut(maxTimeOut);
  }
}
