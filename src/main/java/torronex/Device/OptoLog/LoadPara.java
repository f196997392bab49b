/*
 * Wraps one load's parameter block as a fixed 47-byte array. The getters and setters read and
 * write fixed offsets in place. getData hands back the same array after rescaling the impulse
 * connect value from the unit value, using the device's current pulse ratio and interval.
 */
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
	/**
	 * Always 47 bytes, so every fixed offset exists even when fewer bytes were read.
	 */
	byte[] data = new byte[LENGTH];
	boolean valid = false;

	/** The block read from the device. */
	public LoadPara(OptoLogDevice device, byte[] data)
	{
		this.device = device;
		// At most 47 bytes are copied; a shorter reply leaves the rest zero but is still marked
		// valid.
		System.arraycopy(data, 0, this.data, 0, Math.min(LENGTH, data.length));
		valid = true;
	}

	/** Load nr of a device not read yet: no name, not valid. */
	public LoadPara(OptoLogDevice device, int loadNr)
	{
		this.device = device;
		// Every byte except the load number stays zero.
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

	public int getLoadNr()
	{
		return data[0] & 0xFF;
	}

	/** null until the load has been read. */
	public String getName()
	{
		return valid ? SysPara.getString(data, 1, NAME_LENGTH) : null;
	}

	public void setName(String name)
	{
		SysPara.setString(data, 1, NAME_LENGTH, name);
	}

	public int getConnectUnitValue()
	{
		return SysPara.getInt(data, 17);
	}

	public void setConnectUnitValue(int value)
	{
		SysPara.setInt(data, 17, value);
	}

	public int getConnectValue()
	{
		return SysPara.getInt(data, 21);
	}

	public void setConnectValue(int value)
	{
		SysPara.setInt(data, 21, value);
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
		return SysPara.getShort(data, 26);
	}

	public void setMinTurnOnTime(int value)
	{
		SysPara.setShort(data, 26, value);
	}

	public int getMaxTurnOffTime()
	{
		return SysPara.getShort(data, 28);
	}

	public void setMaxTurnOffTime(int value)
	{
		SysPara.setShort(data, 28, value);
	}

	public int getMinTurnOffTime()
	{
		return SysPara.getShort(data, 30);
	}

	public void setMinTurnOffTime(int value)
	{
		SysPara.setShort(data, 30, value);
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
		// The pulse ratio is kept in thousandths: 2000 means 2.
		double ratio = (double)device.getSysPara().getPulseRation() / 1000.0;
		if (ratio <= 0) {
			return 0;
		}
		double leistungsFaktor = device.getInterval() == 60 ? 1 : 4;
		// With ratio 2 at a 15-minute interval the factor is 1 / 4 / 2 = 0.125.
		return 1.0 / leistungsFaktor / ratio;
	}

	/**
	 * The block to write; the connect value in impulses is taken from the unit value with the
	 * current pulse ratio, so that loads written back after a new pulse ratio are rescaled.
	 */
	public byte[] getData()
	{
		// Unit value 100, factor 0.125 and system factor 10 give 125 impulses; the cast truncates
		// any fraction. At factor 0 the connect value is kept as read.
		if (getFactor() > 0) {
			setConnectValue((int)(getConnectUnitValue() * getFactor() * device.getSysPara().getFactor()));
		}
		// The internal array itself is returned, so later setter calls change what the caller
		// holds.
		return data;
	}
}
