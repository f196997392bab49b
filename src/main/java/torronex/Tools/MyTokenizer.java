/*
 * Splits the text once, in the constructor, into a list of fields. The typed getters then parse
 * one field by its index.
 */
package torronex.Tools;

import java.util.ArrayList;

/**
 * Splits a text into its fields at a delimiter (default ";"). Empty fields are kept, so each
 * field keeps its column index: "a;;c" gives "a", "" and "c".
 */
public class MyTokenizer {

  public static final String DEFAULT_DELIMITER = ";";

  ArrayList<String> values = new ArrayList<String>();

  public MyTokenizer(String text) {
    this(text, DEFAULT_DELIMITER);
  }

  public MyTokenizer(String text, String delimiter) {
    // A null text gives zero fields; an empty text gives one empty field.
    if (text == null) {
      return;
    }
    int start = 0;
    int index = 0;
    // The delimiter is matched as literal text, not as a regex, and may be longer than one
    // character: "a::b" with "::" gives "a" and "b". A trailing delimiter adds a last empty field:
    // "a;" gives "a" and "".
    while ((index = text.indexOf(delimiter, start)) >= 0) {
      values.add(text.substring(start, index));
      start = index + delimiter.length();
    }
    values.add(text.substring(start));
  }

  /**
   * The field at index, or null when there are fewer fields.
   */
  public String get(int index) {
    if (index < 0 || index >= values.size()) {
      return null;
    }
    return values.get(index);
  }

  /**
   * A missing field throws NullPointerException, and a non-number throws NumberFormatException.
   * Blanks around the number are trimmed.
   */
  public Integer getInt(int index) {
    return Integer.valueOf(get(index).trim());
  }

  public long getLong(int index) {
    return Long.parseLong(get(index).trim());
  }

  public double getDouble(int index) {
    // A decimal comma is accepted: "3,5" reads as 3.5.
    return Double.parseDouble(get(index).trim().replace(',', '.'));
  }

  public boolean getBoolean(int index) {
    String s = get(index);
    // A missing field reads as false instead of throwing.
    return s != null && Boolean.parseBoolean(s.trim());
  }

  public ArrayList<String> values() {
    // Returns the field's own list, not a copy.
    return values;
  }

  public int size() {
    return values.size();
  }
}
