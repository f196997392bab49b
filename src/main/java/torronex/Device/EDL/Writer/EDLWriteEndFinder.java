/*
 * Uses MSLWriteEndFinder for EDL writes, passing the reader and the start, maximum and data
 * time-outs through in that order.
 */
package torronex.Device.EDL.Writer;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.Writer.MSLWriteEndFinder;

/**
 * Ends an EDL write on the acknowledge 0xE5 or a complete long frame.
 */
public class EDLWriteEndFinder extends MSLWriteEndFinder
{
	public EDLWriteEndFinder(BasicReader reader, long startTimeOut, long maxTimeOut, long dataTimeOut)
	{
		super(reader, startTimeOut, maxTimeOut, dataTimeOut);
	}
}
