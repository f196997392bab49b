/*
 * Value object for one holiday: a name, a Date and a national flag; printing it shows only the
 * name.
 */
package torronex.MyCalendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A holiday of a year: its name, date and whether it is a national holiday.
 */
public class MyHoliDay implements Serializable {

  static final long serialVersionUID = 1L;

  String name = null;
  Date date = null;
  boolean national = false;

  public MyHoliDay(String name, Date date, boolean national) {
    this.name = name;
    this.date = date;
    this.national = national;
  }

  /**
   * Day of the year (1 = 1 January).
   */
  public int getDayInYear() {
    // Uses the default time zone, so the day number depends on where the Date is interpreted.
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    return c.get(Calendar.DAY_OF_YEAR);
  }

  @Override
  public String toString() {
    return name;
  }
}
