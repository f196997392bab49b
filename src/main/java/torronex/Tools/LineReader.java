/*
 * Cursor over one string. pos marks where the next line starts; each next() scans to the next CR
 * or LF and moves pos past the line end.
 */
package torronex.Tools;

import java.nio.charset.StandardCharsets;

/**
 * Hands out the lines of a text one by one; line ends are LF, CRLF or CR. next() gives null at
 * the end.
 */
public class LineReader {

  String text = null;
  int pos = 0;

  public LineReader(String text) {
    this.text = text == null ? "" : text;
  }

  public LineReader(byte[] data) {
    // ISO-8859-1 maps each byte to exactly one char, so no byte is lost.
    this(data == null ? "" : new String(data, StandardCharsets.ISO_8859_1));
  }

  public String next() {
    if (pos >= text.length()) {
      return null;
    }
    int end = pos;
    while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
      end++;
    }
    String line = text.substring(pos, end);
    // CR followed by LF counts as one line end, and a lone CR or LF also ends a line.
    // "a\r\nb\n\nc" gives "a", "b", "" and "c". LF followed by CR counts as two line ends. A final
    // line end adds no empty line: "a\n" gives "a", then null.
    if (end < text.length() && text.charAt(end) == '\r') {
      end++;
    }
    if (end < text.length() && text.charAt(end) == '\n') {
      end++;
    }
    pos = end;
    return line;
  }
}
