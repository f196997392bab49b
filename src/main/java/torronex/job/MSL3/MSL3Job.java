/*
 * Runs one read cycle against an MSL3 logger and stores what it gets through the database factory.
 * execute drives the steps in order: device information readers, the load profile for a from–till
 * window, an M-Bus readout when the last one is more than 23 hours old, the Modbus channel
 * configuration, and a clock check that may rewrite the device time. Readers run through
 * BasicReader with this object as write, error and ready listener, and each step waits by polling
 * a reader's isReady or a flag set in dataChanged, sleeping between checks until a fixed count
 * runs out. Interval values go into a DataPackage in saveDefault, and M-Bus readings become
 * MBusData rows passed to WMZCreator. The from/till window, the received flags and errorLogText
 * are state shared across these steps, and reset clears most of it between runs.
 */
package torronex.job.MSL3;

import torronex.CloseListener;
import torronex.Debug;
import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Channel;
import torronex.Device.MSL3.MSL3ChannelConfig;
import torronex.Device.MSL3.MSL3Data;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigDigitaAnalogReader;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigMBusReader;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigModbusReader;
import torronex.Device.MSL3.Reader.MSL3DateReader;
import torronex.Device.MSL3.Reader.MSL3DeviceInfoReader;
import torronex.Device.MSL3.Reader.MSL3IdentifierReader;
import torronex.Device.MSL3.Reader.MSL3MBusChannelConfigMBusReader;
import torronex.Device.MSL3.Reader.MSL3MBusParaReader;
import torronex.Device.MSL3.Reader.MSL3MBusReader;
import torronex.Device.MSL3.Reader.MSL3PeriodReader;
import torronex.Device.MSL3.Reader.MSL3SerialReader;
import torronex.Device.MSL3.Reader.MSL3VersionNrReader;
import torronex.Device.MSL3.Writer.MSL3DateWriter;
import torronex.Port;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.BasicJob;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataPackage;
import frontoffice.Database.Communication.DataPackageRow;
import frontoffice.Database.Communication.MBusData;
import frontoffice.Database.Communication.MBusDevice;
import frontoffice.Database.DBException;
import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObjectList;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Acts as its own listener for every reader it starts, so progress text, errors, finished readers,
 * data-change events and port closing all come back into this object.
 */
public class MSL3Job extends BasicJob implements WriteListener, ErrorListener, ReadyListener, DataChangeListener, CloseListener {

    DBMSL3Device device = null;
    /**
     * The cast makes the product long: 9999999 * 1000 = 9,999,999,000 ms, about 115.7 days, which
     * would overflow int arithmetic. initTime uses it to decide whether the stored data is too old
     * to resume from.
     */
    public static final long MAXDIF = 9999999 * (long) 1000;
    long from = 0;
    long till = 0;
    int year = 0;
    int month = 0;
    /**
     * Gathers the text passed to write and writeError during a run; execute sets it to an empty
     * string before any reader starts.
     */
    String errorLogText = null;
    /**
     * Set by dataChanged when a load-profile event arrives; readLP throws a JobException if it is
     * still false after waiting.
     */
    boolean lpIsReceived = false;
    boolean mBusIsReceived = false;
    /**
     * Set by dataChanged on event type 1 and polled by checkTime while the date reader runs.
     */
    boolean checkTimeReady = false;
    MSL3Device msl3Device = null;
    /**
     * Assigned only at the start of execute, so saveDefault must not run before execute.
     */
    DBFactory factory = null;

    /**
     * Leaves from and till at 0, which makes readLP compute the window through initTime.
     */
    public MSL3Job(DBMSL3Device device) {
        super(device);
        this.device = device;
        msl3Device = device.getMSL3Device();
    }

    /**
     * An explicit window skips initTime; readLP may still move from forward to just after the
     * device's first period.
     */
    public MSL3Job(DBMSL3Device device, long from, long till) {
        super(device);
        this.device = device;
        msl3Device = device.getMSL3Device();
        this.from = from;
        this.till = till;
    }

    @Override
    public String getJobTypeName() {
        return "MSL3Job";
    }

    public MSL3Device getMSL3Device() {
        return msl3Device;
    }

    @Override
    public void execute() throws Exception {
        // Registering this job on the port means a closed port calls closeEvent, which stops the
        // job.
        factory = device.getDBDevice().getDBFactory();
        device.getDevice().getPort().setCloseListener(this);
        setPosition(1);
        lpIsReceived = false;
        errorLogText = "";
        msl3Device.setWriteListener(this);
        msl3Device.setErrorListener(this);
        msl3Device.addChangeListener(this);
        // Clears the timeout counter so that hasMaxTimeOutErrorCount reflects only this run.
        msl3Device.resetTimeOutErrorCount();
        try {
            setPosition(2);
            errorLogText = "";
            if (this.active) {
                setPosition(3);
                readData();
                // Too many timeouts while reading device information sets active to false, which
                // skips every later read step; the clock check and save below still run.
                if (this.msl3Device.hasMaxTimeOutErrorCount() == true) {
                    Thread.dumpStack();
                    this.active = false;
                }
                setPosition(4);
            }

            if (this.active) {
                setPosition(5);
                readLP();
                setPosition(6);
                msl3Device.getChannelConfig().initConfig();
                setPosition(7);

                // M-Bus is read only when logging is enabled and the stored last call is more than
                // 23 hours old (82,800,000 ms), so frequent job runs do not poll M-Bus each time.
                if (msl3Device.logMBusData() == true
                    && msl3Device.getDBDevice().getLastMBusCall() < (System.currentTimeMillis() - 23 * 60 * 60 * 1000)) { // 23 hours
                    setPosition(8);
                    for (MSL3MBusDevice m : msl3Device.getMBusConfig().mBusDevices()) {
                        setPosition(9);

                        // A device whose data is not OK triggers the break only when the timeout
                        // limit is reached; otherwise the loop moves on to the next device.
                        if (this.active == true && readMBus(m) == true) {
                            setPosition(10);
                            msl3Device.save();
                        } else if (msl3Device.hasMaxTimeOutErrorCount() == true) {
                            // The counter is reset here so the following configuration reads are
                            // not cut short by timeouts from the M-Bus readout.
                            Thread.dumpStack();
                            msl3Device.resetTimeOutErrorCount();
                            break;
                        }
                    }
                    setPosition(11);
                    if (this.active) {
                        setPosition(12);
                        // The configuration read fills the channel lists that the loop below
                        // checks, so it must come before storing.
                        readMBusConfig();
                        setPosition(13);
                        // Each device is stored in its own try, so one failing device is logged
                        // and the rest are still stored; the last-call time advances only for
                        // devices that have channels.
                        for (MSL3MBusDevice m : msl3Device.getMBusConfig().mBusDevices()) {
                            try {
                                if (m.mBusChannel().size() > 0) {
                                    storeMBusRawData(m);
                                    msl3Device.getDBDevice().setLastMBusCall(System.currentTimeMillis());
                                    msl3Device.getDBDevice().store();
                                }
                            } catch (Exception em) {
                                em.printStackTrace();
                                writeLog(this.job, em);
                            }
                        }
                    }
                    setPosition(14);
                }

                // sub types 4 and 5 have no Modbus configuration to read
                if (this.active && msl3Device.getSubType() != 4 && msl3Device.getSubType() != 5) {
                    // Reached only while active and for sub types other than 4 and 5.
                    setPosition(15);
                    readModbusConfig();
                    setPosition(16);
                }
            }
        } catch (Exception e) {
            throw e;
        }

        Debug.println("msl3Device.isSyncTime():" + msl3Device.isSyncTime() + " " + Toolbox.getTimeString(msl3Device.getDBDevice().getLastSync()));

        // With Debug.show() true the clock is checked on every run; otherwise only when syncing is
        // enabled and the last sync is more than one hour old (3,600,000 ms). A failed check is
        // logged and does not abort the job.
        if (Debug.show()
            || msl3Device.isSyncTime() && msl3Device.getDBDevice().getLastSync() < (System.currentTimeMillis() - 60L * 60L * 1000L)) {
            try {
                checkTime();
                msl3Device.getDBDevice().setLastSync(System.currentTimeMillis());
                msl3Device.getDBDevice().store();
            } catch (Exception e) {
                e.printStackTrace();
                writeLog(this.job, e);
            }
        }
        Debug.println("this.msl3Device.msl3Data().size():" + msl3Device.msl3Data().size());
        // notifyReadReady and save run only when readings were collected, so a run that read
        // nothing stores no data package.
        if (msl3Device.msl3Data().size() > 0) {
            setPosition(17);
            this.notifyReadReady();
            setPosition(18);
            save();
            setPosition(19);
        }
        setPosition(9999);
    }

    /**
     * These counts set reader retries and also scale the polling waits, for example MBUS_TRY_COUNT
     * * 10 = 30 one-second checks in readMBusConfig.
     */
    public static final int MBUS_TRY_COUNT = 3;
    public static final int LP_TRY_COUNT = 2;
    public static final int MODBUS_TRY_COUNT = 2;

    /**
     * Starts seven readers as one batch and then waits only for the last one, the M-Bus parameter
     * reader.
     */
    public void readData() throws Exception {
        // Waits 2 s before the first request is sent to the device.
        Thread.sleep(2000);
        java.util.ArrayList<BasicReader> list = new java.util.ArrayList<BasicReader>();

        MSL3DeviceInfoReader infoReader = new MSL3DeviceInfoReader(msl3Device);
        infoReader.setTryCount(2);
        list.add(infoReader);

        MSL3IdentifierReader identifierReader = new MSL3IdentifierReader(msl3Device);
        list.add(identifierReader);

        MSL3ChannelConfigDigitaAnalogReader mslChannelConfigDigitaAnalogReader = new MSL3ChannelConfigDigitaAnalogReader(msl3Device);
        list.add(mslChannelConfigDigitaAnalogReader);

        MSL3SerialReader serialReader = new MSL3SerialReader(msl3Device);
        list.add(serialReader);

        MSL3VersionNrReader versionNrReader = new MSL3VersionNrReader(msl3Device);
        list.add(versionNrReader);

        MSL3DateReader dateReader = new MSL3DateReader(msl3Device);
        list.add(dateReader);

        MSL3MBusParaReader paraReader = new MSL3MBusParaReader(msl3Device);
        paraReader.setTryCount(MBUS_TRY_COUNT);
        list.add(paraReader);

        // The readers go into one list, so they are handed over together in the order they were
        // added.
        BasicReader.startReaderStopOnTimeOut(this, this, this, list, 4);

        int x = 0;
        // The wait is 7 readers × 12 = 84 one-second checks; returning earlier only happens when
        // paraReader reports ready.
        int max = list.size() * 12;
        while (x++ < max && paraReader.isReady() == false) {
            Thread.sleep(1000);
        }
    }

    /**
     * Reads a single M-Bus device and returns whether its reader delivered valid data; execute
     * saves the device only on true.
     */
    public boolean readMBus(MSL3MBusDevice d) throws Exception {
        java.util.ArrayList<BasicReader> list = new java.util.ArrayList<BasicReader>();

        MSL3MBusReader mBusReader = new MSL3MBusReader(d, true);
        mBusReader.setSleepDataNotOK(5000);
        list.add(mBusReader);

        BasicReader.startReaderStopOnTimeOut(this, this, this, list, 3);

        int x = 0;
        // Up to 3 × 3 × 10 = 90 one-second checks.
        while (x++ < 3 * MBUS_TRY_COUNT * 10 && mBusReader.isReady() == false) {
            Thread.sleep(1000);
        }

        // A reader that is still not ready after the wait returns whatever isDataOK reports at
        // that moment.
        return mBusReader.isDataOK();
    }

    /**
     * Chooses the M-Bus configuration reader by device sub type; both branches wait up to 30
     * one-second checks.
     */
    public void readMBusConfig() throws Exception {
        java.util.ArrayList<BasicReader> list = new java.util.ArrayList<BasicReader>();
        // Sub type 4 uses startReader instead of startReaderStopOnTimeOut.
        if (msl3Device.getSubType() == 4) {
            MSL3MBusChannelConfigMBusReader configReader = new MSL3MBusChannelConfigMBusReader(msl3Device);
            list.add(configReader);

            BasicReader.startReader(this, this, this, list, 3);

            int x = 0;
            while (x++ < MBUS_TRY_COUNT * 10 && configReader.isReady() == false) {
                Thread.sleep(1000);
            }
        } else {
            MSL3ChannelConfigMBusReader configReader = new MSL3ChannelConfigMBusReader(msl3Device);
            list.add(configReader);

            BasicReader.startReaderStopOnTimeOut(this, this, this, list, 3);

            int x = 0;
            while (x++ < MBUS_TRY_COUNT * 10 && configReader.isReady() == false) {
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Waits up to MODBUS_TRY_COUNT * 10 = 20 one-second checks for the Modbus channel
     * configuration.
     */
    public void readModbusConfig() throws Exception {
        java.util.ArrayList<BasicReader> list = new java.util.ArrayList<BasicReader>();

        MSL3ChannelConfigModbusReader configReader = new MSL3ChannelConfigModbusReader(msl3Device);
        list.add(configReader);

        BasicReader.startReaderStopOnTimeOut(this, this, this, list, 2);

        int x = 0;
        while (x++ < MODBUS_TRY_COUNT * 10 && configReader.isReady() == false) {
            Thread.sleep(1000);
        }
    }

    /**
     * Fixes the from/till window and then reads the load profile for it, waiting up to 3600
     * one-second checks.
     */
    public void readLP() throws Exception {
        if ((from == 0L) && (till == 0L)) {
            initTime();
        } else if (device.getMSL3Device().getFirstPeriod() > 1000000000 && device.getMSL3Device().getFirstPeriod() < System.currentTimeMillis()) {
            // An explicit window is moved forward only when the device reports a plausible first
            // period earlier than now and from lies before it.
            if (from < device.getMSL3Device().getFirstPeriod()) {
                long p = 15 * 60 * 1000;
                try {
                    // Channel period is in minutes: 15 gives 15 × 60000 = 900,000 ms, which is
                    // also the fallback when reading the configuration throws.
                    p = device.getMSL3Device().getChannelConfig().getPeriod() * 60000L;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                from = device.getMSL3Device().getFirstPeriod() + p;
            }
        }
        Debug.p(msl3Device.getName() + "> from:" + Toolbox.getTimeString(from) + " till:" + Toolbox.getTimeString(till));
        // If both bounds are still 0 no load profile is requested at all.
        if (from > 0 || till > 0) {
            MSL3PeriodReader reader = new MSL3PeriodReader(msl3Device, from, till);
            reader.setJob(this.job);
            // TCP/IP ports get four tries.
            if (msl3Device.getPortType() == Port.PORT_TCPIP) {
                reader.setTryCount(4);
            }

            BasicReader.startReader(this, this, reader);

            int x = 0;
            // 360 × 10 = 3600 checks, so the wait can last about one hour.
            while (x++ < 360 * 10 && reader.isReady() == false) {
                Thread.sleep(1000);
            }
            // Success is judged by the lpIsReceived flag from dataChanged, not by isReady, so a
            // reader that ends without a load-profile event still fails the job.
            if (lpIsReceived == false) {
                throw new JobException("Timeout: 600");
            }
        }
    }

    public void save() throws Exception {
        // Goes through write, so the text is also appended to errorLogText.
        write(this, "SAVE\r\n");
        saveDefault();
    }

    /**
     * Turns the readings inside from..till into one DataPackage, one row per reading time, and
     * stores it.
     */
    public void saveDefault() throws Exception {
        setPosition(101);
        // Reloads the database device so the channel data used below is current.
        this.dbDevice.getDBDevice().reload(); // refresh channel

        DataPackage dataPackage = DataPackage.create(this.dbDevice.getDBDevice());
        DataPackageRow row = null;

        MSL3ChannelConfig config = msl3Device.getChannelConfig();
        ((DBMSL3Device) dbDevice).checkChannel();

        // Converts the configured period from minutes to seconds, so 15 becomes 900.
        int period = config.getPeriod() * 60;

        // A zero or negative device period falls back to the period stored for the database
        // device.
        if (period <= 0) {
            period = this.dbDevice.getDBDevice().getPeriod();
        }

        MSL3Channel msl3Channel = null;
        int channelCount = config.getCount();
        // The readings are copied into a new list before they are walked.
        ArrayList<MSL3Data> dataList = new ArrayList(msl3Device.msl3Data(from, till));
        MSL3Data r;
        double myValue = 0, v1 = 0, v2 = 0;
        int i1;
        int index = 0;
        boolean test = false;
        setPosition(102);
        for (java.util.Iterator<MSL3Data> it = dataList.iterator(); it.hasNext();) {
            r = it.next();
            setPosition(103);
            // Readings without values are skipped, so they create no row.
            if (r.getCount() > 0) {
                setPosition(104);
                row = dataPackage.createRow(r.getTime());
                row.setPeriod(period);
                setPosition(105);
                // Stops at whichever is smaller, the reading's value count or the configured
                // channel count, so surplus values are dropped.
                for (i1 = 0; i1 < r.getCount() && i1 < channelCount; i1++) {

                    myValue = 0;
                    msl3Channel = config.getChannel(i1);
                    myValue = r.getCalcValue(i1);
                    test = false;

                    setPosition(106);
                    setPosition(115); // Default
                    // Values are keyed by the channel's own number, not by their index in the
                    // reading.
                    row.addValue(msl3Channel.getChannelNr(), myValue);
                    setPosition(116);
                }
            }
            index++;
        }
        setPosition(120);
        if (dataPackage.rows().size() > 0) {
            try {

                Debug.println("------ savegetDBDevice():" + msl3Device.getDBDevice().getName() + "  " + dataPackage.rows().size());
                factory.storeDataPackage(dataPackage);
                Debug.println("------ savegetDBDevice() OK:" + msl3Device.getDBDevice().getName());

            } catch (DBException ex) {
                // UNIQUE errors are not logged, so a window that overlaps data already stored does
                // not fill the log; other database errors are logged and not rethrown.
                if (ex.getID() != DBException.UNIQUE) {
                    ex.printStackTrace();
                    writeLog(this.job, ex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setPosition(199);
    }

    /**
     * For period 3600 returns true only when the minute of the time is above 50 or below 5, for
     * example 10:52 or 11:03 but not 10:30; any other period returns true.
     */
    public boolean isValueForPeriod(int period, long time) {
        boolean ret = false;
        if (period == 3600) { // check minute
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(time);
            int min = c.get(java.util.Calendar.MINUTE);
            if (min > 50 || min < 5) {
                ret = true;
            }
        } else if (period == 3600) { // check hour
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTimeInMillis(time);
            int hour = c.get(java.util.Calendar.HOUR_OF_DAY);
            if (hour == 0) {
                int min = c.get(java.util.Calendar.MINUTE);
                if (min < 5) {
                    ret = true;
                }
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Formats a value as upper-case hex for M-Bus descriptions, for example 19 gives "13".
     */
    public String h(int value) {
        if (value >= 0) {
            return Integer.toHexString(value).toUpperCase();
        } else {
            // Negative values become their magnitude plus 127: -1 gives 128, printed as "80".
            int x = Math.abs(value) + 127;
            return Integer.toHexString(x).toUpperCase();
        }
    }

    @Override
    public void dataChanged(Object source, int type) {
        // load profile received
        if (type == 1711 || type == 9999) {
            // Event codes 1711 and 9999 both mark the load profile as received for readLP.
            lpIsReceived = true;
        }
        // device time received
        if (type == 1) {
            checkTimeReady = true;
        }
    }

    /**
     * Computes the load-profile window: till is now and from depends on the last stored data or,
     * failing that, on the job period.
     */
    public void initTime() throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Only seconds are cleared, so till keeps the current milliseconds.
        c.set(Calendar.SECOND, 0);
        till = c.getTimeInMillis();

        // A value above 10000 counts as a real stored timestamp.
        long deviceLastTime = device.getDBDevice().getLastTimeStampFromLastData();
        if (deviceLastTime > 10000) { // von letzte Zeit Stand system
            // A gap of more than MAXDIF (about 115.7 days) restarts from midnight ten days ago
            // instead of from the last stored time.
            if (System.currentTimeMillis() - deviceLastTime > MAXDIF) {
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.DAY_OF_YEAR, -10); // get data from the last ten days
                from = c.getTimeInMillis();
            } else {
                // Starts one minute before the last stored time, so the window overlaps what was
                // already saved.
                from = deviceLastTime - 60 * 1000;
            }
        } else {
            // Set the start time depending on the job cycle from the job period
            if (job.getPeriod() == 1 /* DAY*/) {
                // Job period 1 and any unknown period start at midnight of the previous day.
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.DAY_OF_YEAR, -1); // get data from the last day
                from = c.getTimeInMillis();
            } else if (job.getPeriod() == 2 /*Job.WEEK*/) {
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.WEEK_OF_YEAR, -2); // get data from the last two week
                from = c.getTimeInMillis();
            } else if (job.getPeriod() == 3 /*Job.MONTH*/) {
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                // Period 3 starts on the first of the previous month: a run on the 17th at 10:20
                // gives the 1st of last month at 00:00.
                c.set(Calendar.DATE, 1); // set to begin of month
                c.add(Calendar.MONTH, -1); // get data from the last month
                from = c.getTimeInMillis();
            } else {
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.add(Calendar.DAY_OF_YEAR, -1); // get data from the last day
                from = c.getTimeInMillis();
            }

            // Same clamp as in readLP: from never lies before the device's first period plus one
            // interval.
            if (device.getMSL3Device().getFirstPeriod() > 1000000000 && device.getMSL3Device().getFirstPeriod() < System.currentTimeMillis()) {
                if (from < device.getMSL3Device().getFirstPeriod()) {
                    long p = 15 * 60 * 1000;
                    try {
                        p = device.getMSL3Device().getChannelConfig().getPeriod() * 60000L;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    from = device.getMSL3Device().getFirstPeriod() + p;
                }
            }
            Debug.show();
        }
    }

    @Override
    public void write(Object source, String text) {
        // Keeps the base output and appends the same text to errorLogText.
        super.write(source, text);
        String errorLogText = this.errorLogText;
        this.errorLogText = errorLogText + text;
    }

    @Override
    public void writeError(Object source, int type, String text) {
        // Errors are appended to errorLogText in the same way as normal output.
        super.writeError(source, type, text);
        String errorLogText = this.errorLogText;
        this.errorLogText = errorLogText + text;
    }

    @Override
    public void reset() {
        // Clearing from and till makes the next execute compute a fresh window through initTime.
        from = 0;
        till = 0;
        year = 0;
        month = 0;
        errorLogText = null;
        lpIsReceived = false;
    }

    @Override
    public void removeListener() {
        // Removes only the change listener; the write and error listeners stay set on the device.
        device.getMSL3Device().removeChangeListener(this);
    }

    @Override
    public void isReady(Object object) throws Exception {
        // Each finished reader causes the device state to be saved.
        msl3Device.save();
    }

    WMZCreator wmzCreator = null;

    /**
     * Writes one timestamped snapshot of an M-Bus device's channels to the database and hands the
     * stored rows to WMZCreator.
     */
    public void storeMBusRawData(MSL3MBusDevice msl3MBusDevice) throws Exception {
        setPosition(201);
        // The database device is looked up by counter number, serial number and address as text;
        // if none matches, a new one is created and stored.
        MBusDevice mBusDevice = msl3Device.getDBDevice().getMBusByCounterNr(msl3MBusDevice.getRechenwerksNr(), msl3MBusDevice.getSerialNr(), msl3MBusDevice.getAddress() + "");

        ArrayList<MBusData> mBusList;
        MBusData data;
        int i;
        long tCurrent;
        DBObjectList<MBusData> myList = null;

        if (mBusDevice == null) {
            mBusDevice = msl3Device.getDBDevice().createMBusDevice(msl3MBusDevice.getRechenwerksNr());
            mBusDevice.setName(msl3MBusDevice.getName());
            mBusDevice.setDescription("");
            mBusDevice.setSerialNr(msl3MBusDevice.getSerialNr() + "");
            mBusDevice.setCounterNr(msl3MBusDevice.getRechenwerksNr());
            mBusDevice.setManufactor(msl3MBusDevice.getManufactor());
            mBusDevice.setAddress(msl3MBusDevice.getAddress() + "");
            mBusDevice.setCreationTime(System.currentTimeMillis());
            mBusDevice.store();
        }

        // The stored address is rewritten when it is null or not equal to the device's current
        // address.
        if (mBusDevice.getAddress() == null || mBusDevice.getAddress().equals(msl3MBusDevice.getAddress()) == false) {
            mBusDevice.setAddress(msl3MBusDevice.getAddress() + "");
            mBusDevice.store();
        }

        if (msl3MBusDevice.mBusChannel() != null) {
            tCurrent = System.currentTimeMillis();
            data = null;
            mBusList = new ArrayList<MBusData>();
            i = 0;

            for (MSL3MBusChannel r : msl3MBusDevice.mBusChannel()) {
                // Pre-increment makes positions run 1 to 50; the 51st channel ends the loop.
                if (++i > 50) {
                    break;
                }
                data = mBusDevice.createMBusData();
                data.setTimeStamp(tCurrent);
                data.setPosition(i);
                data.setFactor(r.getFactor());
                data.setName(r.getName());
                data.setDescription(h(r.getDif()) + "." + h(r.getDife()) + "." + h(r.getVif()) + "." + h(r.getVife()));
                data.setDataTime(r.getTime());
                data.setValue(r.getValue());
                data.setDIF(r.getDif());
                data.setDIFE(r.getDife());
                data.setVIF(r.getVif());
                data.setVIFE(r.getVife());
                data.setUnit(r.getUnit());
                data.setMBusType(r.getMBusRowType());

                mBusList.add(data);
            }
            setPosition(202);
            myList = new DBObjectList<MBusData>();
            for (MBusData mBusdata : mBusList) {
                try {
                    // Rows whose VIF, VIFE and DIFE are all zero are neither stored nor passed on
                    // to WMZCreator.
                    if (mBusdata.getVIF() != 0 || mBusdata.getVIFE() != 0 || mBusdata.getDIFE() != 0) {
                        mBusdata.store();
                        myList.add(mBusdata);
                    }
                } catch (DBException ex) {
                    // UNIQUE conflicts skip that row; any other database error ends the method and
                    // is caught by the per-device handler in execute.
                    if (ex.getID() != DBException.UNIQUE) {
                        throw ex;
                    }
                }
            }
        }
        setPosition(203);
        // Receives only the rows that were actually stored in this call.
        wmzCreator = new WMZCreator(mBusDevice, myList);
        wmzCreator.create();
        setPosition(204);
    }

    @Override
    public void closeEvent(Port port) {
        // A closed port stops the whole job.
        stopIt();
    }

    // reads the device time and corrects it if necessary
    public void checkTime() {
        // Clears the time, reads it from the device and, if the read came back within 15 s,
        // decides whether to write a corrected time.
        Debug.println(" checkTime");
        checkTimeReady = false;

        // Zeroing the time first means a time read later was delivered by this reader and not left
        // over from before.
        msl3Device.setTime(0);
        long timeStart = System.currentTimeMillis();
        MSL3DateReader job = new MSL3DateReader(msl3Device);

        BasicReader.startReader(this, this, job);
        int count = 0;
        // 20 checks of 500 ms give the date reader up to 10 s.
        while (checkTimeReady == false && count < 20) {
            count++;
            try {
                Thread.currentThread();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        long timeReady = System.currentTimeMillis();
        long dif = timeReady - timeStart;
        Debug.println(" checkTime dif:" + dif + " " + checkTimeReady);
        // A reply that took 15 s or more is not used, because the device time would be too far out
        // of date to compare.
        if (dif < 15000 && checkTimeReady) {
            Calendar cd = Calendar.getInstance();
            cd.setTimeInMillis(msl3Device.getTime());
            long old = msl3Device.getTime();
            Calendar cs = Calendar.getInstance();
            cs.setTimeInMillis(System.currentTimeMillis());
            Debug.println(dif + " time: old:" + Toolbox.getTimeString(old) + " akt:" + Toolbox.getTimeString(System.currentTimeMillis()));
            // checkTime(cd, cs) has already put the target time into msl3Device when it returns
            // true, and writeDeviceTime sends that value.
            if (msl3Device.getTime() > 1397028015427L && System.currentTimeMillis() > 1397028015427L && checkTime(cd, cs) == true) {

                Debug.println("set time: old:" + Toolbox.getTimeString(old) + "->" + Toolbox.getTimeString(msl3Device.getTime()));
                writeDeviceTime();
            } else if (msl3Device.getTime() != 0 && (msl3Device.getTime() < 1239189225475L || msl3Device.getTime() > System.currentTimeMillis() + 3600L * 1000L)) {
                // Reached when no correction was chosen but the device time is below a fixed lower
                // bound or more than one hour ahead; the clock is then set to now.
                msl3Device.setTime(System.currentTimeMillis());
                writeDeviceTime();
            }
        }
    }

    /**
     * Sends the time currently held in msl3Device to the device; callers set it with setTime
     * beforehand, then wait up to 10 s and stop the writer.
     */
    public void writeDeviceTime() {
        MSL3DateWriter mslDateWriter = new MSL3DateWriter(msl3Device);

        BasicReader.startReader(this, this, mslDateWriter);

        int count = 0;
        // The writer is stopped after the wait whether it finished or not.
        while (count++ < 20 && mslDateWriter.isReady() == false) {
            try {
                Thread.currentThread();
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mslDateWriter.stopIt();
    }

    /**
     * Sorts the offset into four bands and, whenever it returns true, has already stored the time
     * to write in msl3Device.
     */
    public boolean checkTime(java.util.Calendar cDevice, java.util.Calendar cCurrent) { // true if the device time has to be set
        boolean ret = false;

        int minuteDevice = cDevice.get(java.util.Calendar.MINUTE);
        int minuteCurrent = cCurrent.get(java.util.Calendar.MINUTE);
        long timeDif = cDevice.getTimeInMillis() - cCurrent.getTimeInMillis();
        long timeDifAbs = timeDif;
        if (timeDif < 0) {
            timeDifAbs = -timeDif;
        }
        Debug.println("timeDif=" + timeDif);
        // Under 5 s the device time is left as it is.
        if (timeDifAbs < 5000) {
            Debug.println("timeDifAbs < 5000L");
            ret = false;
        } else if (timeDifAbs < 60000) {
            Debug.println("timeDifAbs < 60000L");
            // From 5 s to under 60 s the time is set to now, unless the device minute lies on a
            // quarter-hour edge (0, 14, 15, 29, 30, 44, 45, 59). Device 10:07:30 with now 10:07:50
            // is corrected.
            if (minuteDevice > 0 && minuteDevice < 14) {
                ret = true;
            } else if (minuteDevice > 15 && minuteDevice < 29) {
                ret = true;
            } else if (minuteDevice > 30 && minuteDevice < 44) {
                ret = true;
            } else if (minuteDevice > 45 && minuteDevice < 59) {
                ret = true;
            } else if (minuteDevice >= 0 && minuteDevice < 15) {
                // On an edge minute the time is corrected only if the current minute is in the
                // same quarter: device 10:14:50 with now 10:15:20 gives minute 15, outside 1–14,
                // so no correction.
                if (minuteCurrent > 0 && minuteCurrent < 15) {
                    ret = true;
                }
            } else if (minuteDevice >= 15 && minuteDevice < 30) {
                if (minuteCurrent >= 15 && minuteCurrent < 30) {
                    ret = true;
                }
            } else if (minuteDevice >= 30 && minuteDevice < 45) {
                if (minuteCurrent >= 30 && minuteCurrent < 45) {
                    ret = true;
                }
            } else if (minuteDevice >= 45) {
                if (minuteCurrent >= 45) {
                    ret = true;
                }
            }
            // The result is now, taken from the cCurrent argument.
            if (ret) {
                msl3Device.setTime(cCurrent.getTimeInMillis());
            }
        } else if (timeDifAbs < (15 * 60 * 1000)) { // setzte zeit
            Debug.println("timeDifAbs < 900000L minuteDevice:" + minuteDevice);
            // From 1 to 15 minutes the correction keeps the device inside its current quarter
            // hour, so the time is never moved across a quarter-hour edge.
            if (minuteDevice >= 0 && minuteDevice < 15) {
                // Device behind: moves to the end of its quarter (:14:59) or to now, whichever is
                // earlier. Device 10:13:00 with now 10:20:00 gives 10:14:59.
                if (msl3Device.getTime() < cCurrent.getTimeInMillis()) {
                    cDevice.set(java.util.Calendar.MINUTE, 14);
                    cDevice.set(java.util.Calendar.SECOND, 59);
                    if (cDevice.getTimeInMillis() > System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                } else {
                    // Device ahead: moves to the start of its quarter (:00:01) or to now,
                    // whichever is later.
                    cDevice.set(java.util.Calendar.MINUTE, 0);
                    cDevice.set(java.util.Calendar.SECOND, 1);
                    if (cDevice.getTimeInMillis() < System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                }
            } else if (minuteDevice >= 15 && minuteDevice < 30) {
                if (msl3Device.getTime() < cCurrent.getTimeInMillis()) {
                    cDevice.set(java.util.Calendar.MINUTE, 29);
                    cDevice.set(java.util.Calendar.SECOND, 59);
                    if (cDevice.getTimeInMillis() > System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                } else {
                    cDevice.set(java.util.Calendar.MINUTE, 15);
                    cDevice.set(java.util.Calendar.SECOND, 1);
                    if (cDevice.getTimeInMillis() < System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                }
            } else if (minuteDevice >= 30 && minuteDevice < 45) {
                if (msl3Device.getTime() < cCurrent.getTimeInMillis()) {
                    cDevice.set(java.util.Calendar.MINUTE, 44);
                    cDevice.set(java.util.Calendar.SECOND, 59);
                    if (cDevice.getTimeInMillis() > System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                } else {
                    cDevice.set(java.util.Calendar.MINUTE, 30);
                    cDevice.set(java.util.Calendar.SECOND, 1);
                    if (cDevice.getTimeInMillis() < System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                }
            } else if (minuteDevice >= 45) {
                if (msl3Device.getTime() < cCurrent.getTimeInMillis()) {
                    cDevice.set(java.util.Calendar.MINUTE, 59);
                    cDevice.set(java.util.Calendar.SECOND, 59);
                    if (cDevice.getTimeInMillis() > System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                } else {
                    cDevice.set(java.util.Calendar.MINUTE, 45);
                    cDevice.set(java.util.Calendar.SECOND, 1);
                    if (cDevice.getTimeInMillis() < System.currentTimeMillis()) {
                        cDevice.setTimeInMillis(System.currentTimeMillis());
                    }
                }
            }
            // The hour, date and milliseconds of the device time stay unchanged; only minute and
            // second were replaced above.
            msl3Device.setTime(cDevice.getTimeInMillis());
            ret = true;
        } else {
            // Offsets of 15 minutes or more are fixed directly by setting the time to now.
            msl3Device.setTime(System.currentTimeMillis());
            ret = true;
        }
        return ret;
    }

    @Override
    public long getMaxTime() {
        // 30 × 60 × 1000 = 1,800,000 ms, that is 30 minutes.
        return 30 * 60 * 1000;
    }
}
