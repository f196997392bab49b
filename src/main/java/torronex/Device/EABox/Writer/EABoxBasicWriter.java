/*
 * Shared base for the EABox write commands. Subclasses supply the request bytes in getSequence and
 * judge the reply in deviceReceive. This class sends the sequence with a lazily created
 * EABoxWriteEndFinder, then registers itself as the device's reader, and retries once after a port
 * timeout. The device address is copied at construction, so a later address change does not reach
 * a writer that already exists.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.EndFinder;

import java.io.FileOutputStream;

public abstract class EABoxBasicWriter
    extends BasicWriter {

  protected EABoxDevice device = null;
  public static final long MAXWAIT = 12000;

  protected int count = 0;
  protected EABoxPara para = null;
  protected int length = 0;
  protected int tryCount = 0;
  protected char deviceAddress = 0;

  /**
   * Reply byte that subclasses compare with the first received byte to recognise an acknowledged
   * write.
   */
  public static final int WRITE_OK = 0xE5;
  private long maxWait = MAXWAIT;

  public abstract byte[] getSequence();

  public EABoxBasicWriter(EABoxDevice device, String name) {
    super(device, name);
    this.device = device;
    deviceAddress = device.getDeviceAddressAsChar();
    setEndFinder(getEndFinder());
    maxWait = MAXWAIT;
  }

  /**
   * Takes milliseconds; startWriting shows maxWait / 1000, so the default 12000 prints as 12 sec.
   */
  public void setMaxWait(int maxwait) {
    maxWait = maxwait;
  }

  public void startWriting() {
    try {
      write("Send sequence. Wait...(max " + (maxWait / 1000) + "sec)" +
            " [ID=" + id + "]\r\n");

      device.send(getSequence(), getEndFinder());
      device.setReader(this);
    }
    catch (Exception e) {
      write("Error:" + e.getMessage() + "\r\n");
      e.printStackTrace();
      return;
    }
    finally {
      // The finally block also runs after the catch's return, and after a normal send whenever no
      // reply has set received yet; in those cases the device is notified with code 9999.
      if (! (received)) {
        device.dataChanged(this, 9999);
      }
    }

  }

  public void onPortTimeOut() {
    writeError(this, 0, "timeout " + " [ID=" + id + "]");
    // The first timeout raises tryCount to 1 and calls run again; the second raises it to 2 and
    // stops, giving two attempts in all.
    tryCount++;
    if (tryCount < 2) {
      run();
    }
    else {
      stopIt();
    }
  }

  /**
   * Overwrites the named file with the given bytes; exceptions are printed and not passed on.
   */
  public void writeFile(String fileName, byte[] d) {

    try {
      FileOutputStream file = new FileOutputStream(fileName);
      file.write(d);
      file.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the end finder on first use and keeps it; the constructor calls this, so it exists
   * before any send.
   */
  public EndFinder getEndFinder() {
    if (endFinder == null) {
      endFinder = new EABoxWriteEndFinder(this);
    }
    return endFinder;
  }

}
