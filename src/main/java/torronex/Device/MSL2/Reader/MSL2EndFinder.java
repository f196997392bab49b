/*
 * Ends MSL2 reads and allows a lone acknowledge to end them.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.Reader.MSLEndFinder;

/**
 * Ends an MSL2 read on a complete long frame, or on the acknowledge 0xE5 that some commands give.
 * Note the order of the timeouts: start, data, max.
 */
public class MSL2EndFinder extends MSLEndFinder
{
	public MSL2EndFinder(BasicReader reader, long startTimeOut, long dataTimeOut, long maxTimeOut)
	{
		// Reorders the caller's start, data, max into the superclass's start, max, data.
		super(reader, startTimeOut, maxTimeOut, dataTimeOut, true);
	}
}
