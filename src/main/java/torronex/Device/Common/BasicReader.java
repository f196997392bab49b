/*
 * Provides the shared lifecycle for threads that read from a BasicDevice's port, with static
 * bookkeeping so one reader or one ReadAllThread batch works on a device at a time. The static
 * start methods first stop what is running for the device. They then set the listeners and the
 * current reader on the device, add the reader to readerList and start it; the list variants hand
 * the batch to a ReadAllThread instead. run calls the subclass's startReading, and in every case
 * stopIt then restores the port, drops the reader from readerList, notifies the ReadyListener and
 * interrupts the thread.
 */
package torronex.Device.Common;

import torronex.Debug;
import torronex.EndFinder;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class BasicReader extends Thread {
  BasicDevice device = null;
  protected boolean received = false;
  protected boolean active = true;

  protected EndFinder endFinder = null;

  /**
   * Shared by all readers; each constructor increments it, so the first reader gets id 1 and later
   * ones count up.
   */
  static long lastID = 0;
  public long id = 0;

  /**
   * readerList holds readers started through the static start methods until stopIt removes them;
   * readAllThreadList keeps batch threads until removeOld drops the finished ones.
   */
  static List<BasicReader> readerList = Collections.synchronizedList(new ArrayList<BasicReader>());
  static ArrayList<ReadAllThread> readAllThreadList = new ArrayList<ReadAllThread>();
  long pause = 0;
  protected int tryCount = 1;
  
  protected boolean isReady = false;
  ReadyListener readyListener = null;

  public BasicReader() {
    super("BasicReader");
    lastID++;
    id = lastID;
  }

  public BasicReader(BasicDevice device, String name) {
    super("BasicReader_"+name);
    this.device = device;
    lastID++;
    id = lastID;
  }

  public BasicDevice getDevice() {
    return device;
  }

  public void write(String text) {
    device.write(this, text);
  }

  public void writeError(Object source, int channel, String text) {
    device.writeError(source, channel, text);
  }

  /**
   * The channel argument is treated as a Modbus exception code and mapped to its standard text; an
   * unlisted code such as 0x07 yields just "Error: " and a line break.
   */
  public void writeErrorModbus(Object source, int channel) {
    String text = "Error: ";
    if (channel == 0x01) {
      text += "illegal function";
    }
    else
    if (channel == 0x02) {
      text += "illegal data address";
    }
    else
    if (channel == 0x03) {
      text += "illegal data value";
    }
    else
    if (channel == 0x04) {
      text += "slave device failure - no data available";
    }
    else
    if (channel == 0x05) {
      text += "acknowledge";
    }
    else
    if (channel == 0x06) {
      text += "slave device busy";
    }
    else
    if (channel == 0x08) {
      text += "memory parity error";
    }
    else
    if (channel == 0x0B) {
      text += "gateway is busy";
    }
    device.writeError(source, channel, text + "\r\n");
  }

  public void deviceWrite(Object source, String text) {
    //dummy, does nothing
  }

  public void deviceWriteError(Object source, int channel, String text) {
    //dummy, does nothing
  }

  public EndFinder getEndFinder() {
    return endFinder;
  }

  public void setEndFinder(EndFinder endFinder) {
    this.endFinder = endFinder;
  }

  public abstract void startReading();

  /**
   * If active was cleared before the thread started, startReading is skipped; resetDevice runs
   * next, and the finally block always ends with stopIt.
   */
  public void run() {
    try {
      if (active) {
        startReading();
      }
      resetDevice();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      active = false;
      stopIt();
    }
  }

  public boolean isActive() {
    return active;
  }

  /**
   * Polls in 200 ms steps until data is received, the reader stops or the wait passes max. For max
   * 1000 with nothing received, i reaches 1200, the loop ends and "Timeout 1200/1000" is written.
   * Returns false only in that timeout case, so a reader stopped early returns true.
   */
  public boolean waitFor(long max) {
    boolean ret = true;
    long i = 0;
    while (active && !received && i < max + 200) {
      try {
        sleep(200);
        i += 200;
      }
      catch (InterruptedException ie) {}
    }
    if (i >= max && active && !received) {
      writeError(this, 0, "Timeout " + i + "/" + max + "  [ID=" + id + "]\r\n");
      ret = false;
    }
    return ret;

  }

  public abstract void deviceReceive(byte[] data);

  public void finallize() throws Throwable {
    resetDevice();

    super.finalize();
  }

  /**
   * Puts the port back to no timeout listener, data and data length written, and a 500 ms timeout.
   * The device's reader is cleared only while it is still this one, so a reader that was already
   * replaced leaves its successor registered.
   */
  public void resetDevice() {
    if (device.getPort()!=null){
      device.getPort().setTimeOutListener(null);
      device.getPort().setWriteData(true);
      device.getPort().setWriteDataLength(true);
      device.getPort().setTimeOut(500);
    }else{
      Debug.pe("resetDevice_"+device.getName()+" "+device.getPort()+" "+this);
    }

    if (device.getBasicReader() == this)
      device.setReader(null);
  }

  /**
   * Reads a byte as unsigned: -1 becomes 256 + -1 = 255, while 0 to 127 are returned unchanged.
   */
  public synchronized static int uInt(byte unsInt) {
    int ra = 0;
    if (unsInt >= 0)
      ra = unsInt;
    else
      ra = 256 + unsInt;
    return ra;
  }

  /**
   * Runs from run's finally block and from the static stop methods, so it may run twice for one
   * reader. The removal from readerList here is what lets stopReader() empty that list. Exceptions
   * from the ReadyListener are only printed. The final interrupt ends waits such as the sleep in
   * waitFor early, because active is already false.
   */
  public void stopIt() {
    active = false;
    if (device.getPort()!=null){
      device.getPort().breakReading();
    }
    synchronized (readerList) {
      if (readerList.contains(this))
        readerList.remove(this);
    }
    if (endFinder != null) {
      endFinder.setIsBreaked(true);
    }
    resetDevice();
    isReady = true;
    if (readyListener!=null){
      try{
        readyListener.isReady(this);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
    interrupt();
  }

  /**
   * Stops every reader and batch thread on the same device, then makes this reader the device's
   * current one and starts it; being static synchronized, two starts cannot interleave.
   */
  public synchronized static void startReader(WriteListener writeListener,
                                              ErrorListener errorListener,
                                              BasicReader reader) {
    stopReader(reader.getDevice());
    reader.getDevice().setWriteListener(writeListener);
    reader.getDevice().setErrorListener(errorListener);
    reader.getDevice().setReader(reader);
    synchronized (readerList) {
      readerList.add(reader);
    }
    reader.start();
  }

  public synchronized static void startReader(WriteListener writeListener,
          ErrorListener errorListener, ReadyListener readyListener,
          BasicReader reader) {
        stopReader(reader.getDevice());
        reader.setReadyListener(readyListener);
        reader.getDevice().setWriteListener(writeListener);
        reader.getDevice().setErrorListener(errorListener);
        reader.getDevice().setReader(reader);
        synchronized (readerList) {
          readerList.add(reader);
        }
        reader.start();
      }

  /**
   * Unlike startReader, only individual readers on the same device are stopped, each given up to
   * 10 s to end; running ReadAllThreads are left alone. A null reader, or one without a device,
   * returns without starting anything.
   */
  public synchronized static void startReaderDontStop(WriteListener
      writeListener, ErrorListener errorListener, BasicReader reader) {
    // A copy is iterated because stopIt removes readers from readerList during the loop.
    ArrayList rl = new ArrayList(readerList);
    if (reader==null || reader.getDevice()==null){
      return;
    }
    for (Iterator itts = rl.iterator(); itts.hasNext(); ) {
      BasicReader r = (BasicReader) itts.next();
      try{
      if (r==null || r.getDevice()==null){
        continue;
      }
      if (reader.getDevice().equals(r.getDevice())) {
        r.stopIt();
        try {
          r.join(10000);
        }
        catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      }catch (Exception e){
        Debug.printerr("reader:"+reader);
        if (reader !=  null){ Debug.printerr("reader.getDevice():"+reader.getDevice());}
        e.printStackTrace();
      }
    }
    reader.getDevice().setWriteListener(writeListener);
    reader.getDevice().setErrorListener(errorListener);
    reader.getDevice().setReader(reader);
    synchronized (readerList) {
      readerList.add(reader);
    }
    reader.start();

  }

  /**
   * An empty list starts nothing; otherwise the first reader's device decides what gets stopped,
   * and a new ReadAllThread runs the whole list.
   */
  public synchronized static void startReader(ReadyListener readyListener,
                                              WriteListener writeListener,
                                              ErrorListener errorListener,
                                              ArrayList<BasicReader> list) {
    if (list.size() > 0) {
      stopReader(list.get(0).getDevice());

      ReadAllThread readAllThread = new ReadAllThread(readyListener,
                                                      writeListener,
                                                      errorListener, list,
                                                      false);
      readAllThreadList.add(readAllThread);
      readAllThread.start();
    }
  }

  /**
   * Same as the list startReader, except that the ReadAllThread is built with its last flag set to
   * true.
   */
  public synchronized static void startReaderStopOnTimeOut(ReadyListener
      readyListener, WriteListener writeListener, ErrorListener errorListener,
      ArrayList<BasicReader> list) {
    if (list.size() > 0) {
      stopReader(list.get(0).getDevice());

      ReadAllThread readAllThread = new ReadAllThread(readyListener,
          writeListener,
          errorListener, list,
          true);
      readAllThreadList.add(readAllThread);
      readAllThread.start();
    }
  }

  /**
   * Unlike the overloads without id, this one and the startReader that takes an id need a
   * non-empty list; an empty one throws IndexOutOfBoundsException at list.get(0).
   */
  public synchronized static void startReaderStopOnTimeOut(ReadyListener
      readyListener, WriteListener writeListener, ErrorListener errorListener,
      ArrayList<BasicReader> list, int id) {

    stopReader(list.get(0).getDevice());

    ReadAllThread readAllThread = new ReadAllThread(readyListener,
        writeListener,
        errorListener, list,
        id,
        true);
    readAllThreadList.add(readAllThread);
    readAllThread.start();

  }

  public synchronized static void startReader(ReadyListener readyListener,
                                              WriteListener writeListener,
                                              ErrorListener errorListener,
                                              ArrayList<BasicReader> list, int id) {
    stopReader(list.get(0).getDevice());

    ReadAllThread readAllThread = new ReadAllThread(readyListener,
                                                    writeListener,
                                                    errorListener, list,
                                                    id,
                                                    false);
    readAllThreadList.add(readAllThread);
    readAllThread.start();

  }

  /**
   * Stops the batch threads for the device and prunes finished ones. It then stops each matching
   * reader in a copy of readerList and waits up to 10 s for it. The count covers only those
   * readers, and a failure on one reader is logged while the loop goes on.
   */
  public synchronized static int stopReader(BasicDevice device) {
    int count = 0;
    try {
      for (Iterator itts = readAllThreadList.iterator(); itts.hasNext(); ) {
        ReadAllThread r = (ReadAllThread) itts.next();
        if (r.getDevice().equals(device)) {
          try {
            r.stopIt();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      removeOld();

      if (readerList != null && readerList.size() > 0) {
        ArrayList rl = new ArrayList(readerList);
        for (Iterator it = rl.iterator(); it.hasNext(); ) {
          BasicReader r = (BasicReader) it.next();
          try {
            if (device != null && device.equals(r.getDevice())) {
              try {
                r.stopIt();
                r.join(10000);
              }
              catch (Exception e) {
                e.printStackTrace();
              }
              count++;
            }
          }
          catch (Exception ex) {
            Debug.pe("Device:" + device + " r:" + r);
          }
        }
      }
    }
    catch (Exception e) {
      Debug.pe("Device:" + device);
      e.printStackTrace();
    }
    return count;
  }

  /**
   * A batch thread is dropped when it reports itself inactive or its thread has ended; matches are
   * collected first, since removing inside the iteration would break the iterator.
   */
  public static void removeOld() {
    ArrayList toRemove = new ArrayList();
    for (Iterator itts = readAllThreadList.iterator(); itts.hasNext(); ) {
      ReadAllThread r = (ReadAllThread) itts.next();
      if (!r.isActive() || !r.isAlive()) {
        toRemove.add(r);
      }
    }
    try {
      readAllThreadList.removeAll(toRemove);
      toRemove = null;
      System.gc();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Stops all batch threads and all readers, whatever their device.
   */
  public static void stopReader() {
    ReadAllThread r2 = null;
    for (Iterator itts = readAllThreadList.iterator(); itts.hasNext(); ) {
      r2 = (ReadAllThread) itts.next();
      r2.stopIt();
    }
    removeOld();
    if (readerList == null) {
      return;
    }
    BasicReader r = null;
    // stopIt() removes the reader from readerList
    while (readerList.size() > 0) {
      r = readerList.get(0);
      r.stopIt();
    }
  }

  public long getPause() {
    return pause;
  }

  public void setPause(long pause) {
    this.pause = pause;
  }

  public int getTryCount() {
    return tryCount;
  }

  public void setTryCount(int tryCount) {
    this.tryCount = tryCount;
  }

  public boolean isReady() {
    return isReady;
  }

  public void setReady(boolean isReady) {
    this.isReady = isReady;
  }

  public ReadyListener getReadyListener() {
    return readyListener;
  }

  public void setReadyListener(ReadyListener readyListener) {
    this.readyListener = readyListener;
  }

}
