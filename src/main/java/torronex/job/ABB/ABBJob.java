/*
 * Runs one read cycle against an ABB meter and stores what it returns. execute() registers this
 * job as the device's listener and asks the device for clearing (VL) values, load profile (LP)
 * data and a clock sync, as the device's flags allow. After each request it polls a received flag
 * that dataChanged() sets. save() then writes the received lists through the database device, and
 * the raw data log, filled by writeRaw(), is stored last. from/till bound the LP request;
 * initTime() derives them when both are zero.
 */
package torronex.job.ABB;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.ABB.RawData;
import torronex.Tools.DataChangeListener;
import torronex.Tools.Toolbox;
import torronex.VLData;
import torronex.job.BasicJob;

import frontoffice.Database.Communication.ClearingData;
import frontoffice.Database.Communication.ClearingSet;
import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.DBException;

import java.io.File;
import java.util.Calendar;

public class ABBJob extends BasicJob implements DataChangeListener {
  // ABB Device
  DBABBDevice device = null;
  /**
   * About 115.7 days in milliseconds (9,999,999 s); initTime() only moves the LP start back to the
   * last stored timestamp when the gap is smaller than this.
   */
  public static final long MAXDIF = 9999999L * 1000;

  long from = 0;// Timestamp
  long till = 0;// Timestamp
  int year = 0;
  int month = 0;
  ClearingSet clearingSet = null;

  String errorLogText = null;

  RawData rawData = null;

  /**
   * Set by dataChanged() and polled by the wait loops in execute(), readLP() and syncTime();
   * save() stores only the lists whose flag is set.
   */
  boolean vlIsReceived = false;
  boolean lpIsReceived = false;
  boolean timeIsReceived = false;
  boolean registerIsReceived = false;

  public ABBJob(DBABBDevice device) {
    super(device);
    this.device = device;
  }

  /**
   * A from/till of 0/0 makes readLP() compute the range itself via initTime().
   */
  public ABBJob(DBABBDevice device, long from, long till) {
    super(device);
    this.device = device;
    this.from = from;
    this.till = till;
  }

  public ABBJob(DBABBDevice device, RawData rawData) {
    super(device);
    this.device = device;
    this.rawData = rawData;
  }

  public ABBJob(DBABBDevice device, RawData rawData, long from, long till) {
    super(device);
    this.device = device;
    this.rawData = rawData;
    this.from = from;
    this.till = till;
  }

  public String getJobTypeName() {
    return "ABBJob";
  }

  public void execute() throws Exception {

    lpIsReceived = false;
    vlIsReceived = false;
    timeIsReceived = false;
    registerIsReceived = false;

    // A fresh RawData per run, named after the current time, so each execution logs to its own raw
    // record.
    errorLogText = "";
    rawData = new RawData(getFile(),
        Toolbox.getCurrentTimeString("yyyy_MM_dd_HH_mm_ss"));

    Debug.p("-------------- EXECUTE --------------");
    device.getABBDevice().setWriteListener(this);
    device.getABBDevice().setErrorListener(this);

    device.getABBDevice().addChangeListener(this);

    // year/month are kept in fields because save() creates the clearing set under the same month;
    // Calendar.MONTH is zero-based.
    if (device.getABBDevice().getReadClearing()) {
      Calendar c = Calendar.getInstance();
      year = c.get(Calendar.YEAR);
      month = c.get(Calendar.MONTH);
      clearingSet = device.getDBDevice().getClearingSet(year, month);
      // VL is read only when no clearing set exists yet for this month, or in the clearing-only
      // mode that isCynoxTest() reports.
      if (clearingSet == null || isCynoxTest()) {
        Debug.p("PortJob: read VL:" + device.getABBDevice().getName());
        device.getABBDevice().readVL(rawData);
        int i = 0;
        // Polls once a second for up to 100 seconds, then pauses another 10 s whether or not the
        // data arrived.
        while (!vlIsReceived && i++ < 100)
          Thread.sleep(1000);
        Thread.sleep(10000);
      }
    }
    if (device.getABBDevice().getReadData()) {
      readLP();
    }
    if (device.getABBDevice().getSyncTime()) {
      Thread.sleep(10000);
      syncTime();
    }
    notifyReadReady();

    save();

    rawData.store();

  }

  public boolean isCynoxTest() {
    // True only when clearing is read but load data is not.
    if (!device.getABBDevice().getReadData()
        && device.getABBDevice().getReadClearing())
      return true;
    return false;
  }

  public void readLP() throws Exception {
    if (from == 0 && till == 0)
      initTime();
    Debug.println("From:" + Toolbox.getTimeString(from) + " Till:"
        + Toolbox.getTimeString(till));
    device.getABBDevice().readLP(from, till, rawData);
    int i = 0;
    // Waits at most about 100 seconds; a timeout is not reported, and save() then skips the LP
    // data.
    while (!lpIsReceived && i++ < 100)
      Thread.sleep(1000);
  }

  public void syncTime() throws Exception {
    // Sets the clock one second ahead of local time, then reads it back; the flag wait is up to
    // 100 × 50 ms, about 5 seconds.
    device.getABBDevice().setTime(System.currentTimeMillis() + 1000);
    device.getABBDevice().readTime(rawData);
    int i = 0;
    while (!timeIsReceived && i++ < 100)
      Thread.sleep(50);

    device.getABBDevice().setTimeOK(true);
  }

  public void save() throws Exception {

    // The device keeps the lists of earlier reads; only what this run received is stored.
    if (lpIsReceived && device.getABBDevice().lpData() != null) {
      try {
        // One package row per LP row, keyed by the row's time, with its doubles in column order; a
        // storage failure is only printed and does not stop the VL save.
        DataPackage dataPackage = DataPackage.create(device.getDBDevice());
        DataPackageRow row = null;
        for (DataRow r : device.getABBDevice().lpData()) {
          row = dataPackage.createRow(r.getTime());
          for (int i = 0; i < r.size(); i++)
            row.add(r.getDouble(i));
        }

        device.getDBDevice().getDBFactory().storeDataPackage(dataPackage);
      } catch (Exception e) {

        e.printStackTrace();
      }
    }
    if (vlIsReceived && device.getABBDevice().vlData() != null) {
      // A new clearing set is created for the year/month recorded in execute() and stored before
      // its entries, each of which is stored on its own.
      clearingSet = device.getDBDevice().createClearingSet(year, month);
      clearingSet.store();

      ClearingData data = null;
      long rowTime = 0;
      for (VLData row : device.getABBDevice().vlData()) {
        Debug.p("row:" + row);
        data = clearingSet.createClearingData();
        data.setObis(row.getObis());
        data.setPhaseState(row.getPhaseState());
        data.setText(row.getText());
        data.setValue(row.getValue());
        data.setTimeStamp(row.getTime());
        // Keeps the newest VL timestamp; it becomes the time of the summary row below.
        if (row.getTime() > rowTime)
          rowTime = row.getTime();
        data.store();
      }
      if (isCynoxTest()) {
        if (rowTime == 0) // Datum konnte nicht gelesen werden, daher aktuelle
                          // Zeit nehmen!!!
          rowTime = System.currentTimeMillis();

        DataPackage dataPackage = DataPackage.create(device.getDBDevice());
        DataPackageRow dataRow = null;
        dataRow = dataPackage.createRow(rowTime);
        // Needs at least four VL rows; the row takes values 1, 0, 2, 3 in that order, and with
        // fewer rows nothing is written.
        if (device.getABBDevice().vlData().size() > 3) {
          dataRow.add(device.getABBDevice().vlData().get(1).getValue());
          dataRow.add(device.getABBDevice().vlData().get(0).getValue());
          dataRow.add(device.getABBDevice().vlData().get(2).getValue());
          dataRow.add(device.getABBDevice().vlData().get(3).getValue());
          // A row at this time stamp may be stored already (the meter's newest billing time stamp
          // can be last month's); UNIQUE is dropped.
          try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
          catch (DBException ex) { if (ex.getID() != DBException.UNIQUE) throw ex; }
        }
      }
    }
  }

  // 10 = LP, 11 = VL, 12 = register, 13 = time received
  public void dataChanged(Object source, int type) {
    // Codes outside 10–13 are ignored.
    if (type == 10)
      lpIsReceived = true;
    else if (type == 11)
      vlIsReceived = true;
    else if (type == 12)
      registerIsReceived = true;
    else if (type == 13)
      timeIsReceived = true;
  }

  public File getFile() {
    return device.getABBDevice().getRawDataFile();
  }

  public void initTime() throws Exception {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    // Period 1 starts at yesterday's midnight, 2 at midnight two weeks back, 3 at the first of the
    // previous month; any other period leaves from unchanged.
    if (job.getPeriod() == 1) {
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.add(Calendar.DAY_OF_YEAR, -1);
      from = c.getTimeInMillis();
    } else if (job.getPeriod() == 2) {
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.add(Calendar.WEEK_OF_YEAR, -2);
      from = c.getTimeInMillis();
    } else if (job.getPeriod() == 3) {
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.set(Calendar.DAY_OF_MONTH, 1);
      c.add(Calendar.MONTH, -1);
      from = c.getTimeInMillis();
    }
    // till is today at 23:45:00; milliseconds are not cleared.
    c.setTimeInMillis(System.currentTimeMillis());
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MINUTE, 45);
    c.set(Calendar.HOUR_OF_DAY, 23);
    till = c.getTimeInMillis();

    long deviceLastTime = device.getDBDevice().getLastTimeStamp();
    // A last timestamp below 1,000,000 counts as no stored data: from becomes today's midnight
    // minus 10 days, since c still holds today.
    if (deviceLastTime < 1000000) {
      c.set(Calendar.SECOND, 0);
      c.set(Calendar.MINUTE, 0);
      c.set(Calendar.HOUR_OF_DAY, 0);
      c.add(Calendar.DAY_OF_YEAR, -10);
      from = c.getTimeInMillis();
    } else if ((from - deviceLastTime) < MAXDIF) {
      from = deviceLastTime;
    }

  }

  public void write(Object source, String text) {
    super.write(source, text);
    errorLogText += text;
  }

  public void writeError(Object source, int type, String text) {
    super.writeError(source, type, text);
    errorLogText += text;
    System.err.println(type + " text:" + text);
  }

  public void writeRaw(String what, String text) {
    writeRaw(what, text.getBytes());
  }

  /**
   * Writes nothing while rawData is null, for example after reset() or before execute(); each
   * block gets a label and a millisecond timestamp header.
   */
  public void writeRaw(String what, byte[] bytes) {
    if (rawData != null) {
      try {
        String header = "\n\r" + "\n" + what + "\t "
            + Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm:ss:SSS") + "\r\n";
        rawData.add(header);
        rawData.add(bytes);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void reset() {
    from = 0;// Timestamp
    till = 0;// Timestamp
    year = 0;
    month = 0;
    clearingSet = null;
    errorLogText = null;
    rawData = null;

    vlIsReceived = false;
    lpIsReceived = false;
    registerIsReceived = false;
  }

  public void removeListener() {
    device.getABBDevice().removeChangeListener(this);
  }

  @Override
  public long getMaxTime() {
    // 15 minutes, in milliseconds.
    return 1000 * 60 * 15;
  }
}
