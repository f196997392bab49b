/*
 * Gives GSM writes fixed time-outs in milliseconds, not taken from the device.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.MSL.Writer.MSLWriteEndFinder;

/**
 * Ends a GSM write on the acknowledge 0xE5 or a complete long frame: 7 s to the first byte,
 * 0.8 s between bytes, 12 s at most.
 */
public class GSMWriteEndFinder extends MSLWriteEndFinder
{
	public GSMWriteEndFinder(GSMBasicWriter writer)
	{
		super(writer, 7000L, 12000L, 800L);
	}
}
