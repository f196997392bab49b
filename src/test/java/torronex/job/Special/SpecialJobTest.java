/*
 * Drives SpecialJob directly with Job, a counting ISpecialJob whose error text the test sets, to
 * check toStart(), getNextStart() and the try count. The first two tests build their schedule
 * times from the current clock, so due times are relative to now; the monthly test uses fixed
 * times.
 */
package torronex.job.Special;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/**
 * The schedule SpecialJobMain runs the U1600 command job by: the daily start after the last start,
 * and the retry of a failed run.
 */
public class SpecialJobTest
{
	/**
	 * Counts execute() calls; getErrorText() returns the field, which the retry test sets so that
	 * the run counts as failed.
	 */
	static class Job implements ISpecialJob
	{
		String error = null;
		int runs = 0;

		public int getSpecialJobType() { return 1; }
		public long getJobObjectID() { return 7; }
		public void execute() { runs++; }
		public String getErrorText() { return error; }
	}

	@Test
	void dailyJobStartsOnceAfterItsTime() throws Exception
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -5);
		Job j = new Job();
		// it ran yesterday at its time, so today's start (5 minutes ago) is due
		SpecialJob job = new SpecialJob(j, 1, 0, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.getTimeInMillis() - 86400000L);
		assertTrue(job.toStart());
		// The start is recorded before execute(); after it toStart() is false, because today's
		// time has passed since that start.
		job.setLastStart(System.currentTimeMillis());
		job.execute();
		assertEquals(1, j.runs);
		assertFalse(job.toStart());
		// the next start is the same time tomorrow
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(job.getNextStart());
		assertEquals(c.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
		// Today's time was five minutes ago, so the next start is about 23 h 55 min ahead, above
		// the 23 h bound.
		assertTrue(job.getNextStart() - System.currentTimeMillis() > 23 * 3600000L);
	}

	@Test
	void failedRunIsTriedAgainAfterThePause() throws Exception
	{
		Calendar c = Calendar.getInstance();
		// Two hours ahead, so the daily time itself is not due and only the retry can make
		// toStart() true.
		c.add(Calendar.HOUR_OF_DAY, 2);
		Job j = new Job();
		j.error = "U1600CommandJobError: Failed open port";
		SpecialJob job = new SpecialJob(j, 1, 0, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);
		// The last start lies one second beyond RETRY_PAUSE in the past, so the pause is over when
		// toStart() is asked.
		job.setLastStart(System.currentTimeMillis() - SpecialJob.RETRY_PAUSE - 1000);
		job.execute();
		// The error text made this run one failed try.
		assertEquals(1, job.getTryCount());
		assertTrue(job.toStart());
		job.setLastStart(System.currentTimeMillis());
		// With the last start just now the pause has not passed and the daily time is two hours
		// away, so nothing is due.
		assertFalse(job.toStart());
	}

	@Test
	void monthlyJobOnDay31KeepsItsDayAfterAShortMonth() throws Exception
	{
		// it last ran on 28 February, the last day of that month
		Calendar c = Calendar.getInstance();
		// clear() zeroes seconds and milliseconds, so the expected instant can match exactly.
		c.clear();
		c.set(2026, Calendar.FEBRUARY, 28, 6, 0);
		SpecialJob job = new SpecialJob(new Job(), 3, 31, 6, 0, c.getTimeInMillis());
		c.set(2026, Calendar.MARCH, 31, 6, 0);
		// The next start is day 31 of the following month at 6:00, not the 28th that the last run
		// fell on.
		assertEquals(c.getTimeInMillis(), job.getNextStart());
	}
}
