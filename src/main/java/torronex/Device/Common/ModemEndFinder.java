/*
 * Decides when a modem's reply to an AT command is complete, by scanning the text received so far.
 * A break of the dial, the SMS text prompt, a final result word found after the echoed command, or
 * a short numeric code ending in CR all end the read. All three time-outs are set to the modem
 * default.
 */
package torronex.Device.Common;

import torronex.EndFinder;
import torronex.Modem;

/**
 * End of a modem's answer to an AT command: the reply holds a final result code (OK, ERROR,
 * CONNECT..., NO CARRIER, BUSY, NO DIALTONE, NO ANSWER, BLACKLISTED), or it ends with the "&gt; "
 * prompt with which AT+CMGS asks for the message text, or dialling was broken off.
 */
public class ModemEndFinder extends EndFinder {

  /**
   * Matched as substrings, so "CONNECT 9600" ends the read through "CONNECT".
   */
  static final String[] RESULTS = {"OK", "ERROR", "CONNECT", "NO CARRIER", "BUSY", "NO DIALTONE",
      "NO DIAL TONE", "NO ANSWER", "BLACKLISTED", "DELAYED"};

  Modem modem = null;
  String command = null;
  boolean breakDial = false;

  public ModemEndFinder(Modem modem, String command) {
    super(modem);
    this.modem = modem;
    // A null command becomes empty, and isEnd then searches the whole reply.
    this.command = command == null ? "" : command.trim();
    setStartTimeOut(Modem.DEFAULT_TIMEOUT);
    setDataTimeOut(Modem.DEFAULT_TIMEOUT);
    setMaxTimeOut(Modem.DEFAULT_TIMEOUT);
  }

  public void setBreakDial(boolean breakDial) {
    this.breakDial = breakDial;
    if (breakDial) {
      // Also flags the inherited break, so the waiting read stops as well as isEnd.
      setIsBreaked(true);
    }
  }

  public boolean isBreakDial() {
    return breakDial;
  }

  /**
   * data is the reply so far; the end is a final result code after the echoed command.
   */
  public boolean isEnd(byte[] data) {
    if (breakDial) {
      return true;
    }
    if (data == null) {
      return false;
    }
    // Decoded with the platform's default charset.
    String received = new String(data);
    if (received.endsWith("> ")) {
      return true;
    }
    String text = received.toUpperCase();
    // Only the text after the first echo is searched, so a result word inside the echoed command
    // itself does not end the read early.
    int start = command.length() > 0 ? text.indexOf(command.toUpperCase()) : -1;
    if (start >= 0) {
      text = text.substring(start + command.length());
    }
    for (String r : RESULTS) {
      if (text.indexOf(r) >= 0) {
        return true;
      }
    }
    // numeric result codes (ATV0): a lone digit before CR
    String t = text.trim();
    // The code must be one or two characters starting with a digit, and the raw reply must end in
    // CR; "0\r" ends the read, but "0" alone does not yet.
    return t.length() > 0 && t.length() <= 2 && Character.isDigit(t.charAt(0))
        && received.endsWith("\r");
  }
}
