/*
 * Reads gateway settings from the device with the same request and reply steps as the date reader,
 * but with ID 18 and request code 24. A reply that passes isOK goes to device.initGateWay and sets
 * received.
 */
package torronex.Device.Vida84.Reader;

import torronex.Device.Vida84.Vida84Device;
import torronex.Device.Vida84.Vida84Para;
import torronex.Tools.TimeOutListener;

public class Vida84GatewayReader extends Vida84BasicReader implements
		TimeOutListener
{

	public Vida84GatewayReader(Vida84Device device)
	{
		super(device, "Vida84GatewayReader_" + device.getName());
	}

	/**
	 * @see torronex.Device.Vida84.Reader.Vida84BasicReader#getSequence()
	 */
	public byte[] getSequence()
	{
		Vida84Para para = null;
		try
		{
			para = new Vida84Para(device);
			// read gateway
			para.setID(18);
			para.setRequestCode(24);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return para.getData();
	}

	public void deviceReceive(byte[] frame)
	{
		// Removing the timeout listener first keeps a timeout from rerunning the reader after a
		// reply.
		device.getPort().setTimeOutListener(null);
		if (frame != null && frame.length > 4)
		{
			try
			{
				Vida84Para para = new Vida84Para(device, frame);
				if (para.isOK())
				{
					device.initGateWay(para);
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
			// A null reply or one of 4 bytes or fewer is treated like a failed check and stops the
			// reader.
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}
	}

}
