/*
 * Adds one more rule to the MSL write end finder: a reply ending in a line feed ends the write,
 * unless the bytes so far look like the start of a long frame.
 */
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
		// A 0x0A can also be a byte inside a long frame, so a frame start such as 68 05 05 68 ...
		// 0A is left to the inherited rules.
		if (data != null && data.length > 0 && data[data.length - 1] == 0x0A && !isLongFramePart(data)) return true;
		return super.isEnd(data);
	}

	private static boolean isLongFramePart(byte[] data)
	{
		// The first byte must be 0x68, the two length bytes must be equal, and byte 3 must be 0x68
		// again. Data shorter than four bytes that passes these checks counts as a frame part: 68
		// 0A is not ended here.
		if (data[0] != 0x68) return false;
		if (data.length > 2 && data[1] != data[2]) return false;
		return data.length < 4 || data[3] == 0x68;
	}
}
