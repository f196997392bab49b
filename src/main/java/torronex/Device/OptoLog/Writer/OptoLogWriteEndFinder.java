/*
 * Gives OptoLog writes the MSL write end finder, bound to the given writer, with no behaviour of
 * its own.
 */
package torronex.Device.OptoLog.Writer;

import torronex.Device.MSL.Writer.MSLWriteEndFinder;

/**
 * Ends an OptoLog write on the acknowledge 0xE5 or on a complete long frame.
 */
public class OptoLogWriteEndFinder extends MSLWriteEndFinder
{
	public OptoLogWriteEndFinder(OptoLogBasicWriter writer)
	{
		super(writer);
	}
}
