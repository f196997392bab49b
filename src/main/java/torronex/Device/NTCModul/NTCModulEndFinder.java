/*
 * Tells the reader when an NTC module's long frame has fully arrived. The timeouts are fixed here:
 * 3 s to start, 500 ms between bytes, 10 s in total.
 */
package torronex.Device.NTCModul;

import torronex.EndFinder;

/**
 * End of an NTC module reply: a long frame "68 L L 68 ... cs 16" (with or without a leading
 * 0x01) that holds all L bytes of its user data.
 */
public class NTCModulEndFinder extends EndFinder
{
	public NTCModulEndFinder(Object owner)
	{
		super(owner);
		startTimeOut = 3000;
		dataTimeOut = 500;
		maxTimeOut = 10000;
	}

	public boolean isEnd(byte[] data)
	{
		if (data == null || data.length < 6)
		{
			return false;
		}
		// p skips one leading byte when the frame does not start at byte 0.
		int p = data[0] == 0x68 ? 0 : 1;
		if (data[p] != 0x68)
		{
			return false;
		}
		int length = data[p + 1] & 0xFF;
		// The frame is 4 header bytes, L user bytes, a checksum, then 0x16. With p 0 and L 3 it
		// needs 9 bytes, with byte 8 equal to 0x16.
		return data.length >= p + 4 + length + 2 && data[p + 4 + length + 1] == 0x16;
	}
}
