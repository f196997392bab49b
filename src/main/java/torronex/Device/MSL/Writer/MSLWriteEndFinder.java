/*
 * Builds the end finder for writes, which also accepts a lone acknowledge.
 */
package torronex.Device.MSL.Writer;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL.Reader.MSLEndFinder;

/**
 * Ends a write on the acknowledge 0xE5 or on a complete long frame.
 */
public class MSLWriteEndFinder extends MSLEndFinder
{
	/** With the timeouts of the reader's device. */
	public MSLWriteEndFinder(BasicReader reader)
	{
		// Copies the device's timeouts once, so later changes on the device do not reach this
		// finder.
		this(reader, reader.getDevice().getStartTimeOut(), reader.getDevice().getMaxTimeOut(),
				reader.getDevice().getDataTimeOut());
	}

	public MSLWriteEndFinder(BasicReader reader, long startTimeOut, long maxTimeOut, long dataTimeOut)
	{
		super(reader, startTimeOut, maxTimeOut, dataTimeOut, true);
	}
}
