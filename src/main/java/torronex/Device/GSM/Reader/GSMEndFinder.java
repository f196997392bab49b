/*
 * Gives GSM reads fixed time-outs in milliseconds instead of the device's settings.
 */
package torronex.Device.GSM.Reader;

import torronex.Device.MSL.Reader.MSLEndFinder;

/**
 * Ends a GSM read on a complete long frame: 7 s to the first byte, 0.8 s between bytes, 12 s
 * at most.
 */
public class GSMEndFinder extends MSLEndFinder
{
	public GSMEndFinder(GSMBasicReader reader)
	{
		super(reader, 7000L, 12000L, 800L, false);
	}
}
