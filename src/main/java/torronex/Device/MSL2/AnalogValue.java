/*
 * Holds one analog reading as it was read, and gives its signed value and its unit by input type.
 */
package torronex.Device.MSL2;

/**
 * Current value of one analog input of an MSL2: info byte, input type and raw value.
 */
public class AnalogValue
{
	/** The units of the input types 0 (off), 1 (0-20 mA), 2 (0-10 V), 3 (temperature). */
	static final String[] UNITS = {"", "mA", "V", "°C"};

	int info = 0;
	int type = 0;
	int value = 0;

	public AnalogValue(int info, int type, int value)
	{
		this.info = info;
		this.type = type;
		this.value = value;
	}

	public static String getUnit(int type)
	{
		// Types outside 0-3 get an empty unit.
		return type >= 0 && type < UNITS.length ? UNITS[type] : "";
	}

	public int getInfo()
	{
		return info;
	}

	public int getType()
	{
		return type;
	}

	/** Type 3 is a signed value, the others unsigned. */
	public int getValue()
	{
		// Type 3 reads the low 16 bits as two's complement: 65526 gives -10, while type 1 keeps
		// 65526.
		return type == 3 ? (short)value : value;
	}

	public String getUnit()
	{
		return getUnit(type);
	}

	public String toString()
	{
		return getValue() + " " + getUnit();
	}
}
