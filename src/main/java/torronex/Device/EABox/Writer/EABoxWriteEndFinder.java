package torronex.Device.EABox.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.MSL.Writer.MSLWriteEndFinder;

/**
 * Ends an EA-Box write on the acknowledge 0xE5, on a complete long frame or on a text reply
 * that ends with a line feed (Metopa pass-through, the final update answer).
 */
public class EABoxWriteEndFinder extends MSLWriteEndFinder
{
	public EABoxWriteEndFinder(BasicWriter writer)
	{
		super(writer);
	}

	@Override
	public boolean isEnd(byte[] data)
	{
		if (data != null && data.length > 0 && data[data.length - 1] == 0x0A) return true;
		return super.isEnd(data);
	}
}
