/*
 * Reads the device clock. getSequence builds a Vida84Para request with ID and request code 7.
 * deviceReceive rebuilds a Vida84Para from the reply and passes it to device.initTime only when
 * isOK holds.
 */
package torronex.Device.Vida84.Reader;

import torronex.Device.Vida84.Vida84Device;
import torronex.Device.Vida84.Vida84Para;
import torronex.Tools.TimeOutListener;

public class Vida84DateReader extends Vida84BasicReader implements
		TimeOutListener
{

	public Vida84DateReader(Vida84Device device)
	{
		super(device, "Vida84Reader_" + device.getName());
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
			// read date
			para.setID(7);
			para.setRequestCode(7);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return para.getData();
	}

	public void deviceReceive(byte[] frame)
	{
		// Dropping the timeout listener keeps a retry from starting once any reply has arrived.
		device.getPort().setTimeOutListener(null);
		if (frame != null && frame.length > 4)
		{
			try
			{
				Vida84Para para = new Vida84Para(device, frame);
				// A failed isOK check and a reply of 4 bytes or fewer both end the reader through
				// stopIt with the same message.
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
