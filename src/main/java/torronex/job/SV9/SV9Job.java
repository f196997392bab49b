/*
 * Reads a time range of logged rows from an SV9 device, can correct the device clock, and stores
 * the rows in the database as one data package. execute registers the job as write, error and
 * change listener on the device, then readLP starts a period reader and polls lpIsReceived, which
 * dataChanged sets from the reader's notifications. checkTime works the same way with a date
 * reader and checkTimeReady, then checkTime(Calendar, Calendar) decides how to shift the device
 * time and writeDeviceTime sends it. Text passed to write and writeError builds up in
 * errorLogText, which becomes the JobException message when nothing was received.
 */
package torronex.job.SV9;

import torronex.DataRow;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9DateReader;
import torronex.Device.SV9.Reader.SV9PeriodReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.Writer.SV9DateWriter;
import torronex.PortControl;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.DBException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class SV9Job extends BasicJob implements WriteListener,ErrorListener,DataChangeListener {



    DBSV9Device device = null;
    SV9Device sv9Device = null;
    /**
     * 9999999 s × 1000 = 9,999,999,000 ms, about 115.7 days; initTime stops resuming from the last
     * stored timestamp once it is older than this.
     */
    public static final long MAXDIF = 9999999L * 1000; //ca. 4 Monate in Millisekunden
    /**
     * Query range in epoch milliseconds; while both are 0, readLP fills them through initTime, and
     * reset puts them back to 0.
     */
    long from = 0;
    long till = 0;
    int year = 0;
    int month = 0;
    String errorLogText = null;
    /**
     * Set by dataChanged on type 10 from the reader side while readLP polls it.
     */
    boolean lpIsReceived = false;

    /**
     * Set by dataChanged on type 11; checkTime clears it before starting the date reader and polls
     * it afterwards.
     */
    boolean checkTimeReady=false;

    public SV9Job(DBSV9Device device) {
        super(device);
        this.device = device;
        sv9Device = device.getSV9Device();
    }

    /**
     * With a nonzero range, readLP skips initTime, so every run reads this same range until reset
     * clears it.
     */
    public SV9Job(DBSV9Device device, long from, long till) {
        super(device);
        this.device = device;
        this.from = from;
        this.till = till;
        sv9Device = device.getSV9Device();
    }

    public String getJobTypeName() { return "SV9Job"; }

    public void execute() throws Exception {
        lpIsReceived = false;
        errorLogText = "";
        device.getSV9Device().setWriteListener(this);
        device.getSV9Device().setErrorListener(this);
        device.getSV9Device().addChangeListener(this);
        JobException je = null;
        try {
            errorLogText = "";
            readLP();

        }
        catch (Exception e) {
            // Only a JobException, such as the readLP timeout, is held back so that time sync and
            // saving of partial rows still run; any other exception leaves at once without saving.
            if (!(e instanceof JobException))
                throw e;
            je = (JobException) e;
            //if we have an JobException: continue if communication and data readin is OK
        }

        // Runs on every call in debug mode; otherwise only when the device syncs time and its last
        // sync is more than 3,600,000 ms (one hour) old. A failure is printed and does not fail
        // the job, and lastSync is stored only when checkTime returns normally.
        if (Debug.show() || (sv9Device.isSyncTime() && sv9Device.getDBDevice().getLastSync() < System.currentTimeMillis()-60*60*1000)){
            try {
                checkTime();
                Debug.println("store sv9Device.getDBDevice():" + sv9Device.getDBDevice().getName());
                sv9Device.getDBDevice().setLastSync(System.currentTimeMillis());
                sv9Device.getDBDevice().store();
                Debug.println("store OK sv9Device.getDBDevice():" + sv9Device.getDBDevice().getName());
            }
            catch (Exception e) { e.printStackTrace();}
        }

        ArrayList<DataRow> list = device.getSV9Device().sv9Data();
        // Rows that arrived before a timeout are still saved, because the row list is checked as
        // well as the flag.
        if (lpIsReceived || list.size() > 0) {//if some data received:
            save();
            device.getSV9Device().clearDataLists();
        }
        else {
            device.getSV9Device().clearDataLists();
            if (je == null) { //no data received and no JobException
                // The message is everything written to the log during this run.
                throw new JobException(errorLogText);
            }
        }
        if (je != null) { //rethrow the JobException; the received sv9Data were saved before
            // Thrown after saving, so the caller still sees the timeout even though the partial
            // data was kept.
            throw je;

        }
    }



    /**
     * Empties sv9Data before starting the reader, so save sees only the rows of this request. The
     * reader runs asynchronously and reports completion through dataChanged; this method then
     * waits in 1 s steps for up to getWaitTime() seconds. Example: a range from day 10 to day 12
     * waits up to 600 s.
     */
    public void readLP() throws Exception {
        if (from == 0 && till == 0)
            initTime();
        device.getSV9Device().sv9Data().clear();
        SV9PeriodReader reader = new SV9PeriodReader(device.getSV9Device(), from, till);

        BasicReader.startReader(writeListener, errorListener, reader);
        int i = 0;
        int waitTime = getWaitTime();

        // The post-increment allows at most waitTime sleeps of one second each.
        while (!lpIsReceived && i++ < waitTime) {
            Thread.sleep(1000);
        }

        if (!lpIsReceived) {
            throw new JobException ("Timeout ("
                                    + device.getSV9Device().getName()
                                    +"): "+ waitTime);
        }
    }

    //depending on the days we wait longer, at most 1000 seconds.
    public int getWaitTime() {
        // 200 s applies when the range is unset or both ends fall on the same day of the year.
        int ret = 200;
        if (from > 0 && till > 0) {
            Calendar cFrom = Calendar.getInstance();
            cFrom.setTimeInMillis(from);
            Calendar cTill = Calendar.getInstance();
            cTill.setTimeInMillis(till);

            cFrom.after(cFrom);

            // Only the day of the year is compared, so the time of day and the year are ignored.
            int dayFrom = cFrom.get(cFrom.DAY_OF_YEAR);
            int dayTill = cTill.get(cTill.DAY_OF_YEAR);
            // Example: day 10 to day 12 gives 2 × 300 = 600 s. Across a new year, day 364 to day 2
            // gives (366 − 364 + 2) × 300 = 1200 s, which is then capped.
            if (dayTill > dayFrom) {//300 seconds for each day
                ret = (dayTill - dayFrom) * 300;
            }
            else if (dayTill < dayFrom) {
                //query over a new year
                ret = (366-dayFrom+dayTill)*300;
            }
        }

        // Caps the wait at 1000 s (about 16.7 minutes).
        if (ret > 1000) ret = 1000;

        return ret;
    }

    public void save() throws Exception {
        // This goes through the overridden write, so "SAVE" is also appended to errorLogText.
        write(this, "SAVE\r\n");

        ArrayList<DataRow> list = device.getSV9Device().sv9Data();
        if (list != null) {
            DataPackage dataPackage=DataPackage.create(device.getDBDevice());

            DataPackageRow row = null;
            // Only rows that sv9Data returns for the from..till range are packed. Each becomes one
            // package row stamped with its time, with the values added in column order as doubles.
            for (DataRow r: device.getSV9Device().sv9Data(from,till)) {
              row = dataPackage.createRow(r.getTime());
              for (int i=0;i<r.size();i++) {
                 row.add(r.getDouble(i));
              }
            }
            // Rows stored already (a request over a stored range) raise UNIQUE after the new rows
            // are stored; they are dropped.
            try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
            catch (DBException ex) { if (ex.getID() != DBException.UNIQUE) throw ex; }
        }
    }


    public void dataChanged(Object source, int type) {
        // Type 10 marks the period data as received and type 11 the date reply; other types are
        // ignored here.
        if (type == 10)
            lpIsReceived = true;
        else if (type == 11){
          checkTimeReady = true;
        }
    }

    public File getFile() {
        return device.getSV9Device().getRawDataFile();
    }



    /**
     * Sets till to now with seconds zeroed; milliseconds are left as they are. from resumes at the
     * last stored timestamp when one exists. Otherwise it is derived from the day boundary in the
     * calendar c, which already holds till.
     */
    public void initTime() throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.SECOND, 0);
        till = c.getTimeInMillis();
        long deviceLastTime = device.getDBDevice().getLastTimeStamp();
        // Any stored timestamp above 10000 ms counts as a real one.
        if (deviceLastTime > 10000) {//e.g a first query
            // Example: a last timestamp 200 days old exceeds the roughly 115.7-day limit, so
            // reading starts at the beginning of yesterday instead.
            if (System.currentTimeMillis() - deviceLastTime > MAXDIF) {
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.add(Calendar.DAY_OF_YEAR, -1);
                    from = c.getTimeInMillis();
            }
            else {
                    from = deviceLastTime;
            }
        }
        else { //e.g first after activation
            // Period 1 starts at the beginning of yesterday, 2 at the beginning of the day two
            // weeks back, 3 on the first day of the previous month, and any other value at
            // yesterday. Example for period 3: on 17 March, DAY_OF_MONTH 1 gives 1 March and MONTH
            // −1 gives 1 February.
            if (job.getPeriod() == 1) { //one day
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.DAY_OF_YEAR, -1);
                from = c.getTimeInMillis();
            }
            else if (job.getPeriod() == 2) {
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.WEEK_OF_YEAR, -2);
                from = c.getTimeInMillis();

            }
            else if (job.getPeriod() == 3) {
              c.set(Calendar.SECOND, 0);
              c.set(Calendar.MINUTE, 0);
              c.set(Calendar.HOUR_OF_DAY, 0);
              c.set(Calendar.DAY_OF_MONTH,1);
              c.add(Calendar.MONTH, -1);
              from = c.getTimeInMillis();

            }
            else {
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.add(Calendar.DAY_OF_YEAR, -1);
                    from = c.getTimeInMillis();
            }
        }
    }



    /**
     * Both branches forward to the base class. The text is also appended to errorLogText with no
     * separator; execute sets errorLogText to "" before reading starts.
     */
    public void write(Object source, String text) {
        if (source instanceof torronex.PortControl) {
            super.write(source, text);
        }
        else
            super.write(source, text);
        String errorLogText = this.errorLogText;
        this.errorLogText=errorLogText+text;
    }


    /**
     * Error texts are appended to the same log as normal output, so the JobException message mixes
     * both.
     */
    public void writeError(Object source, int type, String text) {
        super.writeError(source, type, text);
        String errorLogText = this.errorLogText;
        this.errorLogText=errorLogText+text;

    }

    /**
     * With from and till at 0, the next readLP recomputes the range through initTime.
     * checkTimeReady is not touched here, since checkTime clears it itself.
     */
    public void reset() {
        from = 0;
        till = 0;
        year = 0;
        month = 0;
        errorLogText = null;
        lpIsReceived = false;
    }

    /**
     * Detaches only the change listener; the write and error listeners set in execute stay
     * registered on the device.
     */
    public void removeListener() {
        device.getSV9Device().removeChangeListener(this);
    }

    public long getMaxTime() { return 30 * 60 * 1000; //30 min in milliseconds
    }

     /**
      * Sets the device time to 0 before reading, so a reply that never arrives leaves 0, which
      * fails the threshold check below. Waits up to 20 × 500 ms = 10 s for the date reply.
      */
     public void checkTime() {
          checkTimeReady = false;
          sv9Device.setTime(0);
          long timeStart = System.currentTimeMillis();
          SV9DateReader job = new SV9DateReader(sv9Device);
          BasicReader.startReader(this, this, job);
          int count = 0;
          while (!checkTimeReady && count < 20) {
           count++;
           try { Thread.currentThread().sleep(500); }
           catch (InterruptedException e) { e.printStackTrace();  }
          }

          long timeReady = System.currentTimeMillis();
          long dif = timeReady-timeStart;
          // The reading is used only if it arrived and the whole exchange took under 15 s.
          if (dif < 15000 && checkTimeReady) {
             Calendar cd = Calendar.getInstance();
             cd.setTimeInMillis(sv9Device.getTime());
             long old = sv9Device.getTime();
             Calendar cs = Calendar.getInstance();
             cs.setTimeInMillis(System.currentTimeMillis());
             // Both the device time and the local clock must be later than a fixed threshold
             // before any correction is made.
             if (sv9Device.getTime() > 1239189225475L && System.currentTimeMillis() > 1239189225475L) {
                // checkTime adjusts sv9Device's time in place and returns true only when that time
                // must be sent to the device.
                if (checkTime(cd, cs)) {
                   Debug.println("set time: old:"+Toolbox.getTimeString(old)+"->"+Toolbox.getTimeString(sv9Device.getTime()));
                   writeDeviceTime();
                }
            }
          }
      }

      /**
       * Starts a date writer for sv9Device and checks isReady up to 20 times at 500 ms intervals.
       * It then stops the writer whether or not it reported ready.
       */
      public void writeDeviceTime() {
        SV9DateWriter mslDateWriter = new SV9DateWriter(sv9Device);
        BasicReader.startReader(this, this, mslDateWriter);
        int count = 0;
        while (count ++ < 20) {
         try {
            if (mslDateWriter.isReady()) {
                 break;
            }
            else {
                Thread.currentThread().sleep(500);
            }
        }
         catch (InterruptedException ex1) {
             ex1.printStackTrace();
         }
      }
      mslDateWriter.stopIt();
  }

  /**
   * Returns true when the device time was changed and must be written. Under 5 s of difference,
   * nothing changes. Under 1 minute, the time is set to the current time only if both are in the
   * same quarter hour (minutes 0–14, 15–29, 30–44, 45–59). Under 15 minutes, the time moves 59 s
   * toward the current time. At 15 minutes or more, the time is pulled to an edge of the device's
   * own quarter hour. Example: device 10:07:30 and current 10:07:00 differ by 30 s in the same
   * quarter, so the device time becomes 10:07:00.
   */
  public boolean checkTime(Calendar cDevice, Calendar cCurrent) {
      boolean ret = false;
      int minuteDevice = cDevice.get(Calendar.MINUTE);
      int minuteCurrent = cCurrent.get(Calendar.MINUTE);
      long timeDif = cDevice.getTimeInMillis()-cCurrent.getTimeInMillis();
      long timeDifAbs = timeDif;
      if (timeDif < 0) timeDifAbs = -timeDif;
      if (timeDifAbs < 5000) {//5Sec
          ret = false;//timeOk = true
      }
      else if (timeDifAbs < 1L * 60L * 1000L) { // < 1Minute:
        //change time
        Debug.println("timeDifAbs < 60000L");
        //Prüfen, ob das Device auch im selben Intervall ist
        if (minuteDevice >=0 && minuteDevice < 15) {
          if (minuteCurrent >= 0 && minuteCurrent < 15) {
               ret = true;
          }
        }
        else if (minuteDevice >=15 && minuteDevice <30) {
          if (minuteCurrent >= 15 && minuteCurrent < 30) {
              ret = true;
          }
        }
        else if (minuteDevice >=30 && minuteDevice <45) {
         if (minuteCurrent >= 30 && minuteCurrent < 45) {
              ret = true;
         }

       }
       else if (minuteDevice >=45) {
         if (minuteCurrent >= 45)
            ret = true;
       }
       // Both times are in the same quarter hour, so the device can jump straight to the current
       // time without leaving it.
       if (ret)
          sv9Device.setTime(cCurrent.getTimeInMillis());
    }
    else if (timeDifAbs < 15L * 60L * 1000L) {
               Debug.println("timeDifAbs < 900000L minuteDevice:"+minuteDevice);
               // The boundaries are exclusive here, so minutes 0, 15, 30 and 45 on either side
               // block the step.
               if (minuteDevice >0 && minuteDevice < 15) {
                   if (minuteCurrent > 0 && minuteCurrent < 15)
                    ret = true;
               }
               else if (minuteDevice > 15 && minuteDevice <30) {
                  if (minuteCurrent > 15 && minuteCurrent < 30)
                    ret = true;
               }
               else if (minuteDevice > 30 && minuteDevice < 45) {
                    if (minuteCurrent >30 && minuteCurrent < 45)
                    ret = true;
               }
               else if (minuteDevice > 45) {
                   if (minuteCurrent > 45)
                    ret = true;
               }
            // One step of 59 s per check. Example: device 10:20:00 and current 10:25:00 become
            // 10:20:59.
            if (ret) {
              if (sv9Device.getTime() < cCurrent.getTimeInMillis())
                 sv9Device.setTime(sv9Device.getTime()+59000);
              else
                 sv9Device.setTime(sv9Device.getTime()-59000);
            }

         }
         else {
           Debug.println("timeDif >0L");
            // When the device is ahead, it is set back to the first minute of its quarter hour;
            // when behind, to the last minute. The hour and seconds stay the same. Example: device
            // 11:50 and current 11:20 give 11:45; device 11:05 and current 11:40 give 11:14.
            if (timeDif > 0L) {
                if (minuteDevice >= 45) {
                   cDevice.set(Calendar.MINUTE,45);
                }
                else if (minuteDevice >= 30) {
                   cDevice.set(Calendar.MINUTE,30);
                }
                else if (minuteDevice >= 15) {
                    cDevice.set(Calendar.MINUTE,15);
                 }
                else {
                    cDevice.set(Calendar.MINUTE,0);
                }
                sv9Device.setTime(cDevice.getTimeInMillis());
            }
            else {
                if (minuteDevice >= 45) {
                   cDevice.set(Calendar.MINUTE,59);
                }
                else if (minuteDevice >= 30) {
                   cDevice.set(Calendar.MINUTE,44);
                }
                else if (minuteDevice >= 15) {
                    cDevice.set(Calendar.MINUTE,29);
                 }
                else {
                    cDevice.set(Calendar.MINUTE,14);
                }
                sv9Device.setTime(cDevice.getTimeInMillis());

            }

            Debug.println("CheckTime:"+ret+" "+" Device:"+Toolbox.getTimeString(cDevice.getTimeInMillis())+" Akt.:"+Toolbox.getTimeString(cCurrent.getTimeInMillis()));
            // This branch always requests a write.
            ret = true; //send output to the device
         }
  return ret;
  }
}
