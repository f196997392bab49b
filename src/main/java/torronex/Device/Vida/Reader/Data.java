/*
 * A decoded value and its byte count, both 0 until set.
 */
package torronex.Device.Vida.Reader;

/**
 * One value of a Vida record with the number of bytes it took.
 */
public class Data
{
	public double value = 0;
	public int length = 0;

	public Data()
	{
	}
}
