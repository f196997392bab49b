/*
 * Sets a Vida device's clock by sending request 6 with the current time in whole seconds; any
 * reply counts as success.
 */
package torronex.Device.Vida.Writer;

import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida.VidaPara;
import torronex.Tools.TimeOutListener;

public class VidaDateWriter extends VidaBasicWriter implements TimeOutListener
{
	public VidaDateWriter(VidaDevice device)
	{
		super(device, "VidaReader_" + device.getName());
	}

	public byte[] getSequence()
	{
		VidaPara p = null;
		try
		{
			p = new VidaPara(device);
			p.setID(6);
			p.setRequestCode(6);
      // Milliseconds are cut to whole seconds, e.g. 5999 ms gives 5.
      long time = System.currentTimeMillis() / 1000;
      p.setInt(3, 4, time);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return p.getData();
	}

  public void deviceReceive(byte[] data)
	{
		// The reply content is not checked; receiving anything sets received and writes OK.
		device.getPort().setTimeOutListener(null);
    {
      try
      {
          received = true;
          write("OK");
      }
      catch (Exception ex)
      {
        writeError(this, 0, "init failed");
        ex.printStackTrace();
        stopIt();
      }
    }
	}  
}
