/*
 * Works through a list of entries read from a to-do file: for each one it dials a number through
 * an EBox device, reads its meter count and M-Bus data, and writes the results to files under
 * ./eboxlog. run finds the device, registers this object as its listener, loads the list with
 * readToDo, calls call for each entry and saves progress with writeToDo. Each device read in call
 * sets the shared received flag to false, and dataChanged sets it to true; waitForDevice polls
 * that flag. writeLog, writeData and writeRaw build their file names from the device's current
 * telephone number, so setTelephone must run before any of them.
 */
package torronex;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusHeader;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.Reader.MSLMeterCountReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReceiveListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;

public class FileJob extends Thread implements ControlChars, WriteListener, ReceiveListener, ErrorListener, DataChangeListener, PortOwner {

    static CommPortIdentifier portId;
    static Enumeration portList;
    OutputStream out = null;
    InputStream in;
    SerialPort serialPort;
    Thread readThread;
    byte[] lastData = null;
    boolean dataChanged = false;
    EBoxDevice device = null;
    /**
     * Completion flag shared between the waiting thread and the dataChanged callback; it is reset
     * to false before every device request.
     */
    boolean received = false;
    int id = 0;
    /**
     * Entries loaded by readToDo; writeToDo rewrites them with their ok flags.
     */
    ArrayList<FileAddress> toDoList = new ArrayList<FileAddress>();
    static String toDoFileName = "todo.txt";

    /**
     * A first argument replaces the default to-do file name; any further arguments are ignored.
     */
    public static void main(String args[]) {
        if (args.length > 0) {
            toDoFileName = args[0];
        }
        Debug.init();
        FileJob testMain = new FileJob();
        testMain.start();

    }

    @Override
    public String getOwnerName() {
        return "FileJob";
    }

    public FileJob() {
        super("FileJob");
    }

    @Override
    public void run() {
        // The log, data and raw writers all put their files in this directory, so it must exist
        // before the first call.
        File f = new File("." + File.separator + "eboxlog");
        if (f.exists() == false) {
            f.mkdir();
        }

        device = getDevice();
        if (device == null) {
            System.err.println("kein \"Dummy-Device\" gefunden");            
            return;
        }

        // Registering as the change listener is what lets waitForDevice finish early, because
        // dataChanged sets received.
        device.setReceiveListener(this);
        device.setWriteListener(this);
        device.setErrorListener(this);
        device.addChangeListener(this);

        try {
            readToDo();
            Debug.println("toDoFileName:" + toDoFileName);
            int i = 0;
            for (FileAddress fileAddress : toDoList) {
                Debug.println("fileAddress:" + fileAddress.telefon);

                fileAddress.ok = call(fileAddress);

                if (((++i) % 2) == 0) {
                    writeToDo();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A final save covers an odd-length list, and it also covers a loop that ended because of
        // an exception.
        writeToDo();

        // Exits the whole JVM, not just this thread.
        System.exit(0);
    }

	/**
	 * Runs one full read for a single entry and returns true only if saveMBusData reported a
	 * month-end value. When open fails, it still logs CLOSE, closes the device and returns false.
	 */
	public boolean call(FileAddress fileAddress) {

        boolean readOK = false;

        // The telephone number must be set first, because every file path below and in the write
        // helpers is built from it.
        device.setTelephone(fileAddress.telefon);

        File fileLog = new File("." + File.separator + "eboxlog" + File.separator + device.getTelephone() + "_log.txt");
        // Log and data files are opened in append mode later, so old files for this number are
        // deleted here to start each read fresh.
        if (fileLog.exists()) {
            fileLog.delete();
        }

        File fileData = new File("." + File.separator + "eboxlog" + File.separator + device.getTelephone() + "_data.txt");
        if (fileData.exists()) {
            fileData.delete();
        }

        writeLog("OPEN");

        // received is reset before each request so that a completion flag left over from an
        // earlier step cannot end the next wait too soon.
        received = false;
        if (device.open(this) == Port.PORT_OK) {



            // Header
            writeData("Auslesung vom: " + Toolbox.getCurrentTimeString("dd.MM.yyyy HH:mm") + "\r\n\r\n");
            writeData("Datenservice_Nr:\t" + device.getTelephone());
            writeData("AnlID:\t\t" + fileAddress.anlID);
            writeData("PLZ:\t\t\t" + fileAddress.plz);
            writeData("Stadt:\t\t" + fileAddress.ort);
            writeData("Straße:\t\t" + fileAddress.strasse);
            writeData("Hausnr.:\t\t" + fileAddress.hausNr);
            writeData("PSP:\t\t\t" + fileAddress.psp);
            writeData("Kesselleistung:\t" + fileAddress.energy);

            received = false;
            char address = '\0';
            // Reads the meter count at address zero. waitForDevice then blocks until dataChanged
            // reports completion or the timeout passes; only the first counter is written.
            MSLMeterCountReader mslMeterCountReader = new MSLMeterCountReader(device, address);
            BasicReader.startReader(this, this, mslMeterCountReader);

            waitForDevice();
            writeData("\r\nZählimpulse:\t" + device.getMeterCount()[0]);

            // One-second pause between the meter-count request and the load-profile request.
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException ex) {
            }

            received = false;
            device.readLP(this, this);
            waitForDevice();
            // M-Bus data is parsed only if the device reported completion. An exception while
            // saving is printed and leaves readOK false.
            if (received) {
                try {
                    readOK = saveMBusData();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


        }
        writeLog("CLOSE");
        device.close(this);

        return readOK;
    }


    public void saveMeter() throws Exception{

    }

    /**
     * Writes the firmware and serial number, then one block per M-Bus record: identifying number,
     * month-end and reference-day values, the raw bytes, header and data tables. It returns true
     * if at least one record had a month-end row.
     */
    public boolean saveMBusData() throws Exception {
        boolean mbusOK = false;
        int pos = 0;
        int rechenwerksNr = 0;
        double stichtagsWert = 0,
                monatsEndWert = 0;

        DataRow row;
        writeData("Firmware:\t\t" + device.getFirmeWare());
        writeData("Kennung:\t\t" + device.getSerial());

        for (MBusData mBusData : device.mBusData()) {

            // Looks rows up by fixed DIF/VIF/VIFE code combinations, trying each alternative only
            // when the one before returned null.
            DataRow rowTime = mBusData.getByDIF_VIF_VIFE(0x42, 0x6c, 0);
            DataRow rowSerial = mBusData.getByDIF_VIF_VIFE(0x4, 0x78, 0);
            if (rowSerial == null) {
                rowSerial = mBusData.getByDIF_VIF_VIFE(0xC, 0x78, 0);
            }

            rechenwerksNr = (int) rowSerial.getDouble(0);

            row = null;
            //Stichtag Wert
            if (mBusData.getMBusHeader().getManufacturer() == 12967) {
                // Stichtag Wert
                row = mBusData.getByDIF_VIF_VIFE(0x4C, 0x6, 0);
                if (row == null) {
                    row = mBusData.getByDIF_VIF_VIFE(0xC, 0x6, 0);
                }
                // Values are normalised to kWh: kWh rows are scaled by the factor only, Wh rows
                // are divided by 1000, and every other unit is multiplied by 1000. For example,
                // 1500 Wh with factor 1 gives 1.5.
                if (row.getUnit().equalsIgnoreCase("kWh")) {
                    stichtagsWert = row.getDouble(0) * row.getFactor();
                } else if (row.getUnit().equalsIgnoreCase("Wh")) {
                    stichtagsWert = row.getDouble(0) * row.getFactor() / 1000.0;
                } else {
                    stichtagsWert = row.getDouble(0) * row.getFactor() * 1000.0;
                }
            } else {
                // Stichtag Wert
                row = mBusData.getByDIF_VIF_VIFE(0x44, 0x5, 0);
                if (row == null) {
                    row = mBusData.getByDIF_VIF_VIFE(0x44, 0x6, 0);
                }
                if (row == null) {
                    row = mBusData.getByDIF_VIF_VIFE(0x44, 0x7, 0);
                }
                if (row == null) {
                    // As a last resort, takes the row found by DIF alone, and if that is also
                    // missing, the same code pair used for the other manufacturer branch.
                    row = mBusData.getByDIF(0x44);
                    if (row == null) {
                        row = mBusData.getByDIF_VIF_VIFE(0xC, 0x6, 0);
                    }
                }
                if (row.getUnit().equalsIgnoreCase("kWh")) {
                    stichtagsWert = row.getDouble(0) * row.getFactor();
                } else if (row.getUnit().equalsIgnoreCase("Wh")) {
                    stichtagsWert = row.getDouble(0) * row.getFactor() / 1000.0;
                } else {
                    stichtagsWert = row.getDouble(0) * row.getFactor() * 1000.0;
                }
            }

            DataRow rowMonthValue = null;
            // Monatsendwert
            if (mBusData.getMBusHeader().getManufacturer() == 12967) {
                // Zelcius
                rowMonthValue = mBusData.getByDIF_DIFE_VIF(0x8C, 0x1, 0x6);
                if (rowMonthValue == null) {
                    rowMonthValue = mBusData.getByDIF_DIFE_VIF(0x84, 0x1, 0x5);
                }
                if (rowMonthValue == null) {
                    rowMonthValue = mBusData.getByDIF(0x8C);
                }
            } else {
                // Monatsendwert
                rowMonthValue = mBusData.getByDIF_DIFE_VIF(0x84, 0x1, 0x5);
                if (rowMonthValue == null) {
                    rowMonthValue = mBusData.getByDIF_DIFE_VIF(0x84, 0x1, 0x6);
                }
                if (rowMonthValue == null) {
                    rowMonthValue = mBusData.getByDIF_DIFE_VIF(0x84, 0x1, 0x7);
                }
            }



            // Without a month-end row, monatsEndWert keeps the value from the previous record
            // (zero for the first), and this record does not make mbusOK true.
            if (rowMonthValue != null) {
                if (rowMonthValue.getUnit().equalsIgnoreCase("kWh")) {
                    monatsEndWert = rowMonthValue.getDouble(0) * rowMonthValue.getFactor();
                } else if (rowMonthValue.getUnit().equalsIgnoreCase("Wh")) {
                    monatsEndWert = rowMonthValue.getDouble(0) * rowMonthValue.getFactor() / 1000.0;
                } else {
                    monatsEndWert = rowMonthValue.getDouble(0) * rowMonthValue.getFactor() * 1000.0;
                }

                mbusOK = true;
            }

            pos++;

            writeData("\r\n\t\t\t--- START MBbus Gerät: " + pos + " ---\r\n");
            writeData("RechenWerksNr:\t" + rechenwerksNr);
            writeData("Monatsendwert:\t" + monatsEndWert + " kWh");

            // Each record's raw bytes go into its own numbered file, which is overwritten rather
            // than appended to.
            writeRaw(pos,mBusData.getData());


            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            // Moves to the first of the current month at midnight, then back one day, so the date
            // printed is always the last day of the previous month.
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.DAY_OF_MONTH, -1);
            writeData("Datum:\t\t" + Toolbox.getTimeString("dd.MM.yyyy", c.getTime()));
            writeData("Stichtag:\t\t" + Toolbox.getTimeString("dd.MM.yyyy HH:mm", rowTime.getTime()));
            writeData("StichtagsWert:\t" + stichtagsWert + " kWh");
            


            TextTable headerTable = new TextTable(new String[]{"ID", "Hersteller", "Generation", "Medium", "AccessMeter", "Status","RechenwerksNr"});
            MBusHeader h = mBusData.getMBusHeader();
            headerTable.add(getHeader(h));
            writeData("\r\n" + headerTable.headerLine() + "\r\n");
            for (String line : headerTable.lines()) {
                writeData(line + "\r\n");
            }

            TextTable dataTable = new TextTable(new String[]{"Nr.", "Datum", "Text", "Wert", "Factor", "DIF", "DIFE", "VIF", "VIFE"});
            int i = 0;
            // Rows are numbered from 1 in list order.
            for (DataRow r : mBusData.mBusDataList()) {
                dataTable.add(getRow(++i, r));
            }
            writeData("\r\n" + dataTable.headerLine() + "\r\n");
            for (String line : dataTable.lines()) {
                writeData(line);
            }

            

            writeData("\r\n\t\t\t--- ENDE MBbus Gerät: " + pos + " ---\r\n\r\n");


        }

        return mbusOK;
    }

    /**
     * One table row of header fields, in the same order as the column names built in saveMBusData.
     */
    public String[] getHeader(MBusHeader r) {
        String[] ret;
        ret = new String[]{r.getSerialNr() + "", r.getManufacturer() + "", r.getGeneration() + "", r.getMedium() + "", r.getAccessMeter() + "", r.getStatus()+"",r.getRechenWerksNr()+""};
        return ret;
    }

    public String[] getRow(int i, DataRow r) {
        String[] ret = new String[9];

        ret[0] = i + ".";

        // Times of one hour past the epoch or less (3600000 ms) are shown as an empty cell rather
        // than a date.
        if (r.getTime() > 3600000) {
            ret[1] = Toolbox.getTimeString(r.getTime());
        } else {
            ret[1] = "";
        }


        if (r.getText() != null) {
            // Removes the "DT_DATE_TIME " marker anywhere in the text, then trims the result.
            String text = r.getText().replaceAll("DT_DATE_TIME ", "").trim();
            ret[2] = text;
        } else {
            ret[2] = "";
        }

        ret[3] = r.getDouble(0) + "";
        ret[4] = r.getFactor() + "";
        ret[5] = h(r.getDIF());
        ret[6] = h(r.getDIFE());
        ret[7] = h(r.getVIF());
        ret[8] = h(r.getVIFE());

        return ret;
    }

    // upper-case hex; negative values are shifted by 127 before formatting
    public String h(int v) {
        if (v >= 0) {
            return Integer.toHexString(v).toUpperCase();
        } else {
            int x = Math.abs(v) + 127;
            return Integer.toHexString(x).toUpperCase();
        }
    }

    /**
     * Polls the received flag once a second for at most 200 checks, about 200 seconds. If the flag
     * is still false it logs a timeout, but it returns either way.
     */
    public void waitForDevice() {
        int i = 0;
        while (received == false && i++ < 200) {
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        if (received == false) {
            writeLog("Timeout: " + device.getTelephone());
        }
    }

    @Override
    public void dataChanged(Object source, int type) {
        // Only these two event types count as a finished request; other types are ignored.
        if (type == 10) {
            received = true;
        } else if (type == 20) {
            received = true;
        }
    }

    /**
     * Picks a device once and keeps it in the field. It prefers a type-7 device named "dummy"
     * (ignoring case), otherwise it takes the first type-7 device in the list, otherwise it
     * returns null.
     */
    public EBoxDevice getDevice() {
        if (device == null) {
            for (BasicDevice d : BasicDevice.list()) {
                if (d.getDeviceType() == 7 && d.getName().equalsIgnoreCase("dummy")) {
                    device = (EBoxDevice) d;
                    break;
                }
            }
            if (device == null) {
                for (BasicDevice d : BasicDevice.list()) {
                    if (d.getDeviceType() == 7) {
                        device = (EBoxDevice) d;
                        break;
                    }
                }
            }
        }
        return device;
    }

    public static String getTime() {
        return Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss SSS", System.currentTimeMillis());
    }

    /**
     * Sleeps for t milliseconds; an interruption ends the sleep early and is ignored.
     */
    public void w(long t) {

        try {
            sleep(t);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Shorter wait than waitForDevice: at most 50 polls of 200 ms, about 10 seconds, and it logs
     * "NO DATA" on timeout.
     */
    public void w() {

        try {
            int i = 0;
            while (received == false && i++ < 50) {
                sleep(200);
            }
            if (received == false) {
                writeLog("NO DATA");
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * Packs the message (empty if null) and every stack frame into a single space-separated log
     * entry.
     */
    public void writeLog(java.lang.Exception ex) {
        String s = "";
        if (ex.getMessage() != null) {
            s = ex.getMessage();
        }
        for (StackTraceElement e : ex.getStackTrace()) {
            s += " " + e.toString();
        }
        writeLog(s);
    }

    @Override
    public void writeError(Object source, int type, String text) {
        Debug.println("text:" + text);

        writeLog(text);
    }

    @Override
    public void write(Object source, String text) {
        Debug.println("text:" + text);

        writeLog(text);
    }

    @Override
    public void receive(byte[] b) {
        Debug.println("Received");

    }

    /**
     * Opens, appends to and closes the log file on each call, so each entry is on disk as soon as
     * the call returns. The timestamp goes on its own line before the text.
     */
    public void writeLog(String text) {
        try {
            File file = getLogFile();
            BufferedWriter f = new BufferedWriter(new FileWriter(file, true));
            f.write(getTime() + "\r\n");
            f.write(text + "\r\n");
            f.close();
            Debug.println(text);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one line to the data file per call. Callers add extra \r\n inside the text when they
     * want blank lines.
     */
    public void writeData(String text) {
        try {
            File file = getDataFile();
            BufferedWriter f = new BufferedWriter(new FileWriter(file, true));
            f.write(text + "\r\n");
            f.close();

            Debug.println(text);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeRaw(int nr,byte data[]) {
        try {
            File file = getRawFile(nr);
            FileOutputStream f = new FileOutputStream(file);
            f.write(data);
            f.flush();
            f.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void writeToDo() {
        try {
            File file = new File("todoRest.txt");
            BufferedWriter f = new BufferedWriter(new FileWriter(file, false));
            for (FileAddress a : toDoList) {
                if (a.ok) {
                    f.write("#" + a.text + "\r\n");
                } else {
                    f.write(a.text + "\r\n");
                }
            }

            f.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public File getLogFile() {
        File file = new File("." + File.separator + "eboxlog" + File.separator + device.getTelephone() + "_log.txt");
        return file;
    }
    public File getRawFile(int nr) {
        File file = new File("." + File.separator + "eboxlog" + File.separator + device.getTelephone() + "_" + nr + "_Raw.bin");
        return file;
    }

    public File getDataFile() {
        File file = new File("." + File.separator + "eboxlog" + File.separator + device.getTelephone() + "_data.txt");
        return file;
    }

    public void readToDo() throws Exception {

        if (new File(toDoFileName).exists()) {
            String line = null;

            BufferedReader f = new BufferedReader(new FileReader(toDoFileName));

            FileAddress fileAddress = null;

            while ((line = f.readLine()) != null) {
                line = line.trim();
                // Skips blank and one-character lines, comment lines starting with # and the
                // header line starting with ANLID. Every other line is parsed by FileAddress.
                if (line.length() > 1) {
                    if (line.startsWith("#") == false && line.startsWith("ANLID") == false) {
                        fileAddress = new FileAddress(line);
                        toDoList.add(fileAddress);
                    }
                }
            }
            f.close();
        }
    }
}
