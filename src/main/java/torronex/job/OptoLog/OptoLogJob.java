/*
 * execute runs the steps in a fixed order. First readLP starts an OptoLogDayPeriodReader and
 * checks once a second until dataChanged reports the data (26) or a failure (9999). Then, when the
 * last clock sync is over an hour old, checkTime compares the device clock and sets it if needed.
 * Finally save stores the rows. Reader threads report back only through dataChanged, write and
 * writeError. The flags they set are the state shared with the job, and errorLogText collects
 * every message for the JobException. A failing clock check is printed and does not fail the job.
 */
package torronex.job.OptoLog;

import torronex.DataRow;
import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogDateReader;
import torronex.Device.OptoLog.Reader.OptoLogDayPeriodReader;
import torronex.Device.OptoLog.Writer.OptoLogDateWriter;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.DBException;

import java.util.Calendar;

/**
 * Reads the period values of one OptoLog from - till (scheduled: from the last stored value up
 * to now), stores them as a DataPackage and, at most once an hour, sets the device clock when it
 * is more than 5 s off.
 */
public class OptoLogJob extends BasicJob implements WriteListener, ErrorListener, DataChangeListener
{
    DBOptoLogDevice device = null;
    OptoLogDevice optoLogDevice = null;
    long from = 0;
    long till = 0;
    String errorLogText = "";
    boolean lpIsReceived = false;
    boolean readFailed = false;
    boolean timeIsReceived = false;
    boolean timeIsWritten = false;

    /** from and till stay 0: readLP takes them from the last stored value. */
    public OptoLogJob(DBOptoLogDevice device)
    {
        super(device);
        this.device = device;
        optoLogDevice = device.getOptoLogDevice();
    }

    public OptoLogJob(DBOptoLogDevice device, long from, long till)
    {
        this(device);
        this.from = from;
        this.till = till;
    }

    @Override
    public String getJobTypeName()
    {
        return "OptoLogJob";
    }

    @Override
    public void execute() throws Exception
    {
        lpIsReceived = false;
        errorLogText = "";
        optoLogDevice.addChangeListener(this);
        readLP();
        // lastSync is only updated when checkTime ends without an exception, so a failed check is
        // tried again on the next run.
        if (optoLogDevice.getDBDevice().getLastSync() < (System.currentTimeMillis() - 3600000L))
        {
            try
            {
                checkTime();
                optoLogDevice.getDBDevice().setLastSync(System.currentTimeMillis());
                optoLogDevice.getDBDevice().store();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        notifyReadReady();
        save();
    }

    /**
     * Reads the period values and waits for the reader's end (change 26, or 9999).
     */
    public void readLP() throws Exception
    {
        if (from == 0 && till == 0)
        {
            initTime();
        }
        // Reset before the reader starts, so a failure notice from an earlier run does not end
        // this wait.
        readFailed = false;
        BasicReader.startReader(this, this, new OptoLogDayPeriodReader(optoLogDevice, from, till));
        int i = 0;
        int waitTime = getWaitTime();
        // One check per second, so a range of 3 days allows about 90 checks.
        while (!lpIsReceived && !readFailed && i++ < waitTime)
        {
            Thread.sleep(1000);
        }
        if (!lpIsReceived)
        {
            // After a failure notice the collected log text is the message; otherwise the message
            // names the seconds waited.
            throw new JobException(readFailed ? errorLogText : "Timeout: " + waitTime);
        }
    }

    /** 30 s a day of the range, at least 60 s, at most 900 s (the reader's own limit). */
    public int getWaitTime()
    {
        // Integer division: 2 days 10 hours gives 2 + 1 = 3 days, so 90 s. A range of a few hours
        // gives 1 day and 30 s, which is raised to 60.
        long days = (till - from) / (24 * 3600 * 1000L) + 1;
        return (int) Math.max(60, Math.min(900, days * 30));
    }

    /**
     * till is now; from is the last stored value, or midnight two days ago when nothing has been
     * stored yet.
     */
    public void initTime() throws Exception
    {
        till = System.currentTimeMillis();
        long last = device.getDBDevice().getLastTimeStampFromLastData();
        // A time stamp below 1000000 ms is taken as nothing stored.
        if (last < 1000000)
        {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            // For example, a run on the 10th at 14:30 reads from the 8th at 00:00.
            c.add(Calendar.DAY_OF_YEAR, -2);
            from = c.getTimeInMillis();
        }
        else
        {
            // Starting at the last stored value; because save keeps only rows with time > from,
            // that value is not stored twice.
            from = last;
        }
    }

    /** Stores the period values read in this run as one DataPackage. */
    public void save() throws Exception
    {
        write(this, "SAVE");
        DataPackage dataPackage = DataPackage.create(device.getDBDevice());
        for (DataRow r : optoLogDevice.optoLogDayPeriodData())
        {
            // Rows outside from–till are dropped, including any the device reports after till.
            if (r.getTime() > from && r.getTime() <= till)
            {
                DataPackageRow row = dataPackage.createRow(r.getTime());
                for (int i = 0; i < r.size(); i++)
                {
                    row.add(r.getDouble(i));
                }
            }
        }
        // Rows stored already (a request over a stored range) raise UNIQUE after the new rows are
        // stored; they are dropped.
        try { device.getDBDevice().getDBFactory().storeDataPackage(dataPackage); }
        catch (DBException ex) { if (ex.getID() != DBException.UNIQUE) throw ex; }
    }

    /**
     * Reads the device clock and writes the current time when it is more than 5 s off.
     */
    public void checkTime() throws Exception
    {
        timeIsReceived = false;
        // Cleared so a clock value from an earlier check is not compared again.
        optoLogDevice.setTime(0);
        BasicReader.startReader(this, this, new OptoLogDateReader(optoLogDevice));
        // Waits up to 20 * 500 ms = 10 s; if the reply comes later, timeIsReceived stays false and
        // no time is written.
        waitFor(20, 0);
        // For example, a device 7 s behind gives 7000 > 5000, so its clock is set, while 4 s off
        // is left alone.
        if (timeIsReceived && Math.abs(optoLogDevice.getTime() - System.currentTimeMillis()) > 5000L)
        {
            timeIsWritten = false;
            optoLogDevice.setTime(System.currentTimeMillis());
            BasicReader.startReader(this, this, new OptoLogDateWriter(optoLogDevice));
            // The wait ends on notice 35 or after 10 s; either way checkTime returns normally.
            waitFor(20, 1);
        }
    }

    /** Waits up to count * 500 ms for the clock read (what 0) or write (what 1). */
    void waitFor(int count, int what) throws InterruptedException
    {
        int i = 0;
        // readFailed also ends the wait, so a failure notice stops the clock wait at once.
        while (i++ < count && !readFailed && !(what == 0 ? timeIsReceived : timeIsWritten))
        {
            Thread.sleep(500);
        }
    }

    @Override
    public void dataChanged(Object source, int type)
    {
        if (type == 26)
        {
            lpIsReceived = true;
        }
        else if (type == 11)
        {
            timeIsReceived = true;
        }
        else if (type == 35)
        {
            timeIsWritten = true;
        }
        else if (type == 9999)
        {
            readFailed = true;
        }
    }

    @Override
    public void write(Object source, String text)
    {
        super.write(source, text);
        errorLogText += text;
    }

    @Override
    public void writeError(Object source, int type, String text)
    {
        super.writeError(source, type, text);
        errorLogText += text;
    }

    @Override
    public void reset()
    {
        from = 0;
        till = 0;
        errorLogText = "";
        // The clock flags are not touched here; checkTime clears them itself before each use.
        lpIsReceived = false;
    }

    @Override
    public void removeListener()
    {
        optoLogDevice.removeChangeListener(this);
    }

    @Override
    public long getMaxTime()
    {
        return 1800000L;
    }
}
