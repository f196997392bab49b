/*
 * Decodes the logger configuration from a reply, lets the settings be changed, and packs them into
 * the 12-byte payload of a write. The channel count that the dump parser uses also takes in the
 * device's M-Bus slots.
 */
package torronex.Device.MSL2;

import torronex.Device.Common.MBusLog.MBusConfig;

/**
 * Logger configuration of an MSL2 (command 'Q'): for the 4 digital inputs whether they count
 * impulses and whether they are logged, for the 8 analog inputs their type and whether they are
 * logged, and the number of logged M-Bus slots.
 * Payload: impulse mask, log mask, 8 analog types, analog log mask, M-Bus count.
 */
public class MSL2Config
{
	public static final int DATA_LENGTH = 12;

	boolean[] inputImpuls = new boolean[4];
	boolean[] inputLog = new boolean[4];
	int[] analogType = new int[8];
	boolean[] analogLog = new boolean[8];
	int mBusCount = 0;
	/**
	 * This is null after the no-argument constructor, and then the channel count has no M-Bus
	 * part.
	 */
	MSL2Device device = null;

	public MSL2Config()
	{
	}

	/** The configuration of the device, whose M-Bus slots are channels too. */
	public MSL2Config(MSL2Device device)
	{
		this.device = device;
	}

	public MSL2Config(MSL2Para para)
	{
		this(para.getMSL2Device());
		// Bit i of byte 7 is the impulse flag of input i, and bit i of byte 8 is its log flag.
		// Example: 0x05 sets inputs 0 and 2.
		int impuls = para.getByteAsChar(7);
		int log = para.getByteAsChar(8);
		for(int i = 0; i < 4; i++)
		{
			inputImpuls[i] = (impuls & (1 << i)) != 0;
			inputLog[i] = (log & (1 << i)) != 0;
		}
		for(int i = 0; i < 8; i++)
		{
			// Bytes 9 to 16 hold the types of analog inputs 0 to 7, and byte 17 holds their log
			// mask.
			analogType[i] = para.getByteAsChar(9 + i);
		}
		int analog = para.getByteAsChar(17);
		for(int i = 0; i < 8; i++)
		{
			analogLog[i] = (analog & (1 << i)) != 0;
		}
		// The M-Bus count is read only when the data length reaches 15, the 3 sequence bytes plus
		// all 12 payload bytes; otherwise it stays 0.
		if(para.getDataLength() >= 3 + DATA_LENGTH) mBusCount = para.getByteAsChar(18);
	}

	/**
	 * Indices run 0-3 for the digital inputs and 0-7 for the analog inputs; others throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public boolean getInputImpuls(int index)
	{
		return inputImpuls[index];
	}

	public void setInputImpuls(int index, boolean flag)
	{
		inputImpuls[index] = flag;
	}

	public boolean getInputLog(int index)
	{
		return inputLog[index];
	}

	public void setInputLog(int index, boolean flag)
	{
		inputLog[index] = flag;
	}

	public int getAnalogType(int index)
	{
		return analogType[index];
	}

	public void setAnalogType(int index, int type)
	{
		analogType[index] = type;
	}

	public boolean getAnalogLog(int index)
	{
		return analogLog[index];
	}

	public void setAnalogLog(int index, boolean flag)
	{
		analogLog[index] = flag;
	}

	public int getMBusCount()
	{
		return mBusCount;
	}

	public void setMBusCount(int mBusCount)
	{
		this.mBusCount = mBusCount;
	}

	/** The logged digital inputs; their channels come first in a record. */
	public int getDigitalCount()
	{
		int n = 0;
		for(boolean b : inputLog) if(b) n++;
		return n;
	}

	/**
	 * The channels of a record: logged digital inputs, logged analog inputs, and the device's
	 * M-Bus slots with a baud rate (as MSL2Device.channelDesciptions counts them).
	 */
	public int getChannelCount()
	{
		int n = getDigitalCount();
		for(boolean b : analogLog) if(b) n++;
		// Example: inputs 0 and 1 logged, three analog inputs logged and one slot with a baud rate
		// give 2 + 3 + 1 = 6. The M-Bus channels come from the device's slot list.
		if(device != null) for(MBusConfig m : device.mBusConfig()) if(m != null && m.getBaud() > 0) n++;
		return n;
	}

	/** The divisor of each channel's raw value. */
	public double[] getChannelFactor()
	{
		double[] f = new double[getChannelCount()];
		// Every divisor is 1, so raw values pass unchanged.
		java.util.Arrays.fill(f, 1d);
		return f;
	}

	public byte[] getData()
	{
		byte[] b = new byte[DATA_LENGTH];
		for(int i = 0; i < 4; i++)
		{
			if(inputImpuls[i]) b[0] |= 1 << i;
			if(inputLog[i]) b[1] |= 1 << i;
		}
		for(int i = 0; i < 8; i++)
		{
			b[2 + i] = (byte)analogType[i];
			if(analogLog[i]) b[10] |= 1 << i;
		}
		// Only the low byte of the count is sent.
		b[11] = (byte)mBusCount;
		return b;
	}
}
