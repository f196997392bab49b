/*
 * Holds a copy of one raw EA-Box record with its time and decodes single channel values and the
 * status byte on demand.
 */
package torronex.Device.EABox;

/**
 * One 15-minute record of an EA-Box: 8 channels of 2 bytes (high byte first) and a status byte;
 * status 2 marks a stored period. The flag says whether the values are already corrected
 * (nothing sets it so far).
 */
public class EABoxData
{
	public static final int STATUS_OK = 2;

	long time = 0;
	byte[] data = null;
	boolean corrected = false;

	public EABoxData(long time, byte[] d, boolean corrected)
	{
		this.time = time;
		data = new byte[d.length];
		System.arraycopy(d, 0, data, 0, d.length);
		this.corrected = corrected;
	}

	public long getTime()
	{
		return time;
	}

	public boolean isOK()
	{
		// The status is byte 16, after the eight two-byte channels; shorter records are never OK.
		return data.length >= 17 && (data[16] & 0xFF) == STATUS_OK;
	}

	public double getChannelValue(int channel)
	{
		// Unsigned 16-bit value; bytes 0x01 0x2C give 300.
		return ((data[2 * channel] & 0xFF) << 8) | (data[2 * channel + 1] & 0xFF);
	}
}
