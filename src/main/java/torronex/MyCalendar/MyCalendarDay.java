/*
 * Ties a day number to its month; the weekday name is computed from the two each time it is asked
 * for, not stored.
 */
package torronex.MyCalendar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day of a MyCalendarMonth.
 */
public class MyCalendarDay implements Serializable {

  static final long serialVersionUID = 1L;

  MyCalendarMonth month = null;
  int day = 0;

  public MyCalendarDay(MyCalendarMonth month, int day) {
    this.month = month;
    this.day = day;
  }

  /**
   * Day of the month (1..31).
   */
  public int getDay() {
    return day;
  }

  /**
   * The German weekday name, e.g. "Montag".
   */
  public String getName() {
    Calendar c = Calendar.getInstance();
    // clear() resets all fields first, so the date is exactly midnight of that day. The month is
    // 0-based, as MyCalendarMonth keeps it.
    c.clear();
    c.set(month.getYear().getYear(), month.getMonth(), day);
    return new SimpleDateFormat("EEEE", Locale.GERMAN).format(c.getTime());
  }
}
