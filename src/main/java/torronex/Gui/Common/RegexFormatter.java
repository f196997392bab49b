/*
 * Formatter whose stringToValue accepts only text that fully matches the pattern, and reports each
 * outcome to the attached IPInputField through setError.
 */
package torronex.Gui.Common;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.DefaultFormatter;

/**
 * Formatter that accepts only text matching the pattern; the IP field it serves is told whether
 * the last text was wrong.
 */
public class RegexFormatter extends DefaultFormatter {

  private static final long serialVersionUID = 1L;
  Pattern pattern = null;
  IPInputField ipInputField = null;

  public RegexFormatter(Pattern pattern) {
    super();
    this.pattern = pattern;
    // Insert mode: typed characters are added in place rather than overwriting the next one.
    setOverwriteMode(false);
  }

  public void setIpInputField(IPInputField ipInputField) {
    this.ipInputField = ipInputField;
  }

  @Override
  public Object stringToValue(String text) throws ParseException {
    // Null is matched as empty text, and matches requires the whole text to fit the pattern, not
    // just a part of it.
    Matcher m = pattern.matcher(text == null ? "" : text);
    if (m.matches()) {
      if (ipInputField != null) ipInputField.setError(false);
      return super.stringToValue(text);
    }
    if (ipInputField != null) ipInputField.setError(true);
    throw new ParseException("Pattern did not match", 0);
  }
}
