/*
 * Gives Vida replies 10000 for the first byte, 2000 between bytes and 120000 overall, leaving the
 * whole-frame test to VidaPara.isComplete.
 */
package torronex.Device.Vida.Reader;

import torronex.Device.Vida.VidaPara;
import torronex.EndFinder;

/**
 * End of a Vida answer: the frame is whole by its length byte (a long data frame by its
 * checksum, or else by the data time-out).
 */
public class VidaEndFinder extends EndFinder
{
	public VidaEndFinder(Object owner)
	{
		super(owner);
		startTimeOut = 10000;
		dataTimeOut = 2000;
		maxTimeOut = 120000;
	}

	public boolean isEnd(byte[] data)
	{
		return VidaPara.isComplete(data);
	}
}
