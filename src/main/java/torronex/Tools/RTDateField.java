/*
 * Swing text field that keeps the last good date next to its text and keeps the two in step.
 * setDate writes the formatted text, and getDate parses it back strictly.
 */
package torronex.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

/**
 * Text field for a date and time ("dd.MM.yyyy HH:mm"). getDate() gives the typed date, or the
 * last set one when the text cannot be read.
 */
public class RTDateField extends JTextField {

  private static final long serialVersionUID = 1L;
  public static final String PATTERN = "dd.MM.yyyy HH:mm";
  Date date = new Date();

  public RTDateField() {
    super();
    // Starts by showing the current time.
    setDate(date);
  }

  public void setDate(Date date) {
    this.date = date;
    setText(new SimpleDateFormat(PATTERN).format(date));
  }

  public Date getDate() {
    try {
      SimpleDateFormat f = new SimpleDateFormat(PATTERN);
      f.setLenient(false);
      // Strict parsing rejects a day 32 or a month 13. Any failed parse puts the last good date
      // back into the text and returns that date.
      date = f.parse(getText().trim());
    }
    catch (Exception e) {
      setDate(date);
    }
    return date;
  }
}
