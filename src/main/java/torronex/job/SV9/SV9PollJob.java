/*
 * Polls an SV9 device on its own thread for its current online values and its state, and keeps one
 * SV9PollData record per database device. execute opens the device port, runs readOnline and then
 * readState, each of which starts a reader and waits for dataChanged to report type 35 or 39, and
 * closes the port. It then stores either the read values or an error record with fixed placeholder
 * values, and notifies change listeners with CHANGE_OK or CHANGE_ERROR. Records are cached across
 * all instances in a static map keyed by database device ID under the class lock.
 */
package torronex.job.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9OnlineReader;
import torronex.Device.SV9.Reader.SV9StateReader;
import torronex.Device.SV9.SV9OnlineData;
import torronex.Log.LogCenter;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.JobException;

import frontoffice.Database.Communication.SV9PollData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SV9PollJob extends Thread implements WriteListener,ErrorListener,DataChangeListener, PortOwner {


    /**
     * Targets for forwarding; while null, write and writeError drop the output.
     */
    WriteListener writeListener = null;
    ErrorListener errorListener = null;
    /**
     * Created on the first add and set back to null when the last listener is removed, so
     * dataChanged can skip the loop.
     */
    ArrayList<DataChangeListener> changeListenerList = null;
    /**
     * Shared by every poll job; getSV9PollData clears it once more than 100000 accesses have been
     * counted.
     */
    static HashMap<Long, SV9PollData> map = new HashMap<Long, SV9PollData>();

    public static final long MAXDIF = 9999999L * 1000; //ca. 4 Monate in Millisekunden

    DBSV9Device device = null;
    String errorLogText = null;
    boolean onlineIsReceived = false;
    boolean stateIsReceived = false;

    public SV9PollJob(DBSV9Device device) {
        super("SV9PollJob_" + device.getSV9Device().getName());
        this.device = device;
    }

    public String getOwnerName() { return "SV9PollJob_" + device.getSV9Device().getName(); }

    public void setWriteListener(WriteListener writeListener) {
       this.writeListener =  writeListener;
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
     * Duplicates are ignored. Once a 101st listener is added, the oldest one at index 0 is
     * removed.
     */
    public void addChangeListener(DataChangeListener listener) {
        if (changeListenerList == null) changeListenerList = new ArrayList<DataChangeListener>();
        if (!changeListenerList.contains(listener))
            changeListenerList.add(listener);
        if (changeListenerList.size() > 100) changeListenerList.remove(0);
    }

    public void removeChangeListener(DataChangeListener listener) {
        if (changeListenerList != null) {
            changeListenerList.remove(listener);
            if (changeListenerList.size() == 0) changeListenerList = null;
        }
    }

    /**
     * Passed to this object's own dataChanged; they fall through to the forwarding branch and
     * reach the registered listeners.
     */
    public static final int CHANGE_OK = 1;
    public static final int CHANGE_ERROR = 2;

    /**
     * Types 35 and 39 only set the received flags and are not forwarded. Every other type goes to
     * the listeners in registration order.
     */
    public void dataChanged(Object source, int type) {
        if (type == 35)
            onlineIsReceived = true;
        else if (type == 39){
          stateIsReceived = true;
        }
        else {
            if (changeListenerList != null) {
                DataChangeListener l = null;
                Iterator it = changeListenerList.iterator();
                while (it.hasNext()) {
                  l = (DataChangeListener)it.next();
                  l.dataChanged(source, type);
                }
            }
        }
    }

    /**
     * Any exception is reported through writeError with type 5 and its message. The change
     * listener is removed only when execute returns normally.
     */
    public void run() {
        try {
            execute();
            device.getDevice().removeChangeListener(this);
        } catch (Exception ex) {
            writeError(this, 5, ex.getMessage());
        }
    }

    public void execute() throws Exception {
        stateIsReceived = false;
        onlineIsReceived = false;
        // Marks that the inner finally has handled closing, so the outer finally does not close
        // the port a second time.
        boolean isClosed = false;
        try {
            boolean wasOK = true;
            errorLogText = "";
            device.getDevice().setWriteListener(this);
            device.getDevice().setErrorListener(this);
            device.getDevice().addChangeListener(this);
            boolean wasOpen = false;
            try {
                LogCenter.getDefault().add(2,
                                   device.getSV9Device().getPort(),
                                  "START POLL-JOB:" + device.getDevice().getName() + "  " +
                                  Toolbox.getTimeString(System.currentTimeMillis()));

                // The port is opened with this job as owner. If that fails, the reads are skipped
                // and wasOK is false, which leads to an error record below.
                if (device.getSV9Device().open(this) == Port.PORT_OK) {
                    wasOpen = true;
                    errorLogText = "";
                    readOnline();
                    readState();
                }
                else wasOK = false;
            } catch (Exception e) {
                // A timeout or any other failure during the reads stores the error record before
                // the exception is passed on.
                savePollError();
                if (wasOpen) device.getSV9Device().close(this);
                throw e;
            } finally {
                if (wasOpen) device.getSV9Device().close(this);
                isClosed = true;
                LogCenter.getDefault().add(2,
                                   device.getSV9Device().getPort(),
                                   "READY POLL-JOB:" + device.getDevice().getName() + "  " +
                                   Toolbox.getTimeString(System.currentTimeMillis()));
            }
                if (wasOK) {
                    // Both replies are required; one without the other counts as a failed poll.
                    if (stateIsReceived && onlineIsReceived) {
                      save();
                      dataChanged(this,CHANGE_OK);
                    }
                    else {
                      savePollError();
                      dataChanged(this,CHANGE_ERROR);
                      throw new JobException(errorLogText);
                    }
                }
                else {
                  savePollError();
                  dataChanged(this,CHANGE_ERROR);
                  throw new JobException(errorLogText);
                }
        }
        finally {
            // This is reached still open only if something failed before the inner try, for
            // example while registering listeners.
            if (!isClosed) {
                device.getDevice().close(this);
            }
        }
    }

    /**
     * Waits up to 20 × 500 ms = 10 s. The timeout message reports the count 20, not seconds.
     */
    public void readOnline() throws Exception {
            onlineIsReceived = false;
            SV9OnlineReader reader = new SV9OnlineReader(device.getSV9Device());
            BasicReader.startReader(this, this, reader);
            int i = 0;
            int waitTime = 20;
            while (!onlineIsReceived && i++ < waitTime) {
                Thread.sleep(500);
            }
            if (!onlineIsReceived) {
                throw new JobException("Timeout: " + waitTime);
            }
    }

    /**
     * Same wait as readOnline, driven by the type 39 notification.
     */
    public void readState() throws Exception {
            stateIsReceived = false;
            SV9StateReader reader = new SV9StateReader(device.getSV9Device());
            BasicReader.startReader(this, this, reader);
            int i = 0;
            int waitTime = 20;
            while (!stateIsReceived && i++ < waitTime) {
                Thread.sleep(500);
            }
            if (!stateIsReceived) {
                throw new JobException("Timeout: " + waitTime);
            }
    }

    

    /**
     * Stamps the record with the local poll time, not the device time. A non-null state array must
     * have at least 11 entries, inputSpecialState at least 2, and inputState at least 3, or the
     * indexing fails.
     */
    public void save() throws Exception {
        write(this, "SAVE");
        SV9OnlineData data = device.getSV9Device().getSV9OnlineData();
        int[] state = device.getSV9Device().getStates();
        boolean[] inputState = device.getSV9Device().getInputState();
        int[] inputSpecialState = device.getSV9Device().getInputSpecialState();
        SV9PollData s = getSV9PollData();
        s.setTimeStamp(System.currentTimeMillis());
        s.setCurrent(data.getCurrent());
        s.setPhase1(data.getPhase1());
        s.setPhase2(data.getPhase2());
        s.setPhase3(data.getPhase3());
        s.setTemperature(data.getTemperature());
        s.setDeviceState(device.getSV9Device().getDeviceState());
        s.setErrorInput(device.getSV9Device().getErrorInput());

        if (state != null) {
            String t = "";
            for (int i = 0; i < state.length; i++) {
               t += ";" + state[i];
            }

            s.setR1(state[0]);
            s.setR2(state[1]);
            s.setR3(state[2]);
            s.setR4(state[3]);
            s.setR5(state[4]);
            s.setR6(state[5]);
            s.setR7(state[6]);
            s.setR8(state[7]);
            s.setR9(state[8]);
            s.setR10(state[9]);
            s.setR11(state[10]);
        }
        if (inputSpecialState != null) {
            s.setInputSpecial1(inputSpecialState[0]);
            s.setInputSpecial2(inputSpecialState[1]);
        }
        if (inputState != null) {
            s.setInputState1(inputState[0]);
            s.setInputState2(inputState[1]);
            s.setInputState3(inputState[2]);
        }
        s.store();
    }

    /**
     * Measurements are set to 0, all R values and special inputs to 3, and input states to false,
     * so a failed poll still updates the stored record.
     */
    public void savePollError() throws Exception {
        write(this, "SAVE ERROR POLL DATA");
        SV9PollData s = getSV9PollData();
        s.setTimeStamp(System.currentTimeMillis());
        s.setCurrent(0);
        s.setPhase1(0);
        s.setPhase2(0);
        s.setPhase3(0);
        s.setTemperature(0);
        s.setR1(3);
        s.setR2(3);
        s.setR3(3);
        s.setR4(3);
        s.setR5(3);
        s.setR6(3);
        s.setR7(3);
        s.setR8(3);
        s.setR9(3);
        s.setR10(3);
        s.setR11(3);

        s.setInputSpecial1(3);
        s.setInputSpecial2(3);
        s.setInputState1(false);
        s.setInputState2(false);
        s.setInputState3(false);
        s.store();
    }

    static int accessCount = 0;
    /**
     * Holds both the instance lock and the class lock while reading the static cache. On a miss it
     * loads the record from the database; if none exists there, it creates one carrying the device
     * name and description and caches it under the same ID.
     */
    public synchronized SV9PollData getSV9PollData() throws Exception {
      synchronized (SV9PollJob.class) {
        if (accessCount++ > 100000) map.clear();
        SV9PollData s = map.get(device.getDBDevice().getID());
        if (s == null) {
            s = SV9PollData.get(device.getDBDevice());
            map.put(device.getDBDevice().getID(), s);
        }
        if (s == null) {
            s = new SV9PollData(device.getDBDevice());
            s.setName(device.getDBDevice().getName());
            s.setDescription(device.getSV9Device().getDescription());
            map.put(device.getDBDevice().getID(), s);
        }
        return s;
      }
    }
     /**
      * Formats in the default locale with no grouping and at most two fraction digits; for
      * example, 1234.567 becomes "1234.57" in a locale that uses a dot.
      */
     protected synchronized String formatNumber(double n) {
       NumberFormat nf = NumberFormat.getInstance();
       nf.setGroupingUsed(false);
       nf.setMaximumFractionDigits(2);
       return nf.format(n);
     }

    /**
     * Clears the flags and the log text; execute sets errorLogText to "" again before it reads.
     */
    public void reset() {
        errorLogText = null;
        stateIsReceived = false;
        onlineIsReceived = false;
    }

}
