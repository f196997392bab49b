/*
 * Passes the three time-outs unchanged to MSLEndFinder, which decides when a read is complete.
 */
package torronex.Device.EDL.Reader;

import torronex.Device.MSL.Reader.MSLEndFinder;

/**
 * Ends an EDL read on a complete long frame.
 */
public class EDLEndFinder extends MSLEndFinder
{
	public EDLEndFinder(Long startTimeOut, long maxTimeOut, long dataTimeOut)
	{
		super(startTimeOut, maxTimeOut, dataTimeOut);
	}
}
