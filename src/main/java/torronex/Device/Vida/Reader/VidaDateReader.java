/*
 * Asks a Vida device for its time with request 7 and hands a reply that passes isOK to
 * device.initTime, marking it received. A null reply, one of four bytes or fewer, a failed check
 * or an exception while parsing is reported as an error and stops the reader.
 */
package torronex.Device.Vida.Reader;

import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida.VidaPara;
import torronex.Tools.TimeOutListener;

public class VidaDateReader extends VidaBasicReader implements TimeOutListener
{
	public VidaDateReader(VidaDevice device)
	{
		super(device, "VidaReader_" + device.getName());
	}

	public byte[] getSequence()
	{
		VidaPara p = null;
		try
		{
			p = new VidaPara(device);
			p.setID(7);
			p.setRequestCode(7);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return p.getData();
	}

  public void deviceReceive(byte[] data)
	{
		// Detaches this reader from the port's timeout callback before the reply is handled.
		device.getPort().setTimeOutListener(null);
    if (data != null && data.length > 4)
    {
      try
      {
        VidaPara para = new VidaPara(device, data);
        if (para.isOK())
        {
          device.initTime(para);
          received = true;
          write("OK");
        }
        else
        {
          writeError(this, 0, "CheckSum failed");
          stopIt();
        }
      }
      catch (Exception ex)
      {
        writeError(this, 0, "init failed");
        ex.printStackTrace();
        stopIt();
      }
    }
    else
    {
      writeError(this, 0, "CheckSum failed");
      stopIt();
    }
	}  
}
