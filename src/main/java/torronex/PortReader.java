/*
 * Serial-port reader that receives purejavacomm events, gathers each data-available burst into one
 * array and hands it to its PortControl through receive. The constructor registers the reader as
 * the port's event listener and enables data, ring and carrier notifications. run only blocks on a
 * latch until stopIt releases it; all reading happens inside serialEvent. When data arrives,
 * further data notifications are switched off, and bytes are read until an EndFinder reports the
 * frame complete, the inter-byte timeout runs out, breakReading is called or the reader is
 * stopped; then notifications are switched back on and the frame is delivered. preWrite and
 * pastWrite wrap a send: they drain the input and switch data notifications off and back on.
 */
package torronex;

import torronex.Log.LogCenter;
import torronex.Tools.Toolbox;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

import purejavacomm.SerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;

public class PortReader
    extends IPortReader
    implements SerialPortEventListener {
  InputStream input = null;
  PortControl listener = null;
  boolean active = true;
  SerialPort serialPort = null;
  /**
   * Milliseconds of silence allowed between bytes before a frame counts as finished; 0 skips
   * waiting altogether.
   */
  long timeOut = 500;
  /**
   * Set by breakReading to end the current read loop; cleared at the start of each data event and
   * by reset and pastWrite.
   */
  boolean isBreaked = false;
  /**
   * In ring mode, events are processed even after a frame end, and the received text is scanned
   * for RING.
   */
  boolean isRingMode = false;
  public static int BUFFER_SIZE = 30000;
  /**
   * Size of the buffer for a single read; set back to BUFFER_SIZE after every data event, so an
   * override lasts one event.
   */
  int readBufferSize = BUFFER_SIZE;
  EndFinder endFinder = null;
  boolean useDSR = false;
  /**
   * Latest EndFinder result. While it is true, serialEvent ignores events unless ring mode is on;
   * reset and pastWrite clear it.
   */
  boolean isEnd = false;
  boolean working = false;
  /**
   * Cleared when a new EndFinder is set or on reset; set again in receive's finally block, even
   * for null data or a failing listener.
   */
  boolean receiveReady = false;
  boolean ready = false;
  /**
   * Single-count latch released by stopIt, which lets run finish and set ready.
   */
  CountDownLatch countDownLatch = null;

  public boolean isWorking() {
    return working;
  }

  public void setWorking(boolean working) {
    this.working = working;
  }

  /**
   * Any existing listener is removed first, because addEventListener throws
   * TooManyListenersException when one is already registered. Any exception here is printed and
   * the reader is kept, possibly only partly set up.
   */
  public PortReader(PortControl listener,
                    SerialPort serialPort) {
    super("PortReader");
    countDownLatch = new CountDownLatch(1);
    this.listener = listener;
    this.serialPort = serialPort;
    try {
      input = this.serialPort.getInputStream();
      this.serialPort.removeEventListener();
      this.serialPort.addEventListener(this);
      this.serialPort.setInputBufferSize(BUFFER_SIZE);

      this.serialPort.notifyOnRingIndicator(true);
      serialPort.notifyOnCarrierDetect(true);
      setPriority(Thread.MAX_PRIORITY);
      serialPort.notifyOnDataAvailable(true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public PortReader(PortControl listener,
                    SerialPort serialPort,
                    long timeOut) {
    this(listener, serialPort);
    this.timeOut = timeOut;
  }

  public void setTimeOut(long timeOut) {
    this.timeOut = timeOut;
  }

  public void setUseDSR(boolean useDSR) {
    this.useDSR = useDSR;
  }

  /**
   * A non-null finder also sets the inter-byte timeout from its data timeout; a null finder keeps
   * the current timeout.
   */
  public void setEndFinder(EndFinder finder) {
    receiveReady = false;
    if (finder != null) {
      setTimeOut(finder.getDataTimeOut());
    }
    endFinder = finder;
  }

  /**
   * The read loop sees active as false at its next check and stops; releasing the latch lets run
   * return.
   */
  public void stopIt() {
    active = false;
    countDownLatch.countDown();
  }

  public void setRingMode(boolean ringMode) {
    this.isRingMode = ringMode;
  }

  public void setReadBufferSize(int readBufferSize) {
    this.readBufferSize = readBufferSize;
  }

  public void run() {
    try {
      countDownLatch.await();
    }
    catch (InterruptedException ex) {
      ex.printStackTrace();
    }
    ready = true;

  }

  /**
   * Reads and discards all pending input, sets the timeout to 800 ms, clears the end, break and
   * receive flags, and turns data notifications back on. An IllegalStateException from that last
   * step is ignored.
   */
  public synchronized void reset() {
    byte[] buffer = new byte[4012];
    int read = 0;
    try {
      while (input.available() > 0) {
        read = input.read(buffer);
      }
    }
    catch (IOException ex2) {
    }
    setTimeOut(800);
    isEnd = false;
    isBreaked = false;
    receiveReady = false;
    if (serialPort != null) {
      try {
        serialPort.notifyOnDataAvailable(true);
      }
      catch (IllegalStateException ex1) {
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Once a frame end has been seen, events are skipped until the flag is cleared, unless ring mode
   * is on.
   */
  public void serialEvent(SerialPortEvent event) {
    if (!isEnd || isRingMode) {
      working = true;
      realSerialEvent(event);
      working = false;
    }
  }

  public void realSerialEvent(SerialPortEvent event) {
    int eventType = event.getEventType();

    if (eventType != SerialPortEvent.DATA_AVAILABLE) {
      Debug.println(Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss")
                    +
                    " Event:" +
                    event.getEventType());
    }
    switch (event.getEventType()) {
      case SerialPortEvent.BI:
        write("SerialEvent: BREAK");
        break;
      case SerialPortEvent.OE:
        Debug.p("Typeevent: OE");
        break;
      case SerialPortEvent.FE:
        Debug.p("Typeevent: FE");
        break;
      case SerialPortEvent.PE:
        Debug.p("Typeevent: PE");
        break;
      case SerialPortEvent.CD: // carrier detect
        Debug.p("Typeevent: CD");
        break;
      case SerialPortEvent.CTS: // clear to send
        Debug.p("Typeevent: CTS");

        break;
      case SerialPortEvent.DSR: // data set ready
        Debug.p("Typeevent: DSR");
        if (useDSR) {
          // With useDSR on, a made-up "CONNECT DSR" line ending in CR is passed through receive as
          // if it had been read, and the listener is marked ready.
          receive( (new String("CONNECT DSR" + (char) 13)).getBytes());
          listener.setReady();
        }
        break;
      case SerialPortEvent.RI: // Ring event
        if (listener != null) {
          listener.ringReceived();
        }
        break;
      case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
        Debug.p("Typeevent: OUTPUT_BUFFER_EMPTY");
        serialPort.setRTS(false);
        break;
      case SerialPortEvent.DATA_AVAILABLE:
        listener.resetLastUseTime();
        listener.notifyStartReading();
        // Data notifications stay off during the loop so bytes arriving meanwhile are read here
        // rather than starting another event; they are switched on again after the loop.
        serialPort.notifyOnDataAvailable(false);
        isBreaked = false;
        byte[] buffer = new byte[readBufferSize];
        int read = 0;
        byte[] data = null;
        byte[] writeBuffer = null;
        long waitTime = 0;
        int pos = 0;

        listener.setDataLength(0);
        try {
          while (true) {
            read = input.read(buffer);

            // The frame array grows to exactly pos + read, e.g. 10 bytes held plus a 6-byte read
            // gives a new 16-byte array.
            if (data == null) {
              data = new byte[read];
            }
            else {
              if (data.length < pos + read) {
                byte[] bx = new byte[pos + read];
                System.arraycopy(data, 0, bx, 0, data.length);
                data = bx;
              }
            }
            System.arraycopy(buffer, 0, data, pos, read);
            pos += read;

            // Each raw chunk goes either to the MBus grouping or to the plain echo and log, never
            // to both.
            if (listener.isWriteReceivedMBusData()) {
              byte[] receiveBuffer = new byte[read];
              System.arraycopy(buffer, 0, receiveBuffer, 0, read);
              listener.receiveMBusReading(receiveBuffer);
            }
            else {
              write(buffer, read);
            }

            // The whole accumulated frame is rescanned after every read, so once RING is present
            // ringReceived fires on each later read of the same event.
            if (isRingMode) {
              String t = new String(data, 0, data.length);
              if (t.toUpperCase().indexOf("RING") >= 0) {
                if (listener != null) {
                  listener.ringReceived();
                }
              }
            }
            // While more bytes are waiting, reading continues at once; the EndFinder is only
            // consulted when the input pauses.
            if (active & !isBreaked) {
              if (input.available() > 0) {
                continue;
              }
            }
            // If the frame is not complete, waits for the next byte in 50 ms steps. With timeOut
            // 500, up to 11 sleeps (about 550 ms) happen, because waitTime is checked before it is
            // increased.
            isEnd = isEnd(data);
            if (!isEnd && !isBreaked) {
              waitTime = 0;
              listener.setDataLength(data.length);
              if (timeOut > 0) {
                while (!isEnd && waitTime <= timeOut && !isBreaked) {
                  waitTime += 50; // wait time, until next char
                  sleep(50);
                  if (input.available() > 0) {
                    break;
                  }
                }
              }
            }
            // Leaves the loop when stopped, broken or complete, or when no new byte arrived during
            // the wait.
            if (!active || isBreaked || isEnd || input.available() <= 0) {
              break;
            }
          }

          setPriority(Thread.MIN_PRIORITY);
          try {
            serialPort.notifyOnDataAvailable(true);
          }
          catch (IllegalStateException ex1) {
          }

          // The MBus flag is cleared after each frame, so it has to be set again before the next
          // one.
          listener.setWriteReceivedMBusData(false);

          receive(data);

          SessionLog.getDefault().addWithDate("SERIAL RECEIVE:", data);
          setPriority(Thread.NORM_PRIORITY);
          listener.setReady();

        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        // Applied after both success and failure, so a changed buffer size affects a single event
        // only.
        readBufferSize = BUFFER_SIZE;
    }
  }

  /**
   * Without an EndFinder this always returns false, so a frame then ends only by timeout, break or
   * stop.
   */
  public boolean isEnd(byte[] data) {
    boolean ret = false;
    if (endFinder != null) {
      return endFinder.isEnd(data);
    }
    return ret;
  }

  /**
   * Sets the data length and forces data echo on before delivering. Frames longer than 8 bytes
   * that contain NO CARRIER in any case trigger closeEvent, e.g. "NO CARRIER\r" with 11 bytes.
   * Every delivered length is added to the transferred byte count.
   */
  public void receive(byte[] data) {
    try {
      if (listener != null) {
        if (data != null) {
          listener.setDataLength(data.length);
          listener.setWriteData(true);
          listener.receive(data);
          if (data.length > 8) {
            String check = new String(data);
            check = check.toUpperCase();
            if (check.indexOf("NO CARRIER") >= 0) {
              closeEvent();
            }
          }
          listener.setTransferredBytes(listener.getTransferredBytes() +
                                       data.length);
        }
        else {
          Debug.p("Data is null");
        }
      }
    }
    finally {
      receiveReady = true;
    }
  }

  public void closeEvent() {
    listener.closeEvent(null);
    return;
  }

  public void breakReading() {
    isBreaked = true;
  }

  public void writeLog(byte[] data) {
    if (data != null) {
      LogCenter.getDefault().add(4,
                                 listener, "SERIAL RECEIVE:", data);
    }
    else {
      LogCenter.getDefault().add(4,
                                 listener, "SERIAL RECEIVE:", "NO DATA");
    }
  }

  public void write(String text) {
    if (listener != null) {
      listener.write(this, text);
    }
  }

  /**
   * Logs a copy of the bytes that were read, but passes text to the listener only for a positive
   * read count.
   */
  public void write(byte[] data, int read) {
    byte[] t = new byte[read];
    System.arraycopy(data, 0, t, 0, read);
    writeLog(t);
    if (listener != null) {
      if (read > 0) {
        listener.write(this, new String(data, 0, read));
      }
    }
  }

 /**
  * Leert den Eingangspuffer und schaltet die Datenbenachrichtigung ab
  */
  public void preWrite() {
   byte[] buffer = new byte[4012];
   int read = 0;
   try {
     while (input.available() > 0) {
       read = input.read(buffer);
     }
   }
   catch (IOException ex2) {
   }
   try {
     serialPort.notifyOnDataAvailable(false);
   }
   catch (IllegalStateException ise) {
   }
   catch(Exception e) {
     Thread t = new Thread() {
       public void run() {
         try {
           sleep(200);
         }
         catch (InterruptedException ex) {
           ex.printStackTrace();
         }
         System.err.println("Try ReOpen");
         listener.reOpen();
       }
     };
     t.start();
     e.printStackTrace();
   }
   try {
     while (input.available() > 0) {
       read = input.read(buffer);
     }
   }
   catch (IOException ex3) {
   }

  }

  /**
   * The end and break flags are cleared only if re-enabling notifications succeeds, since they
   * come after that call in the same try block.
   */
  public void pastWrite() {
   try {
     serialPort.notifyOnDataAvailable(true);
     isEnd = false;
     isBreaked = false;
   }
   catch (IllegalStateException ise) {
   }
   catch(Exception e) {
     e.printStackTrace();
   }

  }

  public boolean isReceiveReady() {
    return receiveReady;
  }

  public void setReceiveReady(boolean receiveReady) {
    this.receiveReady = receiveReady;
  }

  public boolean isReady() {
    return ready;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

}
