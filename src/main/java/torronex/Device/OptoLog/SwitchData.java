/*
 * Decodes one day's switch statistics from an OptoLog reply into a midnight timestamp and eight
 * SwitchState entries, one per load in load order. The reply's bytes are read through para.
 */
package torronex.Device.OptoLog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The switch statistics of one day (reply to command ')'): from byte 7 day, month, century,
 * year, then for loads 1-8 the count and the time (two bytes each, high byte first; 0xFFFF = not
 * switched, -1).
 */
public class SwitchData
{
	long time = 0;
	ArrayList<SwitchState> switchStates = new ArrayList<SwitchState>();

	public SwitchData(OptoLogPara para)
	{
		Calendar c = Calendar.getInstance();
		// clear() zeroes hour, minute, second and milliseconds, so the time is the start of that
		// day in the default time zone.
		c.clear();
		// The full year is the century byte times 100 plus the year byte. The month byte counts
		// from 1 but Calendar's month counts from 0, hence the minus one.
		c.set(para.getByteAsChar(9) * 100 + para.getByteAsChar(10), para.getByteAsChar(8) - 1,
				para.getByteAsChar(7));
		time = c.getTimeInMillis();
		for (int i = 0; i < 8; i++) {
			int count = para.getShort(11 + i * 4);
			int t = para.getShort(13 + i * 4);
			// Each load takes four bytes from byte 11: the count at 11+4i and the time at 13+4i.
			// For example, load 3 (i=2) reads bytes 19 and 21. 0xFFFF becomes -1 in both.
			switchStates.add(new SwitchState(count == 0xFFFF ? -1 : count, t == 0xFFFF ? -1 : t));
		}
	}

	public long getTime()
	{
		return time;
	}

	public ArrayList<SwitchState> switchStates()
	{
		return switchStates;
	}
}
