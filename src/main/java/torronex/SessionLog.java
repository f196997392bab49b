/*
 * Process-wide list of time-stamped text lines, created on first use by getDefault; every method
 * is synchronized, so threads can add lines while another thread resets the list.
 */
package torronex;

import java.util.ArrayList;

import torronex.Tools.Toolbox;

/**
 * Trace of the current serial session (open, received frames, close) with time stamps; reset
 * when a port is opened.
 */
public class SessionLog {

  static SessionLog sessionLog = null;
  ArrayList<String> lines = new ArrayList<String>();

  public static synchronized SessionLog getDefault() {
    if (sessionLog == null) {
      sessionLog = new SessionLog();
    }
    return sessionLog;
  }

  public synchronized void reset() {
    lines.clear();
  }

  public synchronized void addWithDate(String title, String text) {
    lines.add(Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss SSS", System.currentTimeMillis()) + " "
        + title + " " + text);
  }

  public synchronized void addWithDate(String title, byte[] data) {
    StringBuilder s = new StringBuilder();
    if (data != null) {
      for (byte b : data) {
        // Each byte is masked to 0..255 and written as two hex digits plus a space; for example,
        // bytes 0x02 and 0xFF give "02 FF" after trim. Null data gives an empty text.
        s.append(String.format("%02X ", b & 0xFF));
      }
    }
    addWithDate(title, s.toString().trim());
  }
}
