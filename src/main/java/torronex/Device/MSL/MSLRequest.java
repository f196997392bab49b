/*
 * Builds the byte frame of one request. The constructor lays out the start bytes, the length, the
 * sequence and the end byte, the set methods fill data bytes in place, and getData writes the
 * checksum last and returns the frame array itself.
 */
package torronex.Device.MSL;

/**
 * Request to an MSL, E-Box, MSL2, EDL or GSM device: 68 L L 68 seq... data... CS 16, where seq is
 * 'S' (0x53), the device address, the command and any further bytes, followed by the given number
 * of data bytes (zero until set); L counts seq and data, CS is the sum of bytes 4..n-3.
 * The set methods take absolute positions in the frame, the first data byte after a 3-byte seq
 * being byte 7.
 */
public class MSLRequest
{
	protected byte[] frame = null;

	public MSLRequest(char[] seq)
	{
		this(seq, 0);
	}

	public MSLRequest(char[] seq, int length)
	{
		// l counts the sequence and data bytes, and six more bytes hold 68 L L 68, CS and 16.
		// Example: a 3-byte seq with 4 data bytes gives l = 7 and a 13-byte frame with CS at 11.
		int l = seq.length + length;
		frame = new byte[l + 6];
		frame[0] = 0x68;
		frame[1] = (byte)l;
		frame[2] = (byte)l;
		frame[3] = 0x68;
		for(int i = 0; i < seq.length; i++)
		{
			frame[4 + i] = (byte)seq[i];
		}
		frame[frame.length - 1] = 0x16;
	}

	public void setByte(int pos, char value)
	{
		frame[pos] = (byte)value;
	}

	public void setByte(int pos, int value)
	{
		frame[pos] = (byte)value;
	}

	public void setBytes(int pos, byte[] b)
	{
		// Copies no further than the byte before CS, so a longer array is cut.
		System.arraycopy(b, 0, frame, pos, Math.min(b.length, frame.length - 2 - pos));
	}

	/** Four bytes, high byte first. */
	public void setInt(int pos, int value)
	{
		frame[pos] = (byte)(value >> 24);
		frame[pos + 1] = (byte)(value >> 16);
		frame[pos + 2] = (byte)(value >> 8);
		frame[pos + 3] = (byte)value;
	}

	/** The text from the absolute position, cut where the data bytes end. */
	public void setStringAbs(int pos, String text)
	{
		if(text == null) return;
		for(int i = 0; i < text.length() && pos + i < frame.length - 2; i++)
		{
			frame[pos + i] = (byte)text.charAt(i);
		}
	}

	/** The text from a position counted from the first data byte 7. */
	public void setString(int pos, String text)
	{
		setStringAbs(7 + pos, text);
	}

	public byte[] getData()
	{
		int sum = 0;
		// Call this after the last set. The sum keeps only its low 8 bits: 0x53 + 0x01 + 0x52 =
		// 0xA6, and a sum of 0x1A6 also sends 0xA6.
		for(int i = 4; i < frame.length - 2; i++) sum += frame[i] & 0xFF;
		frame[frame.length - 2] = (byte)sum;
		return frame;
	}
}
