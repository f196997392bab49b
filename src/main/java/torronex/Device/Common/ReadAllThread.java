/*
 * Runs the readers of one device one at a time on a thread of its own. Each reader is wired to the
 * device and joined before the next one starts. While the readers run, the thread installs itself
 * as the device's error listener, so writeError can see time-out messages before passing them on.
 * stopIt or a time-out (when stopOnTimeOut is set) makes run stop each remaining reader instead of
 * starting it. The finally block restores the original error listener and always tells the ready
 * listener.
 */
package torronex.Device.Common;

import torronex.Debug;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.util.ArrayList;

/**
 * Runs a list of readers of one device one after the other, each wired to the listeners as
 * BasicReader.startReader does. With stopOnTimeOut the readers still waiting are stopped as soon
 * as one reports a time-out. At the end the ready listener is told.
 */
public class ReadAllThread extends Thread implements ErrorListener {

  ReadyListener readyListener = null;
  WriteListener writeListener = null;
  ErrorListener errorListener = null;
  /**
   * A copy of the caller's list, so changes to the caller's list after construction do not change
   * what runs.
   */
  ArrayList<BasicReader> list = null;
  boolean stopOnTimeOut = false;
  int id = 0;
  boolean active = true;
  boolean timeOut = false;
  /**
   * The reader running now, so that stopIt can reach it from another thread.
   */
  BasicReader current = null;

  public ReadAllThread(ReadyListener readyListener, WriteListener writeListener,
      ErrorListener errorListener, ArrayList<BasicReader> list, boolean stopOnTimeOut) {
    this(readyListener, writeListener, errorListener, list, 0, stopOnTimeOut);
  }

  public ReadAllThread(ReadyListener readyListener, WriteListener writeListener,
      ErrorListener errorListener, ArrayList<BasicReader> list, int id, boolean stopOnTimeOut) {
    super("ReadAllThread_" + id);
    this.readyListener = readyListener;
    this.writeListener = writeListener;
    this.errorListener = errorListener;
    this.list = new ArrayList<BasicReader>(list);
    this.id = id;
    this.stopOnTimeOut = stopOnTimeOut;
  }

  public void run() {
    try {
      for (BasicReader reader : list) {
        // Skipped readers are still given stopIt, so each reader in the list is either run or
        // stopped.
        if (!active || (stopOnTimeOut && timeOut)) {
          reader.stopIt();
          continue;
        }
        current = reader;
        BasicDevice device = reader.getDevice();
        device.setWriteListener(writeListener);
        // This thread is put between the device and the caller's listener so that time-outs are
        // noticed.
        device.setErrorListener(this);
        device.setReader(reader);
        synchronized (BasicReader.readerList) {
          BasicReader.readerList.add(reader);
        }
        reader.start();
        try {
          // Joining keeps the readers strictly one after another on the shared device.
          reader.join();
        }
        catch (InterruptedException e) {
          // After an interrupt the reader is stopped, and the loop goes on with the next reader.
          reader.stopIt();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      current = null;
      active = false;
      // Uses the first reader's device, on which the original error listener is put back.
      if (getDevice() != null) {
        getDevice().setErrorListener(errorListener);
      }
      if (readyListener != null) {
        try {
          readyListener.isReady(this);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Passes the error on and notes a time-out of the running reader.
   */
  public void writeError(Object source, int type, String text) {
    // A time-out is recognised only by the word "timeout" in the text, in any case: "Read TimeOut"
    // matches, but "time out" does not.
    if (text != null && text.toLowerCase().indexOf("timeout") >= 0) {
      timeOut = true;
      Debug.p("ReadAllThread " + id + " timeout: " + text);
    }
    if (errorListener != null) {
      errorListener.writeError(source, type, text);
    }
  }

  /** The device of the readers. */
  public BasicDevice getDevice() {
    // Returns null for an empty list.
    return list.size() > 0 ? list.get(0).getDevice() : null;
  }

  public int getID() {
    return id;
  }

  public boolean isTimeOut() {
    return timeOut;
  }

  /**
   * Stops the running reader and skips the rest.
   */
  public void stopIt() {
    active = false;
    // Copied to a local first, because run may set current to null at the same time.
    BasicReader r = current;
    if (r != null) {
      r.stopIt();
    }
  }

  public boolean isActive() {
    return active;
  }
}
