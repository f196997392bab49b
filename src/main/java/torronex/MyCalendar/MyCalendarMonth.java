/*
 * Builds its day list once in the constructor, one MyCalendarDay for each day of the month, and
 * computes the German month name each time it is printed.
 */
package torronex.MyCalendar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One month (0-based, as in Calendar) of a MyCalendarYear with its days.
 */
public class MyCalendarMonth implements Serializable {

  static final long serialVersionUID = 1L;

  MyCalendarYear year = null;
  int month = 0;
  ArrayList<MyCalendarDay> dayList = new ArrayList<MyCalendarDay>();

  public MyCalendarMonth(MyCalendarYear year, int month) {
    this.year = year;
    this.month = month;
    Calendar c = Calendar.getInstance();
    // clear() removes the current time of day, so only the year, the month and day 1 are set.
    // getActualMaximum then gives the month's real length, for example 28 or 29 for month 1
    // depending on the leap year.
    c.clear();
    c.set(year.getYear(), month, 1);
    int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    for (int d = 1; d <= days; d++) {
      dayList.add(new MyCalendarDay(this, d));
    }
  }

  public MyCalendarYear getYear() {
    return year;
  }

  public int getMonth() {
    return month;
  }

  public ArrayList<MyCalendarDay> days() {
    return dayList;
  }

  /**
   * The German month name, e.g. "Januar".
   */
  @Override
  public String toString() {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year.getYear(), month, 1);
    return new SimpleDateFormat("MMMM", Locale.GERMAN).format(c.getTime());
  }
}
