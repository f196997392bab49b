/*
 * Keeps the text and the date field in step: setDate formats into the text, getDate parses the
 * text back, and a failed parse rewrites the text from the date that was kept.
 */
package torronex.Gui.Common.MyCalendar;

import torronex.Gui.Common.MyTextField;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Field for a date (and time). Date 0 is shown as an empty field and an empty field gives date
 * 0; a text that is no date gives the last date that was set or read.
 */
public class MyDateField extends MyTextField {

  private static final long serialVersionUID = 1L;
  DateFormat format = null;
  Date date = new Date(0);

  public MyDateField() {
    this(DateFormat.MEDIUM, false);
  }

  /**
   * @param style DateFormat style of the date (3 = SHORT, 2 = MEDIUM)
   */
  public MyDateField(int style) {
    this(style, false);
  }

  /**
   * @param style DateFormat style of the date (3 = SHORT, 2 = MEDIUM)
   * @param withTime true: the time is shown and read too
   */
  public MyDateField(int style, boolean withTime) {
    super();
    if (withTime) {
      format = DateFormat.getDateTimeInstance(style, style, Locale.GERMAN);
    }
    else {
      format = DateFormat.getDateInstance(style, Locale.GERMAN);
    }
    // Strict parsing rejects impossible dates, such as a 31st of February, instead of rolling them
    // into the next month.
    format.setLenient(false);
  }

  public Date getDate() {
    String s = getText().trim();
    if (s.length() == 0) {
      date = new Date(0);
    }
    else {
      try {
        date = format.parse(s);
      }
      catch (ParseException e) {
        // Restores the text to the last good date, so the field does not keep showing text it
        // could not read.
        setDate(date);
      }
    }
    return date;
  }

  public void setDate(Date d) {
    date = d == null ? new Date(0) : d;
    // A date exactly at time 0 is always shown as empty, and reading it back gives date 0 again.
    setText(date.getTime() == 0 ? "" : format.format(date));
  }

  public void setDate(long time) {
    setDate(new Date(time));
  }
}
