/*
 * Abstract base for serial, modem and TCP/IP connections: subclasses supply opening, closing,
 * sending and line settings, while this class keeps the shared echo settings, idle-time tracking,
 * a timed lock value and a running byte count. The static lookups map a name plus one of the three
 * type constants to a port: findPort only searches existing instances, and getPort searches again
 * through the same per-type sources when findPort finds nothing. All echoed text goes through
 * write to a single WriteListener, either as-is or, with data echo off, as a byte-count summary
 * built from dataLength. receiveMBusReading gathers incoming chunks and passes them on four bytes
 * at a time as hex through that same write path.
 */
package torronex;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.TimeOutListener;
import torronex.Tools.WriteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public abstract class Port
    implements Comparable, WriteListener, TimeOutListener {

  // various port types
  public static final int PORT_SERIAL = 1;
  public static final int PORT_MODEM = 2;
  public static final int PORT_TCPIP = 3;

  /**
   * The only receiver of write output; while it is null, write drops all text.
   */
  WriteListener listener = null;
  protected CloseListener closeListener = null;
  TimeOutListener timeOutListener = null;

  // timeout in milli seconds
  long timeOut = 500;

  // length of data received
  long dataLength = 0;

  /**
   * When true, write passes text through unchanged; when false, write can only send the "received
   * N bytes" summary.
   */
  boolean writeData = true;
  /**
   * Read and set through the MBus accessors further down.
   */
  boolean writeReceivedData = false;
  boolean writeDataLength = true;
  public static final int PORT_NOT_OK = -1;

  public static final int PORT_OK = 10;

  /**
   * Remaining lock time in milliseconds; 0 means free. A background thread started by getToken or
   * setLockedForTime lowers it by 200 every 200 ms until it reaches 0.
   */
  protected long tokenTime = 0;
  protected PortOwner portOwner = null;
  /**
   * 0 means no use has been recorded, and getIdleTime then reports 0.
   */
  protected long lastUseTime = 0;
  /**
   * Anzahl der übertragenen Bytes
   */
  protected long transferredBytes = 0;

  /**
   * getName
   * 
   * @return String
   */
  public abstract String getName();

  /**
   * getPortType
   * 
   * @return int
   */
  public abstract int getPortType();

  /**
   * open
   * 
   * @param owner PortOwner
   * @param lockName String
   * @return int
   */
  public abstract int open(PortOwner owner, String lockName);

  /**
   * close
   * 
   * @param owner PortOwner
   */
  public abstract void close(PortOwner owner);

  /**
   * isClosed
   * 
   * @return boolean
   */
  public abstract boolean isClosed();

  /**
   * breakReading
   */
  public abstract void breakReading();

  /**
   * setReceiveListener
   * 
   * @param receiveListener ReceiveListener
   */
  public abstract void setReceiveListener(ReceiveListener receiveListener);

  /**
   * getReceiveListener
   * 
   * @return ReceiveListener
   */
  public abstract ReceiveListener getReceiveListener();

  /**
   * onPortTimeOut
   */
  public abstract void onPortTimeOut();

  /**
   * setErrorListener
   * 
   * @param errorListener ErrorListener
   */
  public abstract void setErrorListener(ErrorListener errorListener);

  /**
   * send
   * 
   * @param data byte[]
   */
  public abstract void send(byte[] data);

  /**
   * send
   * 
   * @param text String
   */
  public abstract void send(String text);

  /**
   * send
   * 
   * @param data String
   * @param endFinder EndFinder
   */
  public abstract void send(String data, EndFinder endFinder) throws
      TimeOutException;

  public abstract void send(byte[] data, EndFinder endFinder) throws
      TimeOutException;

  public abstract void setTimeOut(long timeOut);

  /**
   * setReadBufferSize
   * 
   * @param readBufferSize int
   */
  public abstract void setReadBufferSize(int readBufferSize);

  public void setWriteData(boolean writeData) {
    this.writeData = writeData;
  }

  public boolean writeData() {
    return writeData;
  }

  public void setWriteDataLength(boolean writeDataLength) {
    this.writeDataLength = writeDataLength;
  }

  public boolean writeDataLength() {
    return writeDataLength;
  }

  /**
   * dataLength matters to write only: it must be above 0 for the summary line to appear.
   */
  public void setDataLength(long dataLength) {
    this.dataLength = dataLength;
  }

  public long getDataLength() {
    return dataLength;
  }

  /**
   * Liefert die aktuell eingestellte Zeit für den TimeOut beim Empfang eines Frames
   * @return long
   */
  public long getTimeOut() {
    return timeOut;
  }

  protected void resetLastUseTime() {
    lastUseTime = System.currentTimeMillis();
  }

  protected void initLastUseTime() {
    lastUseTime = 0;
  }

  /**
   * Milliseconds since the last resetLastUseTime, e.g. last use at 10000 and now 12500 gives 2500;
   * returns 0 after initLastUseTime.
   */
  public long getIdleTime() {
    if (lastUseTime > 0) {
      long spacing = System.currentTimeMillis() - lastUseTime;
      return spacing;
    }
    return 0;
  }

  public abstract void sendBreak(int duration);

  public abstract void changeBaud(int b);

  public abstract void changeParity(int parity);

  public abstract void reset();

  /**
   * Sucht einen Port anhand des Namens
   *
   * @param str String
   * @return Port
   */
  public static Port getPort(String str, int portType) {
    // Runs findPort first, and only when that returns null queries the per-type sources a second
    // time; any exception is caught and reported on stderr, and the result is then whatever was
    // found before it, usually null.
    Port ret = null;
    try {
      ret = findPort(str, portType);
      if (ret == null) {
        if (portType == PORT_SERIAL)
          ret = Serial.getDefault().findPortControl(str);
        else if (portType == PORT_TCPIP) {
          ret = TCPPort.findTCPPort(str);
        }
        else if (portType == PORT_MODEM) {
          // Modem names are matched case-insensitively and the first match in list order wins.
          for (Iterator x = Modem.list().iterator(); x.hasNext(); ) {
            Modem p = (Modem) x.next();
            if (p.getName().equalsIgnoreCase(str)) {
              ret = p;
              break;
            }
          }
        }
      }
    }
    catch (Exception ex) {
      System.err.println("Port:" + str + " [" + portType + "] not avaiable");
    }
    return ret;
  }

  /**
   * Sucht einen Port in der Portliste ohne einen neuen zu erzeugen
   *
   * @param str String
   * @return Port
   */
  public static Port findPort(String str, int portType) {
    // Searches existing instances only: the default Serial registry (skipped while it is null),
    // the TCP lookup or the modem list. Unknown types give null, and exceptions are printed and
    // also give null.
    Port ret = null;
    try {
      if (portType == PORT_SERIAL) {
        if (Serial.getDefault() != null) {
          ret = Serial.getDefault().findPortControl(str);
        }
      }
      else if (portType == PORT_TCPIP) {
        ret = TCPPort.findTCPPort(str);
      }
      else if (portType == PORT_MODEM) {
        for (Iterator x = Modem.list().iterator(); x.hasNext(); ) {
          Modem p = (Modem) x.next();
          if (p.getName().equalsIgnoreCase(str)) {
            ret = p;
            break;
          }
        }
      }
    }
    catch (Exception ex) {
    	 ex.printStackTrace();
    }

    return ret;
  }

  /**
   * equals
   *
   * @param obj Object
   * @return boolean
   */
  public boolean equals(Object obj) {
    // Two ports are equal exactly when compareTo returns 0, that is when their hashCode values are
    // the same.
    boolean ret = compareTo(obj) == 0;
    return ret;
  }

  /**
   * compareTo
   *
   * @param obj Object
   * @return int
   */
  public int compareTo(Object obj) {
    // A null argument gives -1; otherwise the difference of the two hash codes, e.g. 7 and 3 give
    // 4.
    int ret = -1;
    if (obj != null) {
      ret = this.hashCode() - obj.hashCode();
    }
    return ret;
  }

  public void setWriteListener(WriteListener listener) {
    this.listener = listener;
  }

  /**
   * With writeData on, the text is forwarded. With it off, the text is replaced by a summary only
   * when dataLength is positive and writeDataLength is on, e.g. dataLength 12 gives "received 12
   * bytes\r\n". In every other case nothing is sent.
   */
  public void write(Object source, String text) {
    if (listener != null) {
      if (writeData) {
        listener.write(source, text);
      }
      else if (getDataLength() > 0 && this.writeDataLength) {
        listener.write(source, "received " + getDataLength() + " bytes\r\n");
      }
    }
  }

  public void setTimeOutListener(TimeOutListener listener) {
    // Clearing the listener also sets the subclass timeout back to 500 ms.
    if (listener == null) {
      setTimeOut(500);
    }
    this.timeOutListener = listener;
  }

  /**
   * Takes the token only when tokenTime is 0. It then sets tokenTime to 2000 and starts a
   * countdown thread that subtracts 200 every 200 ms, so the token frees itself after about ten
   * steps, or 2 seconds.
   */
  private boolean getToken() {
    boolean ret = tokenTime == 0;
    if (ret) {
      tokenTime = 2000; // get Token for 2000 milliseconds
      Thread t = new Thread("PortGetTokken") {
        public void run() {
          while (tokenTime > 0) {
            tokenTime -= 200;
            try {
              sleep(200);
            }
            catch (InterruptedException ex) {
            }

          }
          tokenTime = 0;
        }
      };
      t.start();
    }
    return ret;
  }

  /**
   * Sets tokenTime unconditionally, whatever its current value, and starts a new countdown thread,
   * e.g. 1000 reaches 0 after five 200 ms steps.
   */
  public void setLockedForTime(long lockTime) {
    tokenTime = lockTime;
    Thread t = new Thread("PortSetLocked") {
      public void run() {
        while (tokenTime > 0) {
          tokenTime -= 200;
          try {
            sleep(200);
          }
          catch (InterruptedException ex) {
          }

        }
        tokenTime = 0;
      }
    };
    t.start();
  }

  public PortOwner getPortOwner() {
    return portOwner;
  }

  public void setPortOwner(PortOwner portOwner) {
    this.portOwner = portOwner;
  }

  /**
   * Collects all names from Serial.list, adds the names of TCP ports attached to devices (each
   * only once), and returns the whole list sorted.
   */
  public static ArrayList<String> portNames() {
    ArrayList<String> list = new ArrayList<String>();
    for (IPortControl c : Serial.list()) {
      list.add(c.getName());
    }

    for (BasicDevice d : BasicDevice.list()) {
      if (d.getPort()!=null && d.getPort() instanceof TCPPort) {
          if (!list.contains(d.getPort().getName())){
            list.add(d.getPort().getName());
          }
      }
    }
    Collections.sort(list);
    return list;
  }

  public CloseListener getCloseListener() {
    return closeListener;
  }

  public void setCloseListener(CloseListener closeListener) {
    this.closeListener = closeListener;
  }

  public boolean isWriteReceivedMBusData() {
    return writeReceivedData;
  }

  public void setWriteReceivedMBusData(boolean writeReceivedData) {
    this.writeReceivedData = writeReceivedData;
  }

  /**
   * Each byte becomes two uppercase hex digits followed by a space; a single-digit form such as A
   * is padded to 0A. A null array gives "".
   */
  public synchronized String getByteText(byte[] b) {
    String hexText = "";
    String htmp = "";
    if (b == null) {
      return hexText;
    }
    for (int i = 0; i < b.length; i++) {
      htmp = Integer.toHexString(BitTool.uInt(b[i])).toUpperCase().trim();
      if (htmp.length() < 2) {
        htmp = "0" + htmp;
      }
      hexText += htmp + " ";
    }
    return hexText;
  }

  /**
   * Appends spaces on the right until the text reaches size, e.g. "ab" with 4 gives "ab  "; text
   * already at least size long is returned unchanged.
   */
  public String fill(String text, int size) {
    String ret = text;
    while (ret.length() < size) {
      ret += " ";
    }
    return ret;
  }


  /**
   * State shared across calls of receiveMBusReading: the time of the last call, the bytes not yet
   * written, and a running count of 4-byte groups written.
   */
  long lastMBusTime = 0;
  byte[] writeBuffer = null;
  int countMBus = 0;
  public void receiveMBusReading(byte[] receiveBuffer) {
    // A chunk longer than 4 bytes, or a gap of more than 1000 ms since the previous call, discards
    // any bytes left over from earlier calls.
    if (receiveBuffer.length > 4 || System.currentTimeMillis() - lastMBusTime > 1000) {
      writeBuffer = null;
    }
    lastMBusTime = System.currentTimeMillis();
    if (writeBuffer == null) {
      writeBuffer = new byte[receiveBuffer.length];
      System.arraycopy(receiveBuffer, 0, writeBuffer, 0, writeBuffer.length);
    }
    else {
      byte[] by = new byte[writeBuffer.length + receiveBuffer.length];
      System.arraycopy(writeBuffer, 0, by, 0, writeBuffer.length);
      System.arraycopy(receiveBuffer, 0, by, writeBuffer.length, receiveBuffer.length);
      writeBuffer = by;
    }
    // Writes at most one 4-byte group per call and keeps the rest for later. E.g. 2 leftover bytes
    // plus a 3-byte chunk within a second make 5 bytes: the first 4 are written as one hex line
    // and 1 byte is kept. A 10-byte chunk writes 4 and keeps 6, and the next chunk drops those 6
    // if it is itself longer than 4 bytes.
    if (writeBuffer.length > 3) {
      byte[] by = new byte[4];
      System.arraycopy(writeBuffer, 0, by, 0, 4);
      write(this, getByteText(by) + "\r\n");
      Debug.p("countMBus: " + ++countMBus);
      if (writeBuffer.length == 4) {
        writeBuffer = null;
      }
      else {
        // keep the bytes after the first four
        by = new byte[writeBuffer.length - 4];
        System.arraycopy(writeBuffer, 4, by, 0, by.length);
        writeBuffer = by;
      }
    }
  }

  /**
   * Running total that receiving code increases by adding each frame's length through
   * setTransferredBytes.
   */
  public long getTransferredBytes() {
    return transferredBytes;
  }

  public void setTransferredBytes(long transferredBytes) {
    this.transferredBytes = transferredBytes;
  }
}
