package torronex.Device.OptoLog;

/**
 * The 47-byte parameter block of one load (command '&' reads it from byte 7 of the reply, '\''
 * writes it). Layout (multi-byte values high byte first): 0 load number 1-8, 1-16 name,
 * 17-20 connect value in the unit, 21-24 connect value in impulses times the system factor,
 * 25 priority 0-99, 26-27 minimum on time, 28-29 maximum off time, 30-31 minimum off time (s),
 * 32 feedback (0 none, 1 input on, 2 input off), 33-46 reserved (kept as read).
 */
public class LoadPara
{
	public static final int LENGTH = 47;
	static final int NAME_LENGTH = 16;

	OptoLogDevice device = null;
	byte[] data = new byte[LENGTH];
	boolean valid = false;

	/** The block read from the device. */
	public LoadPara(OptoLogDevice device, byte[] data)
	{
		this.device = device;
		System.arraycopy(data, 0, this.data, 0, Math.min(LENGTH, data.length));
		valid = true;
	}

	/** Load nr of a device not read yet: no name, not valid. */
	public LoadPara(OptoLogDevice device, int loadNr)
	{
		this.device = device;
		data[0] = (byte)loadNr;
	}

	public OptoLogDevice getDevice()
	{
		return device;
	}

	public boolean isValid()
	{
		return valid;
	}

	int getInt(int pos)
	{
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8)
				| (data[pos + 3] & 0xFF);
	}

	void setInt(int pos, int value)
	{
		data[pos] = (byte)(value >> 24);
		data[pos + 1] = (byte)(value >> 16);
		data[pos + 2] = (byte)(value >> 8);
		data[pos + 3] = (byte)value;
	}

	int getShort(int pos)
	{
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	void setShort(int pos, int value)
	{
		data[pos] = (byte)(value >> 8);
		data[pos + 1] = (byte)value;
	}

	public int getLoadNr()
	{
		return data[0] & 0xFF;
	}

	/** null until the load has been read. */
	public String getName()
	{
		if (!valid) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= NAME_LENGTH && data[i] != 0; i++) {
			b.append((char)(data[i] & 0xFF));
		}
		return b.toString().trim();
	}

	public void setName(String name)
	{
		for (int i = 0; i < NAME_LENGTH; i++) {
			data[1 + i] = (byte)(name != null && i < name.length() ? name.charAt(i) : 0);
		}
	}

	public int getConnectUnitValue()
	{
		return getInt(17);
	}

	public void setConnectUnitValue(int value)
	{
		setInt(17, value);
	}

	public int getConnectValue()
	{
		return getInt(21);
	}

	public void setConnectValue(int value)
	{
		setInt(21, value);
	}

	public int getPriority()
	{
		return data[25] & 0xFF;
	}

	public void setPriority(int value)
	{
		data[25] = (byte)value;
	}

	public int getMinTurnOnTime()
	{
		return getShort(26);
	}

	public void setMinTurnOnTime(int value)
	{
		setShort(26, value);
	}

	public int getMaxTurnOffTime()
	{
		return getShort(28);
	}

	public void setMaxTurnOffTime(int value)
	{
		setShort(28, value);
	}

	public int getMinTurnOffTime()
	{
		return getShort(30);
	}

	public void setMinTurnOffTime(int value)
	{
		setShort(30, value);
	}

	public int getRecallNr()
	{
		return data[32] & 0xFF;
	}

	public void setRecallNr(int value)
	{
		data[32] = (byte)value;
	}

	/**
	 * Impulses per unit value, by the rule of OptoLogSysParaPanel.setMaxValue: 1 / 4 (1 at the
	 * 60-minute interval) / pulse ratio; 0 while the pulse ratio is not known.
	 */
	public double getFactor()
	{
		double ratio = (double)device.getSysPara().getPulseRation() / 1000.0;
		if (ratio <= 0) {
			return 0;
		}
		double leistungsFaktor = device.getInterval() == 60 ? 1 : 4;
		return 1.0 / leistungsFaktor / ratio;
	}

	/**
	 * The block to write; the connect value in impulses is taken from the unit value with the
	 * current pulse ratio, so that loads written back after a new pulse ratio are rescaled.
	 */
	public byte[] getData()
	{
		if (getFactor() > 0) {
			setConnectValue((int)(getConnectUnitValue() * getFactor() * device.getSysPara().getFactor()));
		}
		return data;
	}
}
