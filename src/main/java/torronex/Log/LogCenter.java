/*
 * Process-wide log store reached through getDefault, which creates the single instance on first
 * use. The add overloads wrap their arguments in a LogData and append it under the object's lock,
 * trimming from the front so that at most MAX_SIZE entries remain. The filtered list methods copy
 * the matching entries into a new list.
 */
package torronex.Log;

import torronex.Port;

import java.util.ArrayList;

/**
 * The program's in-memory log of port traffic and job texts (LogData types: 1 TCP, 2 job,
 * 3 XML, 4 serial); the log service and the log window read it. The oldest entries are dropped
 * beyond MAX_SIZE.
 */
public class LogCenter {

  public static final int MAX_SIZE = 10000;

  static LogCenter logCenter = null;
  ArrayList<LogData> list = new ArrayList<LogData>();

  public static synchronized LogCenter getDefault() {
    if (logCenter == null) {
      logCenter = new LogCenter();
    }
    return logCenter;
  }

  public void add(int type, Port port, String text) {
    add(new LogData(type, port, text));
  }

  public void add(int type, Port port, String description, byte[] data) {
    // A null byte array is stored as an empty one, so entries added through this path never carry
    // null data.
    add(new LogData(type, port, description, data == null ? new byte[0] : data));
  }

  public void add(int type, Port port, String description, String text) {
    add(new LogData(type, port, description, text));
  }

  private synchronized void add(LogData d) {
    list.add(d);
    // A loop rather than a single removal keeps the cap in place. At the cap each add drops
    // exactly one entry, and removing index 0 shifts every remaining element.
    while (list.size() > MAX_SIZE) {
      list.remove(0);
    }
  }

  /**
   * The log itself (the log service clears it after handing it out).
   */
  public ArrayList<LogData> list() {
    // Returns the stored list itself rather than a filtered copy, without taking the lock; changes
    // made through it change the log.
    return list;
  }

  /**
   * The entries of one type; ALL_DATA (0) or a number that is no type gives all entries.
   */
  public synchronized ArrayList<LogData> list(int type) {
    return list(type, null, 0, Long.MAX_VALUE);
  }

  /**
   * The entries of one type (see list(int)) and port (null, "" or "-" for any port) from
   * "from" to "till" (milliseconds, both included).
   */
  public synchronized ArrayList<LogData> list(int type, String portName, long from, long till) {
    // Types outside TCP_DATA..SERIAL_DATA, including ALL_DATA and -1, count as all types. The text
    // "null" also counts as any port, alongside the cases already listed.
    boolean allTypes = type < LogData.TCP_DATA || type > LogData.SERIAL_DATA;
    boolean allPorts = portName == null || portName.length() == 0 || portName.equals("-")
        || portName.equalsIgnoreCase("null");
    ArrayList<LogData> ret = new ArrayList<LogData>();
    for (LogData d : list) {
      if ((allTypes || d.getType() == type)
          && (allPorts || d.getPortName().equalsIgnoreCase(portName))
          && d.getTime() >= from && d.getTime() <= till) {
        ret.add(d);
      }
    }
    return ret;
  }
}
