/*
 * Sets the end-of-read rules for the EA-Box on top of the MSL end finder.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.Reader.MSLEndFinder;

/**
 * Ends an EA-Box read once a complete long frame (or the flash dump with its length in the
 * header) has arrived, or on a single 0xE5.
 */
public class EABoxEndFinder extends MSLEndFinder
{
	public EABoxEndFinder(Long startTimeOut, long maxTimeOut, long dataTimeOut)
	{
		super(startTimeOut, maxTimeOut, dataTimeOut);
		// Lets a lone 0xE5 acknowledge end the read.
		acceptAck = true;
	}

	/** For the long reads (events, flash dump): the start time-out is the maximum. */
	public EABoxEndFinder(BasicReader reader, long maxTimeOut, long dataTimeOut)
	{
		// maxTimeOut is passed for both the start time-out and the maximum.
		super(reader, maxTimeOut, maxTimeOut, dataTimeOut, true);
	}
}
