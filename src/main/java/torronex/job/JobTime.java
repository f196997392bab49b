/*
 * Computes the next run time for scheduled jobs from the last run, a period code, and a day, hour
 * and minute. calcNext first asks getMinLastTime for the earliest acceptable last run and uses it
 * when the stored value is out of range. It then pins the day, hour and minute onto that time and
 * steps forward by the period until the result lies after the current time. main prints one such
 * calculation.
 */
package torronex.job;

import torronex.Debug;

import frontoffice.Database.Toolbox;

import java.util.Calendar;

public class JobTime {
    /**
     * Returns now minus a look-back window that depends on the period code: 3 goes back one month
     * and one day, 2 goes back eight days, and 1 or any other code goes back one day and two
     * hours.
     */
    public static long getMinLastTime(int period) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        if (period == 3) {
            c.add(Calendar.MONTH, -1);
            c.add(Calendar.DAY_OF_YEAR, -1);
        } else if (period == 2) {
            c.add(Calendar.DAY_OF_YEAR, -8);
        } else if (period == 1) {
            c.add(Calendar.DAY_OF_YEAR, -1);
            c.add(Calendar.HOUR_OF_DAY, -2);
        } else {
            c.add(Calendar.DAY_OF_YEAR, -1);
            c.add(Calendar.HOUR_OF_DAY, -2);
        }
        return c.getTimeInMillis();
    }

    public synchronized static long calcNext(long lastTime, int period, int jobDay, int jobHour, int jobMinute) {
        long minLastTime = getMinLastTime(period);
        Calendar c = Calendar.getInstance();
        // A last run older than the window, or one not in the past, is replaced, so the stepping
        // loop below starts from a bounded time.
        if (lastTime < minLastTime || lastTime >= System.currentTimeMillis()) {
            //L nicht gesetzt oder Ungültig
            lastTime = minLastTime;
        }
        Debug.println(Toolbox.getTimeString(minLastTime) + " L:" + Toolbox.getTimeString(lastTime));
        c.setTimeInMillis(lastTime);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        if (period == 3) {
            // Clamps the job day to the month's length, so a day of 31 becomes 28 in a 28-day
            // February; values below 1 become 1.
            c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(jobDay, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
        } else if (period == 2) {
            c.set(Calendar.DAY_OF_WEEK, jobDay);
        }
        c.set(Calendar.HOUR_OF_DAY, jobHour);
        c.set(Calendar.MINUTE, jobMinute);
        // Repeats until the result is strictly after now, so a slot equal to the current
        // millisecond is pushed to the next period.
        while (c.getTimeInMillis() <= System.currentTimeMillis()) {
            if (period == 3) {
                c.add(Calendar.MONTH, 1);
                // Clamping again after the month step restores the wanted day: from the 28th of
                // February with day 31, the next pass lands on the 31st of March.
                c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(jobDay, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
            } else if (period == 2) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
            } else if (period == 1) {
                c.add(Calendar.DAY_OF_YEAR, 1);
            } else {
                //Minutenjob
                c.add(Calendar.HOUR, jobHour);
                // For codes other than 1 to 3, the hour and minute act as an interval added on
                // each pass, on top of the fixed hour and minute set above.
                c.add(Calendar.MINUTE, jobMinute);
                if (jobHour == 0 && jobMinute == 0) {
                    //Alle 60s
                    //Nächste Minute
                    c.add(Calendar.MINUTE, 1);
                } else if (jobMinute == 15 || jobMinute == 5) {
                    //Auf Vielfaches von jobMinute, mindestens 60s in der Zukunft
                    if (jobMinute == 15) {
                        // For 15, the search first moves back five minutes so that it can land on
                        // an earlier quarter hour.
                        c.add(Calendar.MINUTE, -5);
                    }
                    long yieldtime = System.currentTimeMillis() + 60000;
                    // Steps minute by minute until the minute is a multiple of jobMinute and more
                    // than 60 seconds ahead; with jobMinute 5, c at 10:01 and now at 10:02:30, it
                    // stops at 10:05.
                    while (!(c.get(Calendar.MINUTE) % jobMinute == 0 && c.getTimeInMillis() > yieldtime)) {
                        c.add(Calendar.MINUTE, 1);
                    }
                }
            }
        }

        return c.getTimeInMillis();
    }

    public static void main(String[] args) {
        Debug.init();
        Calendar c = Toolbox.getCalendar(2012, 2, 12, 0, 0);
        int period = 3; //Monat
        int jobDay = 1;
        int jobHour = 1;
        int jobMinute = 0;
        Debug.println(Toolbox.getTimeString(c.getTime()) + " > " + Toolbox.getTimeString(calcNext(c.getTimeInMillis(), period, jobDay, jobHour, jobMinute)));
    }
}
