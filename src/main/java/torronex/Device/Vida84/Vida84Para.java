/*
 * Gives Vida84 code its own frame type; both constructors pass straight to VidaPara, which does
 * all building and checking.
 */
package torronex.Device.Vida84;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Vida.VidaPara;

/**
 * The binary frame of the Vida84 (login, clock, gateway): the same frame as the Vida122.
 */
public class Vida84Para extends VidaPara
{
	public Vida84Para(BasicDevice device)
	{
		super(device);
	}

	public Vida84Para(BasicDevice device, byte[] frame)
	{
		super(device, frame);
	}
}
