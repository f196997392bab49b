/*
 * Parses one semicolon-separated request line into a request type and, for GET_LOG, the filter
 * fields. The command word is matched ignoring case, and an unknown command leaves the request
 * type at 0.
 */
package torronex.Log;

import torronex.Tools.MyTokenizer;

/**
 * One request line to the log service: "TEST" (request type 99), "GET_LOG;type;port;from;till"
 * (1) or "BREAK" (2, stop the service).
 */
public class LogRequest {

  public static final int GET_LOG = 1;
  public static final int BREAK = 2;
  public static final int TEST = 99;

  int requestType = 0;
  int type = 0;
  String portName = null;
  long from = 0;
  long till = 0;

  public LogRequest(String line) {
    // A null line is parsed as if it were empty.
    MyTokenizer t = new MyTokenizer(line == null ? "" : line.trim(), ";");
    String command = t.get(0).trim().toUpperCase();
    if (command.equals("TEST")) {
      requestType = TEST;
    }
    else if (command.equals("BREAK")) {
      requestType = BREAK;
    }
    else if (command.equals("GET_LOG")) {
      requestType = GET_LOG;
      // Missing trailing fields keep their defaults: type 0, port null, from and till 0. A bad
      // number stops parsing at that field, so that field and all later ones keep their defaults
      // while earlier ones keep the values already read.
      try {
        if (t.size() > 1) {
          type = t.getInt(1);
        }
        if (t.size() > 2) {
          portName = t.get(2).trim();
        }
        if (t.size() > 3) {
          from = t.getLong(3);
        }
        if (t.size() > 4) {
          till = t.getLong(4);
        }
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
  }

  public int getRequestType() {
    return requestType;
  }

  public int getType() {
    return type;
  }

  public String getPortName() {
    return portName;
  }

  public long getFrom() {
    return from;
  }

  public long getTill() {
    return till;
  }
}
