/*
 * Integer field whose document drops every typed or pasted character that is not a digit or an
 * allowed leading minus, and whose getInt clamps the parsed value to min..max.
 */
package torronex.Gui.Common;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Field for a whole number: only digits (and a leading minus when the range allows it) can be
 * typed; getInt keeps the value inside min..max.
 */
public class RTIntField extends MyTextField {

  private static final long serialVersionUID = 1L;
  /**
   * The limits default to the whole int range; the two-argument constructor narrows them after the
   * document is installed, and IntDocument reads min on each insert.
   */
  int min = Integer.MIN_VALUE;
  int max = Integer.MAX_VALUE;

  public RTIntField() {
    super();
    setDocument(new IntDocument());
    setHorizontalAlignment(RIGHT);
  }

  public RTIntField(int min, int max) {
    this();
    this.min = min;
    this.max = max;
  }

  /**
   * The value of the text; an empty or unreadable text gives 0 (or min when 0 is out of range),
   * a value outside the range gives the nearest limit.
   */
  public int getInt() {
    long v = 0;
    try {
      // Parsed as a long, so a number beyond int range is clamped rather than rejected; for
      // example, 99999999999 with max 100 gives 100, and a lone "-" gives 0 before clamping.
      v = Long.parseLong(getText().trim());
    }
    catch (NumberFormatException e) {
      v = 0;
    }
    if (v < min) v = min;
    if (v > max) v = max;
    return (int) v;
  }

  public void setValue(int value) {
    setText(String.valueOf(value));
  }

  class IntDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
      if (str == null) return;
      StringBuilder b = new StringBuilder();
      for (int i = 0; i < str.length(); i++) {
        char c = str.charAt(i);
        // A minus passes only when it lands at position 0 of the document and min is negative;
        // pasting "-5" into an empty field keeps it, while "5-" loses it.
        if (Character.isDigit(c) || (c == '-' && offs + i == 0 && min < 0)) b.append(c);
      }
      super.insertString(offs, b.toString(), a);
    }
  }
}
