/*
 * Wraps an ISpecialJob with its schedule. A caller polls toStart, then calls execute, which counts
 * failures by the job's error text and recalculates nextStart; every schedule setter also
 * recalculates it. Both the retry pause and the next start are measured from lastStart, which
 * execute does not change. The caller has to set it through setLastStart for the schedule to move
 * on.
 */
package torronex.job.Special;

import java.util.Calendar;

/**
 * Schedule of one special job. Period codes as the database jobs: 1 daily at hour:minute,
 * 2 weekly (day = Calendar.DAY_OF_WEEK), 3 monthly (day = day of month), 4 interval of hour
 * hours and minute minutes. A failed run is tried again after 10 minutes, at most 3 times.
 */
public class SpecialJob
{
	public static final int MAX_TRY = 3;
	public static final long RETRY_PAUSE = 10 * 60000L;

	ISpecialJob jobObject = null;
	int period = 1;
	int day = 0;
	int hour = 0;
	int minute = 0;
	long lastStart = 0;
	long nextStart = 0;
	int tryCount = 0;

	public SpecialJob(ISpecialJob jobObject, int period, int day, int hour, int minute, long lastStart)
	{
		this.jobObject = jobObject;
		this.period = period;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.lastStart = lastStart;
		calcNextStartTime();
	}

	/**
	 * True when the next start time has come, or a failed run is due for another try.
	 */
	public boolean toStart()
	{
		long now = System.currentTimeMillis();
		// Retries happen while tryCount is 1 or 2; after the third failure only the regular start
		// time applies.
		if (tryCount > 0 && tryCount < MAX_TRY && now - lastStart >= RETRY_PAUSE)
		{
			return true;
		}
		return now >= nextStart;
	}

	public void execute()
	{
		jobObject.execute();
		if (jobObject.getErrorText() != null)
		{
			tryCount++;
		}
		else
		{
			// A successful run clears the retry count.
			tryCount = 0;
		}
		calcNextStartTime();
	}

	public String getErrorText()
	{
		return jobObject.getErrorText();
	}

	/**
	 * The first start time after the last start (after now when the job never ran).
	 */
	public void calcNextStartTime()
	{
		long now = System.currentTimeMillis();
		// Seconds and milliseconds are cut, so start times fall on whole minutes.
		long base = lastStart > 0 ? lastStart : now;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(base);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (period == 4)
		{
			// For example, hour 1 and minute 30 give a 90 minute step, so a last start at 10:00:20
			// gives a next start at 11:30.
			int step = hour * 60 + minute;
			if (step <= 0)
			{
				// A zero or negative interval becomes one minute.
				step = 1;
			}
			if (lastStart <= 0)
			{
				// A job that never ran is due at once, at the start of the current minute.
				nextStart = c.getTimeInMillis();
				return;
			}
			c.add(Calendar.MINUTE, step);
			nextStart = c.getTimeInMillis();
			return;
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		if (period == 3)
		{
			// Clamped to the month's length: day 31 in a 30-day month gives the 30th, and day 0
			// gives the 1st.
			c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
		}
		else if (period == 2)
		{
			// Moves within the week of base, as the Calendar defines that week.
			c.set(Calendar.DAY_OF_WEEK, day);
		}
		// a job that never ran may start today; otherwise the start after the last one
		while (lastStart > 0 ? c.getTimeInMillis() <= lastStart : c.getTimeInMillis() < now - 60000L)
		{
			// For a job that never ran, a start up to one minute in the past still counts: daily
			// 06:00 with now at 06:00:40 is due at once. After a run, the loop steps forward until
			// the time lies past lastStart.
			if (period == 3)
			{
				c.add(Calendar.MONTH, 1);
				// The day is set again from day after each month step. Adding a month to the 31st
				// clamps to a shorter month, and without resetting, the later months would keep
				// that shorter day.
				c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
			}
			else if (period == 2)
			{
				c.add(Calendar.WEEK_OF_YEAR, 1);
			}
			else
			{
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		nextStart = c.getTimeInMillis();
	}

	public long getNextStart()
	{
		return nextStart;
	}

	public ISpecialJob getJobObject()
	{
		return jobObject;
	}

	public int getTryCount()
	{
		return tryCount;
	}

	public void setTryCount(int tryCount)
	{
		this.tryCount = tryCount;
	}

	public long getLastStart()
	{
		return lastStart;
	}

	public void setLastStart(long lastStart)
	{
		this.lastStart = lastStart;
	}

	public int getPeriod()
	{
		return period;
	}

	public void setPeriod(int period)
	{
		this.period = period;
		// Each setter recalculates at once, so a changed schedule applies before the next toStart
		// check.
		calcNextStartTime();
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
		calcNextStartTime();
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
		calcNextStartTime();
	}

	public int getMinute()
	{
		return minute;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
		calcNextStartTime();
	}
}
