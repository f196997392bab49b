/*
 * Reads the load profile of one MSL device for a time range on its own thread and writes it as a
 * semicolon-separated text file. execute opens the device and registers this object as its
 * listener. readLP then requests the profile and waits until the device reports change type 10
 * through dataChanged. After the device is closed, the rows are saved and CHANGE_OK or
 * CHANGE_ERROR is forwarded to the registered change listeners; from and till are millisecond
 * times given to the constructor.
 */
package torronex.job.MSLFile;

import torronex.DataRow;
import torronex.Device.MSL.MSLDevice;
import torronex.Port;
import torronex.PortOwner;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.JobException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MSLJobDaily extends Thread implements WriteListener, ErrorListener, DataChangeListener, PortOwner {
    public static final int CHANGE_OK = 1;
    public static final int CHANGE_ERROR = 2;
    WriteListener writeListener = null;
    ErrorListener errorListener = null;
    ArrayList<DataChangeListener> changeListenerList = null;
    public static final long MAXDIF = 9999999000L;
    long from = 0;
    long till = 0;
    int year = 0;
    int month = 0;
    MSLDevice device = null;
    String errorLogText = null;
    /**
     * Set from the device's callback and polled by readLP.
     */
    boolean lpIsReceived = false;
    File file = null;

    public MSLJobDaily(MSLDevice device, File file, long from, long till) {
        super("MSLJobDaily_" + device.getName());
        this.device = device;
        this.from = from;
        this.till = till;
        this.file = file;
    }

    public String getOwnerName() {
        return "MSLJobDaily_" + device.getName();
    }

    public void setWriteListener(WriteListener writeListener) {
        this.writeListener = writeListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void write(Object source, String text) {
        if (writeListener != null) {
            writeListener.write(source, text);
        }
    }

    public void writeError(Object source, int type, String text) {
        if (errorListener != null) {
            errorListener.writeError(source, type, text);
        }
    }

    /**
     * Duplicates are ignored, and the list holds at most 100 listeners, dropping the oldest when
     * it grows past that.
     */
    public void addChangeListener(DataChangeListener listener) {
        if (changeListenerList == null) {
            changeListenerList = new ArrayList<DataChangeListener>();
        }
        if (!changeListenerList.contains(listener)) {
            changeListenerList.add(listener);
        }
        if (changeListenerList.size() > 100) {
            changeListenerList.remove(0);
        }
    }

    /**
     * Events other than type 10, including the device's own and this job's result codes, are
     * passed on to every listener.
     */
    public void dataChanged(Object source, int type) {
        // type 10 signals that the load profile has been received
        if (type == 10) {
            lpIsReceived = true;
        }
        else if (changeListenerList != null) {
            for (DataChangeListener l: changeListenerList) {
                l.dataChanged(source, type);
            }
        }
    }

    /**
     * Exceptions are reported as error type 5, which reaches no one unless an error listener was
     * set.
     */
    public void run() {
        try {
            execute();
        }
        catch (Exception ex) {
            writeError(this, 5, ex.getMessage());
        }
    }

    /**
     * isClosed keeps the outer finally from closing the device a second time, while the outer
     * finally still closes it if reload or listener setup throws before open. A timeout or other
     * exception from readLP leaves execute before any CHANGE_ERROR is sent, so listeners then
     * receive no result code.
     */
    public void execute() throws Exception {
        // from und till Unix - Zeit
        lpIsReceived = false;
        boolean isClosed = false;
        try {
            device.reload();
            boolean wasOK = true;
            errorLogText = "";
            device.setWriteListener(this);
            device.setErrorListener(this);
            device.addChangeListener(this);
            try {
                if (device.open(this) == Port.PORT_OK) {
                    errorLogText = "";
                    readLP();
                }
                else {
                    wasOK = false;
                }
            }
            catch (Exception e) {
                throw e;
            }
            finally {
                device.close(this);
                isClosed = true;
            }
            if (!wasOK) {
                dataChanged(this, CHANGE_ERROR);
                throw new JobException(errorLogText);
            }
            if (!lpIsReceived) {
                dataChanged(this, CHANGE_ERROR);
                throw new JobException(errorLogText);
            }
            save();
            dataChanged(this, CHANGE_OK);
        }
        finally {
            if (!isClosed)
                device.close(this);
        }
    }

    /**
     * A range request extends 90000000 ms (25 hours) past till. Afterwards it waits up to
     * getWaitTime seconds for the device to signal completion and throws JobException on timeout.
     */
    public void readLP() throws Exception {
        // ranges of ten days or more over non-TCP ports read the whole load profile
        if (!(device.getPort() instanceof TCPPort) && till - from >= 864000000L)
            device.readLP(this, this);
        else
            device.readLP(this, this, from, till + 90000000L);
        int i = 0;
        int waitTime = getWaitTime();
        while (!lpIsReceived && i++ < waitTime)
            Thread.sleep(1000);
        if (!lpIsReceived)
            throw new JobException("Timeout: " + waitTime);
    }

    /**
     * Allows 50 seconds per day between the days of year of from and till, wrapping over the year
     * end: from on day 360 and till on day 5 gives (366 - 360 + 5) * 50 = 550. The same day, or an
     * unset time, gives 100.
     */
    public int getWaitTime() {
        int ret = 100;
        if (from > 0 && till > 0) {
            Calendar cFrom = Calendar.getInstance();
            cFrom.setTimeInMillis(from);
            Calendar cTill = Calendar.getInstance();
            cTill.setTimeInMillis(till);
            cFrom.after(cFrom);
            int dayFrom = cFrom.get(Calendar.DAY_OF_YEAR);
            int dayTill = cTill.get(Calendar.DAY_OF_YEAR);
            if (dayTill > dayFrom)
                ret = (dayTill - dayFrom) * 50;
            else if (dayTill < dayFrom) {
                ret = (366 - dayFrom + dayTill) * 50;
            }
        }
        return ret;
    }

    /**
     * Sets till to the current minute with seconds zeroed and from 40 days earlier.
     */
    public void tcpTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.SECOND, 0);
        till = c.getTimeInMillis();
        c.add(Calendar.DAY_OF_YEAR, -40);
        from = c.getTimeInMillis();
    }

    /**
     * Overwrites the file. Each row is the GMT time as dd.MM.yyyy;HH:mm, then ';' and each column
     * value, ending in CRLF. Rows come from mslData(from, till) once mslData() is non-null.
     */
    public void save() throws Exception {
        write(this, "SAVE");
        BufferedWriter f = new BufferedWriter(new FileWriter(file));
        String text = "";
        if (device.mslData() != null) {
            for (DataRow r: device.mslData(from, till)) {
                f.write(Toolbox.getGMTTimeString("dd.MM.yyyy;HH:mm", r.getTime()));
                text = "";
                for (int i = 0; i < r.size(); i++) {
                    text += ";" + formatNumber(r.getDouble(i));
                }
                f.write(text + "\r\n");
            }
        }
        f.close();
    }

    /**
     * Uses the default locale's decimal separator, no grouping and at most two decimals, so
     * 1234.567 becomes 1234.57 in an English locale.
     */
    protected synchronized String formatNumber(double n) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(2);
        return nf.format(n);
    }

    /**
     * Clears range and state but keeps device, file and listeners.
     */
    public void reset() {
        from = 0;
        till = 0;
        year = 0;
        month = 0;
        errorLogText = null;
        lpIsReceived = false;
    }
}
