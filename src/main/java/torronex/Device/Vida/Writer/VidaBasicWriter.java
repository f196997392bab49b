/*
 * Base for writers that send one command to a Vida device, matching the reader base but built on
 * BasicWriter and started through startWriting. Subclasses provide the bytes in getSequence and
 * set received on a reply. The constructor installs a VidaEndFinder, and when nothing was received
 * after sending, the device gets dataChanged with code 9999.
 */
package torronex.Device.Vida.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida.VidaPara;

import java.io.FileOutputStream;

public abstract class VidaBasicWriter extends BasicWriter
{
	protected VidaDevice device = null;
	protected int count = 0;
	protected VidaPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
  protected char deviceAddress = 0x00;
	public static final int READ_OK = 0xe5;

	public VidaBasicWriter(VidaDevice device, String name)
	{
		super(device, name);
		this.device = device;
		deviceAddress = device.getDeviceAddressAsChar();
		setEndFinder(new torronex.Device.Vida.Reader.VidaEndFinder(this));
	}

	public void startWriting()
	{
    try
    {
      if (!device.isLoggedIn())
      {
        device.login();
      }
      write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000) + "sec)\r\n");
      device.send(getSequence(), getEndFinder());
    }
    catch (Exception e)
    {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
    }
    finally
    {
      if (!received)
      {
        device.dataChanged(this, 9999);
      }
    }
	}

	public void onPortTimeOut()
	{
		writeError(this, 0, "timeout");
    tryCount++;
		// The first timeout reruns the writer after a one-second pause; the second stops it, since
		// tryCount is never reset.
		if(tryCount < 2)
		{
			try {sleep(1000);} catch (InterruptedException e) {}
			run();
		}
    else
    {
      stopIt();
    }
	}
	
	public abstract byte[] getSequence();

  public void writeFile(String fileName, byte[] data)
  {
    try
    {
      FileOutputStream file = new FileOutputStream(fileName);
      file.write(data);
      file.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
