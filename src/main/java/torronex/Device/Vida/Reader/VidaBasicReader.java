/*
 * Base for readers that send one request to a Vida device; subclasses build the request in
 * getSequence and set received once they accept a reply. The constructor caches the device and its
 * address and installs a VidaEndFinder. startReading logs in when needed, announces the finder's
 * maximum wait in seconds and sends the request. If received is still false when send returns or
 * throws, the device gets dataChanged with code 9999.
 */
package torronex.Device.Vida.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida.VidaPara;
import torronex.Tools.TimeOutListener;

import java.io.FileOutputStream;

public abstract class VidaBasicReader extends BasicReader implements TimeOutListener
{
	protected VidaDevice device = null;
	protected int count = 0;
	protected VidaPara para = null;
	protected int length = 0;
	protected int tryCount = 0;
  protected char deviceAddress = 0x00;
	public static final int READ_OK = 0xe5;

	public VidaBasicReader(VidaDevice device, String name)
	{
		super(device, name);
		this.device = device;
		deviceAddress = device.getDeviceAddressAsChar();
		setEndFinder(new VidaEndFinder(this));
	}

	public void startReading()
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
		// tryCount persists across retries, so the first timeout reruns the reader after one
		// second and the second stops it.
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
