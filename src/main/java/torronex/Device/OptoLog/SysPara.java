/*
 * Keeps an OptoLog's 50-byte system parameter block in a fixed-size array and reads and writes its
 * fields at fixed offsets. Static big-endian and text helpers do the work, and other OptoLog
 * blocks reuse them. One constructor copies a block read from the device; the other builds
 * defaults for a device not yet read. Both constructors and setUnit also update the static
 * OptoLogDevice.unit, so the last non-empty unit is shared by all devices.
 */
package torronex.Device.OptoLog;

/**
 * The 50-byte system parameter block of an OptoLog (command '$' reads it from byte 7 of the reply,
 * '%' writes it). Layout (multi-byte values high byte first):
 * 0-3 pulse ratio in thousandths, 4-13 unit (text), 14-17 / 18-21 maximum 1 / 2 in the unit,
 * 22-25 / 26-29 maximum 1 / 2 in impulses times the factor, 30 factor (1 or 10), 31 trend interval
 * (s), 32 basic idle period (min), 33 end idle period (s), 34 EVU switch-on, 35 invert, 36 edge,
 * 37 take over values, 38 Soll/Ist, 39-40 / 41-42 time slot before / after the period end (s),
 * 43-49 reserved (kept as read).
 */
public class SysPara
{
	public static final int LENGTH = 50;
	static final int UNIT_LENGTH = 10;

	OptoLogDevice device = null;
	byte[] data = null;

	public SysPara(OptoLogDevice device, byte[] data)
	{
		this.device = device;
		// The copy is always LENGTH bytes. A shorter input leaves the tail zero and a longer one
		// is cut at 50, so the fixed offsets below stay in range.
		this.data = new byte[LENGTH];
		System.arraycopy(data, 0, this.data, 0, Math.min(LENGTH, data.length));
		// A unit that is empty after trimming leaves the shared unit as it was.
		String u = getUnit();
		if (u.length() > 0) {
			OptoLogDevice.unit = u;
		}
	}

	/** The block of a device not read yet: pulse ratio 0, factor 1, unit "kW". */
	public SysPara(OptoLogDevice device)
	{
		this.device = device;
		data = new byte[LENGTH];
		data[30] = 1;
		// Bytes 31 and 32 get 15 and 1, which per the layout are the trend interval and the basic
		// idle period. All other bytes stay 0.
		data[31] = 15;
		data[32] = 1;
		// The unit comes from the shared OptoLogDevice.unit, so a fresh block shows the last unit
		// seen.
		setString(data, 4, UNIT_LENGTH, OptoLogDevice.unit);
	}

	public OptoLogDevice getDevice()
	{
		return device;
	}

	public byte[] getData()
	{
		// Returns the live array, not a copy, so writing into it changes this block.
		return data;
	}

	/** Four bytes at pos, high byte first; also for the other blocks of an OptoLog. */
	public static int getInt(byte[] data, int pos)
	{
		// Masking each byte with 0xFF stops sign extension. For example, bytes 00 00 03 E8 give
		// 1000. A first byte of 0x80 or more gives a negative int.
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16) | ((data[pos + 2] & 0xFF) << 8)
				| (data[pos + 3] & 0xFF);
	}

	public static void setInt(byte[] data, int pos, int value)
	{
		// Writes the low 32 bits high byte first, the inverse of getInt.
		data[pos] = (byte)(value >> 24);
		data[pos + 1] = (byte)(value >> 16);
		data[pos + 2] = (byte)(value >> 8);
		data[pos + 3] = (byte)value;
	}

	public static int getShort(byte[] data, int pos)
	{
		// The result is unsigned, 0 to 65535. For example, bytes 01 2C give 300.
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	public static void setShort(byte[] data, int pos, int value)
	{
		// Only the low 16 bits of value are kept.
		data[pos] = (byte)(value >> 8);
		data[pos + 1] = (byte)value;
	}

	/** The text of len bytes at pos, up to the first 0 byte. */
	public static String getString(byte[] data, int pos, int len)
	{
		StringBuilder b = new StringBuilder();
		// Stops after len bytes or at the first 0 byte. Each byte becomes the char with the same
		// code (0 to 255), and trim then drops padding blanks.
		for (int i = pos; i < pos + len && data[i] != 0; i++) {
			b.append((char)(data[i] & 0xFF));
		}
		return b.toString().trim();
	}

	public static void setString(byte[] data, int pos, int len, String text)
	{
		for (int i = 0; i < len; i++) {
			// Pads with 0 up to len. A longer text is cut, null writes all zeros, and a char above
			// 255 keeps only its low byte.
			data[pos + i] = (byte)(text != null && i < text.length() ? text.charAt(i) : 0);
		}
	}

	public int getPulseRation()
	{
		return getInt(data, 0);
	}

	public void setPulseRation(int pulseRation)
	{
		setInt(data, 0, pulseRation);
	}

	public String getUnit()
	{
		return getString(data, 4, UNIT_LENGTH);
	}

	/** Also the unit the online view shows (OptoLogDevice.unit). */
	public void setUnit(String unit)
	{
		setString(data, 4, UNIT_LENGTH, unit);
		// A null or blank unit is still written, as zeros or blanks, but the shared unit is left
		// unchanged.
		if (unit != null && unit.trim().length() > 0) {
			OptoLogDevice.unit = unit.trim();
		}
	}

	public int getMaxUnitValue1()
	{
		return getInt(data, 14);
	}

	public void setMaxUnitValue1(int value)
	{
		setInt(data, 14, value);
	}

	public int getMaxUnitValue2()
	{
		return getInt(data, 18);
	}

	public void setMaxUnitValue2(int value)
	{
		setInt(data, 18, value);
	}

	public int getMaxValue1()
	{
		return getInt(data, 22);
	}

	public void setMaxValue1(int value)
	{
		setInt(data, 22, value);
	}

	public int getMaxValue2()
	{
		return getInt(data, 26);
	}

	public void setMaxValue2(int value)
	{
		setInt(data, 26, value);
	}

	public int getFactor()
	{
		// Single-byte fields read unsigned, 0 to 255. The setters keep only the low 8 bits, so 300
		// stored reads back as 44.
		return data[30] & 0xFF;
	}

	public void setFactor(int factor)
	{
		data[30] = (byte)factor;
	}

	public int getTrendInterval()
	{
		return data[31] & 0xFF;
	}

	public void setTrendInterval(int value)
	{
		data[31] = (byte)value;
	}

	public int getBasicIdlePeriod()
	{
		return data[32] & 0xFF;
	}

	public void setBasicIdlePeriod(int value)
	{
		data[32] = (byte)value;
	}

	public int getEndIdlePeriod()
	{
		return data[33] & 0xFF;
	}

	public void setEndIdlePeriod(int value)
	{
		data[33] = (byte)value;
	}

	public boolean isEvuZuschalten()
	{
		// A flag reads true for any nonzero byte; the setters write 1 or 0.
		return data[34] != 0;
	}

	public void setEvuZuschalten(boolean b)
	{
		data[34] = (byte)(b ? 1 : 0);
	}

	public boolean isInvert()
	{
		return data[35] != 0;
	}

	public void setInvert(boolean b)
	{
		data[35] = (byte)(b ? 1 : 0);
	}

	public boolean isFlanke()
	{
		return data[36] != 0;
	}

	public void setFlanke(boolean b)
	{
		data[36] = (byte)(b ? 1 : 0);
	}

	public boolean isAssume()
	{
		return data[37] != 0;
	}

	public void setAssume(boolean b)
	{
		data[37] = (byte)(b ? 1 : 0);
	}

	public boolean getSollIst()
	{
		return data[38] != 0;
	}

	public void setSollIst(boolean b)
	{
		data[38] = (byte)(b ? 1 : 0);
	}

	public int getTimeslotBefore()
	{
		// The two time slots have no setter in this class. They change only through a copied block
		// or through the array that getData returns.
		return getShort(data, 39);
	}

	public int getTimeslotAfter()
	{
		return getShort(data, 41);
	}
}
