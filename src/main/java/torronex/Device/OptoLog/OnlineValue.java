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
		this.data = data;
	}

	public OptoLogDevice getDevice()
	{
		return device;
	}

	int getInt(int pos)
	{
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8)
				| (data[pos + 3] & 0xFF);
	}

	public int getSec()
	{
		return ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
	}

	public int getWork()
	{
		return getInt(2);
	}

	public int getCurrentValue()
	{
		return getInt(6);
	}

	public int getMax()
	{
		return getInt(10);
	}

	public int getTrend()
	{
		return getInt(14);
	}

	public int getCorrectValue()
	{
		return getInt(18);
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
