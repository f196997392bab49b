/*
 * Sets the device clock. getSequence builds a Vida84Para with ID and request code 6 that carries
 * the current time. deviceReceive clears the timeout listener and reports OK for any reply without
 * checking its content.
 */
package torronex.Device.Vida84.Writer;

import torronex.Device.Vida84.Vida84Device;
import torronex.Device.Vida84.Vida84Para;
import torronex.Tools.TimeOutListener;

public class Vida84DateWriter extends Vida84BasicWriter implements
		TimeOutListener
{

	public Vida84DateWriter(Vida84Device device)
	{
		super(device, "Vida84Reader_" + device.getName());
	}

	public byte[] getSequence()
	{
		Vida84Para para = null;
		try
		{
			para = new Vida84Para(device);
			// write date
			para.setID(6);
			para.setRequestCode(6);
			// Whole seconds since the epoch, with the remainder dropped: 12,345 ms becomes 12 s.
			long sec = System.currentTimeMillis() / 1000;
			para.setInt(3, 4, sec);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return para.getData();
	}

	public void deviceReceive(byte[] frame)
	{
		device.getPort().setTimeOutListener(null);
		try
		{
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
