/*
 * Builds an EA-Box request. The inherited MSL frame is shifted by one byte behind a leading 0x01,
 * and getData fills in the checksum just before sending.
 */
package torronex.Device.EABox;

import torronex.Device.MSL.MSLRequest;

/**
 * Request to an EA-Box: a leading 0x01 and the long frame of the MSL family,
 * 01 68 L L 68 'S' addr cmd data... CS 16 (as EABoxUpdateWriter builds it by hand). The set
 * methods take absolute positions, the first data byte after a 3-byte seq being byte 8; CS is
 * the sum of bytes 5..n-3.
 */
public class EABoxRequest extends MSLRequest
{
	public EABoxRequest(char[] seq)
	{
		this(seq, 0);
	}

	public EABoxRequest(char[] seq, int length)
	{
		super(seq, length);
		// One byte longer, so every inherited position moves up by one.
		byte[] b = new byte[frame.length + 1];
		b[0] = 0x01;
		System.arraycopy(frame, 0, b, 1, frame.length);
		frame = b;
	}

	@Override
	public byte[] getData()
	{
		int sum = 0;
		// The loop starts at byte 5, after the 0x01 and 68 L L 68. Only the low byte of the sum is
		// kept: a sum of 0x1A3 gives 0xA3 in the second-to-last byte.
		for (int i = 5; i < frame.length - 2; i++) sum += frame[i] & 0xFF;
		frame[frame.length - 2] = (byte) sum;
		return frame;
	}
}
