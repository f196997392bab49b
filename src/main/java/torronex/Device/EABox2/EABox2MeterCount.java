/*
 * Stores eight meter counts in a long array indexed 0 to 7; any other index throws
 * ArrayIndexOutOfBoundsException in both getValue and setValue.
 */
package torronex.Device.EABox2;

/**
 * The 8 meter counts of an EA-Box 2 (32-bit, registers 260..275).
 */
public class EABox2MeterCount
{
	long[] value = new long[8];

	public long getValue(int index)
	{
		return value[index];
	}

	public void setValue(int index, long value)
	{
		this.value[index] = value;
	}
}
