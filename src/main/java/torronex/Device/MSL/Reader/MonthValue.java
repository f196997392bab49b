/*
 * Holds one month-end time in milliseconds and its counter value; toString shows both.
 */
package torronex.Device.MSL.Reader;

import torronex.Tools.Toolbox;

/**
 * One month value of an Engelmann heat meter: the date of the month end and the counter value.
 */
public class MonthValue
{
	long time = 0L;
	long value = 0L;

	public MonthValue(long time, long value)
	{
		this.time = time;
		this.value = value;
	}

	public long getTime()
	{
		return time;
	}

	public int getTimeInt()
	{
		// Whole seconds as an int, truncated: 1999 ms gives 1.
		return (int)(time / 1000L);
	}

	public long getValue()
	{
		return value;
	}

	public String toString()
	{
		return Toolbox.getTimeString(time) + " " + value;
	}
}
