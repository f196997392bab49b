/*
 * Gives read-only access to the online-value block at its fixed offsets.
 */
package torronex.Device.OptoLog;

/**
 * The 34-byte online value of the current measuring period (command 40). Layout (high byte
 * first): 0-1 seconds into the period, 2-5 work so far (as power over the whole period), 6-9
 * current power, 10-13 maximum, 14-17 trend, 18-21 correction value (signed), 22 sync state,
 * 23 relay state bits, 24-33 reserved. Values in the unit of the system parameters.
 */
public class OnlineValue
{
	public static final int LENGTH = 34;

	OptoLogDevice device = null;
	byte[] data = null;

	public OnlineValue(OptoLogDevice device, byte[] data)
	{
		this.device = device;
		// The array is kept as given without a length check; getStateSync and getRelaisState index
		// it directly and throw on a block shorter than 24 bytes.
		this.data = data;
	}

	public OptoLogDevice getDevice()
	{
		return device;
	}

	public int getSec()
	{
		return SysPara.getShort(data, 0);
	}

	public int getWork()
	{
		return SysPara.getInt(data, 2);
	}

	public int getCurrentValue()
	{
		return SysPara.getInt(data, 6);
	}

	public int getMax()
	{
		return SysPara.getInt(data, 10);
	}

	public int getTrend()
	{
		return SysPara.getInt(data, 14);
	}

	public int getCorrectValue()
	{
		return SysPara.getInt(data, 18);
	}

	public int getStateSync()
	{
		return data[22] & 0xFF;
	}

	public int getRelaisState()
	{
		return data[23] & 0xFF;
	}
}
