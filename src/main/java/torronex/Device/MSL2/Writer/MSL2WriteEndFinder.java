/*
 * Uses the MSL write end finder unchanged, taking the timeouts from the reader's device when it is
 * built.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.Writer.MSLWriteEndFinder;

/**
 * Ends an MSL2 write on the acknowledge 0xE5 or on a complete long frame, with the timeouts of
 * the device.
 */
public class MSL2WriteEndFinder extends MSLWriteEndFinder
{
	public MSL2WriteEndFinder(BasicReader reader)
	{
		super(reader);
	}
}
