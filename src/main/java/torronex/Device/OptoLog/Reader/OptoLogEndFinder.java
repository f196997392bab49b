/*
 * Builds the end finder for an OptoLog read from the MSL end finder, taking the start, maximum and
 * data time-outs from the device of the given reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.MSL.Reader.MSLEndFinder;

/**
 * Ends an OptoLog read once a complete long frame has arrived, or on a single 0xE5; with the
 * time-outs of the reader's device.
 */
public class OptoLogEndFinder extends MSLEndFinder
{
	public OptoLogEndFinder(OptoLogBasicReader reader)
	{
		super(reader, reader.getDevice().getStartTimeOut(), reader.getDevice().getMaxTimeOut(),
				reader.getDevice().getDataTimeOut(), true);
	}
}
