/*
 * Uses one byte array for both directions: a request starts as the three header bytes and grows as
 * setInt and setString write fields, and getData adds length byte and checksum to a copy. A
 * received frame is kept as it came and checked by isOK; isComplete also serves the end finders.
 */
package torronex.Device.Vida;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;

/**
 * One Vida frame: [0] ID, [1] request code (in answers: 0 = OK), [2] length of the data part
 * (0xFF: longer than 254 bytes, the frame then ends with the transfer), [3..] data part, then a
 * checksum byte (sum of all bytes before it, modulo 256). Positions of setInt/setString/getLong
 * count from the start of the frame, so the data part starts at 3.
 */
public class VidaPara
{
	public static final int HEADER = 3;
	public static final int LONG_FRAME = 0xFF;

	protected BasicDevice device = null;
	protected byte[] data = null;
	/** true for a request built here, false for a received frame */
	protected boolean request = true;

	/** a new request */
	public VidaPara(BasicDevice device)
	{
		this.device = device;
		data = new byte[HEADER];
	}

	/** a received frame */
	public VidaPara(BasicDevice device, byte[] frame)
	{
		this.device = device;
		// A null frame becomes empty, so the getters return 0 and isOK returns false.
		data = frame == null ? new byte[0] : frame;
		request = false;
	}

	public void setID(int id)
	{
		data[0] = BitTool.convertToByte(id);
	}

	public int getID()
	{
		return data.length > 0 ? BitTool.uInt(data[0]) : 0;
	}

	public void setRequestCode(int code)
	{
		data[1] = BitTool.convertToByte(code);
	}

	public int getRequestCode()
	{
		return data.length > 1 ? BitTool.uInt(data[1]) : 0;
	}

	/**
	 * Grows data with zero bytes to at least length; it never shrinks it.
	 */
	void ensure(int length)
	{
		if (data.length < length)
		{
			byte[] b = new byte[length];
			System.arraycopy(data, 0, b, 0, data.length);
			data = b;
		}
	}

	/** writes v big-endian into len bytes at pos */
	public void setInt(int pos, int len, long v)
	{
		ensure(pos + len);
		for (int i = len - 1; i >= 0; i--)
		{
			// Example: setInt(3, 2, 0x1234) puts 0x12 at 3 and 0x34 at 4; higher bytes of v are
			// dropped.
			data[pos + i] = (byte) (v & 0xFF);
			v >>= 8;
		}
	}

	/** writes the text into len bytes at pos, padded with 0 */
	public void setString(int pos, int len, String text)
	{
		ensure(pos + len);
		byte[] b = text == null ? new byte[0] : text.getBytes(torronex.Tools.Toolbox.getDefaultCharset());
		for (int i = 0; i < len; i++)
		{
			data[pos + i] = i < b.length ? b[i] : 0;
		}
	}

	/** unsigned big-endian value of len bytes at pos */
	public long getLong(int pos, int len)
	{
		long ret = 0;
		// Stops at the frame end: getLong(3, 4) on a 5-byte frame combines only bytes 3 and 4.
		for (int i = 0; i < len && pos + i < data.length; i++)
		{
			ret = (ret << 8) | BitTool.uInt(data[pos + i]);
		}
		return ret;
	}

	/**
	 * A received frame as it is; a request with its length byte and checksum.
	 */
	public byte[] getData()
	{
		if (request)
		{
			byte[] frame = new byte[data.length + 1];
			System.arraycopy(data, 0, frame, 0, data.length);
			// Example: three header bytes plus four data bytes give length byte 4 and an 8-byte
			// frame whose last byte sums bytes 0 to 6.
			int len = data.length - HEADER;
			frame[2] = (byte) (len > 254 ? LONG_FRAME : len);
			frame[frame.length - 1] = checkSum(frame, frame.length - 1);
			return frame;
		}
		return data;
	}

	public static byte checkSum(byte[] b, int end)
	{
		int sum = 0;
		for (int i = 0; i < end; i++)
		{
			sum += BitTool.uInt(b[i]);
		}
		return (byte) (sum & 0xFF);
	}

	/**
	 * True when the frame is whole (its length byte) and its checksum is right.
	 */
	public boolean isOK()
	{
		return isComplete(data) && data[data.length - 1] == checkSum(data, data.length - 1);
	}

	/**
	 * True when b holds a whole frame by its length byte; a long frame is whole when its checksum
	 * fits.
	 */
	public static boolean isComplete(byte[] b)
	{
		if (b == null || b.length < HEADER + 1)
		{
			return false;
		}
		int len = BitTool.uInt(b[2]);
		if (len == LONG_FRAME)
		{
			// A long frame has no length to wait for, so it counts as whole once past 257 bytes
			// with its last byte equal to the sum of the others.
			return b.length > HEADER + 254 && b[b.length - 1] == checkSum(b, b.length - 1);
		}
		// Example: length byte 5 means whole at exactly 9 bytes.
		return b.length == HEADER + len + 1;
	}
}
