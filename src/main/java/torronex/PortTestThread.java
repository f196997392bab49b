/*
 * Test thread that opens one modem, holds it for two seconds, closes it, writes the outcome to a
 * log file for that modem, and then reports back to its PortTester. It registers itself as the
 * modem's error, receive and write listener before opening, so echoed traffic is logged with a
 * Write: or Read: prefix depending on whether the source is a PortWriter or an IPortReader.
 */
package torronex;

import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.TimeOutListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class PortTestThread extends Thread implements PortOwner, ReceiveListener, ErrorListener, WriteListener, TimeOutListener {
  /**
   * Counts every instance created; the number appears in timeout messages.
   */
  static int i = 0;
  Modem modem = null;
  byte[] lastData = null;
  PortTester portTest = null;
  File file = null;

  public PortTestThread(PortTester portTest, Modem modem) {
    i++;
    this.modem = modem;
    this.portTest = portTest;
  }

  public Modem getModem() {
    return modem;
  }

  public String getAnswer() {
    if (lastData != null) {
      return new String(lastData);
    }
    return null;
  }

  public String getOwnerName() {
    return "Test";
  }

  /**
   * Keeps a copy of the latest data; empty data leaves lastData null, so getAnswer then returns
   * null.
   */
  public void receive(byte[] data) {
    lastData = null;
    if (data.length > 0) {
      lastData = new byte[data.length];
      System.arraycopy(data, 0, lastData, 0, data.length);
    }
  }

  public void writeError(Object source, int code, String text) {
    Debug.println("PT writeerror:" + source + ": " + text);
  }

  public void write(Object source, String text) {
    if (source instanceof PortWriter) {
      writeLog("Write:" + text);
    }
    else if (source instanceof IPortReader) {
      writeLog("Read:" + text);
    }
  }

  public void write(String text) {
    Debug.println(text);

  }

  public void onPortTimeOut() {
    Debug.println( i + " PortTestThread onPortTimeOut");
  }

  public void run() {
    modem.setErrorListener(this);
    modem.setReceiveListener(this);
    modem.setWriteListener(this);
    try {
      modem.open(this, "000098765473");
      Thread.sleep(2000);
      modem.close(this);
      writeLog(modem.getPort().getName() + " Closed:" +
               modem.getPort().isClosed());
    }
    catch (Exception ex) {
      ex.printStackTrace();
      writeLog("ERROR:" + ex.getMessage());
    }
    // Called on every path, after an exception as well, so the tester always receives this thread
    // back.
    portTest.testThreadReady(this);
  }

  /**
   * The path ModemLog/<trimmed modem name>.txt is built once and cached; the directory is created
   * if it is missing.
   */
  public File getLogFile() {
    if (file == null) {
      File f = new File("ModemLog");
      if (!f.exists()) {
        f.mkdir();
      }
      file = new File("ModemLog" + File.separator +
                      modem.getName().trim() + ".txt");
    }
    return file;
  }

  /**
   * Opens the file in append mode for each line, ends the line with CR LF, and echoes the same
   * text to Debug; errors are printed and the line is lost.
   */
  public void writeLog(String text) {
    try {
      File file = getLogFile();
      BufferedWriter f = new BufferedWriter(new FileWriter(file, true));
      f.write(Toolbox.getTimeString(System.currentTimeMillis()) + ":" + text +
              (char) 13 + (char) 10);
      Debug.println(Toolbox.getTimeString(System.currentTimeMillis()) +
                    ":" + text);
      f.close();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

  }
}
