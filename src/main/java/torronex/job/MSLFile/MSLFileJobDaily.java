/*
 * Runs as a background thread that periodically exports load-profile data from every active MSL
 * device into text files. run polls every minute and, once nextTime has passed, calls runJobs.
 * runJobs works out the read range from existing day folders, collects the devices and starts one
 * MSLJobDaily per device in turn. For each job it waits on the shared jobState field, which the
 * job updates through dataChanged. Scheduling is either a fixed daily time or a repeating
 * interval, read from initmsl.txt by the no-argument constructor, and the static active flag stops
 * the loops.
 */
package torronex.job.MSLFile;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.LogWriter;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;
import torronex.job.IServiceable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class MSLFileJobDaily extends Thread implements WriteListener, ErrorListener, DataChangeListener, IServiceable {
    /**
     * Static, so stopService on any instance ends the loops of all instances.
     */
    static boolean active = true;
    int startHour = 0;
    int startMinute = 0;
    long from = 0;
    long till = 0;
    long nextTime = 0;
    ArrayList<MSLDevice> list = new ArrayList<MSLDevice>();
    /**
     * Written by the job thread through dataChanged and polled by startJob; 0 means no result yet.
     */
    int jobState = 0;
    File dataFolder = null;
    LogWriter logWriter = null;
    String dataPath = null;
    /**
     * Minutes between runs; 0 or less selects the daily startHour:startMinute schedule.
     */
    long intervall = 0;

    public MSLFileJobDaily(int startHour, int startMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
    }

    public MSLFileJobDaily() {
        try {
            readPara();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * nextTime starts at 0, so the first pass runs immediately. Sleeping in one-second steps lets
     * a cleared active flag end the loop within about a second instead of a full minute.
     */
    public void run() {
        logWriter = LogWriter.getDefault();
        int i = 0;
        while (active) {
            if (nextTime < System.currentTimeMillis()) {
                runJobs();
                initNextTime();
            }
            try {
                i = 0;
                while (active && i++ < 60)
                    sleep(1000);
            }
            catch (java.lang.InterruptedException ex) {
            }
        }
    }

    /**
     * With intervall 15 the next run is 15 * 60000 = 900000 ms from now. Otherwise the target is
     * today at the start time, keeping the current seconds, and it moves to tomorrow if that time
     * has already passed.
     */
    public void initNextTime() {
        if (intervall > 0)
            nextTime = System.currentTimeMillis() + 60000 * intervall;
        else {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, startHour);
            c.set(Calendar.MINUTE, startMinute);
            nextTime = c.getTimeInMillis();
            if (nextTime < System.currentTimeMillis()) {
                c.add(Calendar.DAY_OF_YEAR, 1);
                nextTime = c.getTimeInMillis();
            }
        }
    }

    /**
     * Devices are handled one after another; once active is cleared, the remaining devices are
     * skipped without logging.
     */
    public void runJobs() {
        initFromTill();
        initList();
        for (MSLDevice device: list) {
            if (active && startJob(device) != MSLJobDaily.CHANGE_OK)
                writeError(this, jobState, "Error: " + device.getName());
        }
    }

    /**
     * Waits at most 200 one-second sleeps for the job to report. On timeout the result is still 0,
     * which runJobs logs as an error, and the job thread is neither stopped nor joined.
     */
    public int startJob(MSLDevice device) {
        jobState = 0;
        write(this, "START:" + device.getName());
        String fileName = null;
        if (intervall > 0)
            fileName = getDayFolder().getAbsolutePath() + File.separator + device.getName() + ".txt";
        else
            fileName = getDayFolder().getAbsolutePath() + File.separator + device.getName() + ".txt";
        File file = new File(fileName);
        MSLJobDaily job = new MSLJobDaily(device, file, from, till);
        job.addChangeListener(this);
        job.start();
        int i = 0;
        while (i++ < 200 && (jobState == 0) && active) {
            try {
                sleep(1000);
            }
            catch (InterruptedException e) {}
        }
        write(this, "END:" + device.getName());
        return jobState;
    }

    /**
     * Only the final OK and error codes are kept; other change types forwarded by the job are
     * ignored.
     */
    public void dataChanged(Object source, int type) {
        if (type == MSLJobDaily.CHANGE_OK || type == MSLJobDaily.CHANGE_ERROR)
            jobState = type;
    }

    public void initList() {
        list.clear();
        for (BasicDevice d: BasicDevice.list()) {
            // device type 5 is MSL
            if (d.getDeviceType() == 5 && d.isActive())
                list.add((MSLDevice) d);
        }
    }

    /**
     * When no day folder exists, from is midnight 30 days back and till is midnight one day later,
     * both in a GMT+01:00 calendar. Otherwise from comes from getLastTime and till is the current
     * time.
     */
    public void initFromTill() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
        from = getLastTime();
        if (from == 0) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            from = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        till = calendar.getTimeInMillis();
    }

    /**
     * Folder names are parsed as year_month_day, the pattern getDayFolder writes, with the month
     * converted to Calendar's zero-based form. Each date is moved back one day to local midnight
     * and the latest one wins, so after a run today's folder makes the next range start at
     * yesterday's midnight. Non-numeric parts throw NumberFormatException, and the result is 0
     * when the folder is missing or holds no matching directory.
     */
    public long getLastTime() {
        long ret = 0;
        int day = 0, month = 0, year = 0;
        if (getDataFolder().exists() == false)
            return ret;
        for (File element: getDataFolder().listFiles()) {
            if (element.isDirectory()) {
                String name = element.getName();
                int pos1 = name.indexOf("_");
                int pos2 = name.indexOf("_", pos1 + 1);
                // Requires two underscores and a non-empty year part.
                if (pos1 > 0 && pos2 > 0) {
                    String y = name.substring(0, pos1);
                    String m = name.substring(pos1 + 1, pos2);
                    String d = name.substring(pos2 + 1);
                    year = Integer.parseInt(y);
                    month = Integer.parseInt(m) - 1;
                    day = Integer.parseInt(d);
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, month);
                    c.set(Calendar.DAY_OF_MONTH, day);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    c.add(Calendar.DAY_OF_YEAR, -1);
                    if (c.getTimeInMillis() > ret)
                        ret = c.getTimeInMillis();
                }
            }
        }
        return ret;
    }

    /**
     * Runs daily at midnight with the default data folder, since this constructor skips
     * initmsl.txt.
     */
    public static void main(String[] args) {
        MSLFileJobDaily jobdaily = new MSLFileJobDaily(0, 0);
        jobdaily.start();
    }

    public void write(Object source, String text) {
        Debug.println("text:" + text);
        LogWriter.writeLog(text);
    }

    public void writeError(Object source, int type, String text) {
        LogWriter.writeLog("Error[" + type + "]: " + text);
    }

    /**
     * Resolved once and cached: a configured datapath longer than two characters, otherwise
     * msldata under the work path. mkdir creates only the last path level.
     */
    public File getDataFolder() {
        if (dataFolder == null) {
            if (dataPath != null && dataPath.length() > 2) {
                dataFolder = new File(dataPath);
            }
            else
                dataFolder = new File(Toolbox.getWorkPath() + File.separator + "msldata");
            if (!dataFolder.exists())
                dataFolder.mkdir();
        }
        return dataFolder;
    }

    /**
     * Named by the current date, so every device file from one run lands in the same folder and a
     * second run on the same day overwrites them.
     */
    public File getDayFolder() {
        String name = Toolbox.getCurrentTimeString("yyyy_MM_dd");
        File file = new File(getDataFolderPath() + File.separator + name);
        if (!file.exists())
            file.mkdir();
        return file;
    }

    public String getDataFolderPath() {
        return getDataFolder().getAbsolutePath();
    }

    /**
     * Reads name=value lines from initmsl.txt in the working directory. Lines of one character or
     * less and #-prefixed lines are skipped, and a missing file keeps the defaults.
     */
    public void readPara() throws Exception {
        if (!new File("initmsl.txt").exists())
            return;
        String line = null;
        BufferedReader f = new BufferedReader(new FileReader("initmsl.txt"));
        while ((line = f.readLine()) != null) {
            line = line.trim();
            if (line.length() > 1 && !line.startsWith("#"))
                initPara(line);
        }
    }

    /**
     * A line without '=' throws NoSuchElementException. Only the text between the first and second
     * '=' becomes the value, and unknown names are ignored.
     */
    public void initPara(String line) {
        StringTokenizer s = new StringTokenizer(line, "=");
        String name = s.nextToken().trim();
        String value = s.nextToken().trim();
        if (name.equalsIgnoreCase("hour"))
            startHour = Integer.parseInt(value);
        else if (name.equalsIgnoreCase("minute"))
            startMinute = Integer.parseInt(value);
        else if (name.equalsIgnoreCase("intervall"))
            intervall = Long.parseLong(value);
        else if (name.equalsIgnoreCase("datapath"))
            dataPath = value;
    }

    /**
     * Starts a new instance configured from initmsl.txt rather than starting this one.
     */
    public void startService() throws Exception {
        Debug.init();
        MSLFileJobDaily main = new MSLFileJobDaily();
        main.start();
    }

    public void stopService() {
        active = false;
        System.exit(0);
    }
}
