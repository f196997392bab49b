/*
 * Gives ZEM replies 5000 for the first byte, 1000 between bytes and 10000 overall.
 */
package torronex.Device.ZEM.Reader;

import torronex.Device.Common.BitTool;
import torronex.EndFinder;

/**
 * End of a ZEM answer: 1A, the length n of its data, 0, n data bytes, the two sum bytes and the
 * closing ACK 0x06 (an answer without the ACK ends by the data time-out).
 */
public class ZEMEndFinder extends EndFinder
{
	public ZEMEndFinder(Object owner)
	{
		super(owner);
		startTimeOut = 5000;
		dataTimeOut = 1000;
		maxTimeOut = 10000;
	}

	public boolean isEnd(byte[] data)
	{
		// Example: length byte 12 needs at least 18 bytes, with 0x06 last.
		return data != null && data.length >= 3 && data.length >= 3 + BitTool.uInt(data[1]) + 3
				&& data[data.length - 1] == 0x06;
	}
}
