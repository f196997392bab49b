/*
 * Fetches the device's event log for the interval from..till page by page, starting at till and
 * walking backward in time. startReading sends a request that carries currentTime and gives each
 * page up to three tries. deviceReceive checks each reply and passes it to init, which turns every
 * five-register row into EventData, hands the rows to the device and lowers currentTime to the
 * oldest time stamp seen. The loop ends when currentTime reaches from, when a page fails three
 * times or when the reader is no longer active.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadWriteMultipleRegisters;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.EventData;
import torronex.Device.MSL3.MSL3Device;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

public class MSL3EventReader extends MSL3BasicReader {
    long from = 0;
    long till = 0;
    /**
     * Backward cursor: it starts at till and only init changes it, either to an older time stamp
     * or straight to from to end the loop.
     */
    long currentTime = 0;
    long t1 = 0;
    /**
     * Counts every request sent, retries included.
     */
    int c = 0;
    /**
     * Caps the number of pages: once init has handled more than 100 replies, it sets currentTime
     * to from, so the loop ends even if older events keep arriving.
     */
    public static final int MAX_COUNT = 100;
    int currentCount = 0;

    /**
     * Konstruktor für die Event Data Reader Klasse.
     * 
     * @param device
     * @param from
     * @param till
     * Parameter 'from' und 'till' definieren das abzurufende Zeitintervall.
     */
    public MSL3EventReader(MSL3Device device, long from, long till) {
        super(device, "MSL3Reader_" + device.getName());
        this.from = from;
        this.till = till;
    }

    // Event Data auslesen
    @Override
    public void startReading() {

        try {

            // Clears the events from any earlier run before the first page; lastEventData is
            // cleared again before each try.
            device.eventData().clear();
            currentTime = till;
            int trycount = 0;
            while (currentTime > from && active) {

                received = false;
                trycount = 0;
                dataOK = false;
                // dataOK is set only by deviceReceive after a reply with a valid CRC, so a page
                // that fails three times makes the outer loop break below.
                while (trycount < 3 && !dataOK && active) {
                    received = false;
                    dataOK = false;
                    device.lastEventData().clear();
                    c++;

                    write("Send sequence. Wait...(max " + (getEndFinder().getMaxTimeOut() / 1000L) + "sec) " + Toolbox.getTimeString("dd.MM.yyyy HH:mm:ss", currentTime) + "\r\n");
                    // Sends the raw request bytes from getSequence2 together with the end finder;
                    // the dataOK checked right after is set by deviceReceive.
                    device.send(this.getSequence2(), getEndFinder());
                    trycount++;
                }
                if (!dataOK) {
                    break;
                }
            }
            // Signalled with 1511 whether the loop ran to its end or broke off; the finally block
            // adds 9999 when the last page failed while the reader was still active.
            device.dataChanged(this, 1511);

        } catch (Exception e) {
            write("Error:" + e.getMessage() + "\r\n");
            e.printStackTrace();
        } finally {
            if (!dataOK && active) {
                device.dataChanged(this, 9999);
            } else if (active) {
                write("OK\r\n");
            }
        }
    }

    // Erstellt Modbus Data request.
    @Override
    public ModbusRequest getSequence() {

        ModbusReadWriteMultipleRegisters r = new ModbusReadWriteMultipleRegisters(
                device,
                600,
                120,
                510,
                2);
        // Slot 0 carries currentTime, so every request asks for events relative to the current
        // cursor.
        r.setTime(0, this.currentTime);

        return r;
    }

    // Erstellt Array von Bytes.
    public byte[] getSequence2() {

        // Builds the same request as getSequence but returns its bytes, the form that startReading
        // passes to device.send.
        ModbusReadWriteMultipleRegisters r = new ModbusReadWriteMultipleRegisters(
                device,
                600,
                120,
                510,
                2);
        r.setTime(0, this.currentTime);

        return r.getData();
    }

    @Override
    public void deviceReceive(byte[] data) {

        if (!active) {
            return;
        }
        // A reply of three bytes or fewer is reported as a checksum failure, marks the exchange as
        // received and detaches the timeout listener.
        if (data == null || data.length <= 3 || !active) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            device.getPort().setTimeOutListener(null);
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            // A Modbus exception reply stops the whole reader through stopIt instead of failing
            // only this try.
            if (answer.isError()) {
                writeErrorModbus(this, answer.getErrorCode());
                stopIt();
            } else if (answer.checkCRC()) {
                init(answer);
                dataOK = true;
            } else {
                writeError(this, 0, "CheckSum failed");
            }
        } catch (Exception ex) {
            writeError(this, 0, "init failed");
            ex.printStackTrace();
        }
        received = true;

        // Detached at the end so that every path past the short-reply check, the exception path
        // included, also clears the listener.
        device.getPort().setTimeOutListener(null);
    }

    public void init(ModbusResponseRegister answer) {

        EventData eventData = null;
        // Example: a 240-byte payload gives 24 rows.
        int ecount = answer.getByteCount() / 10;

        long t = 0;
        ArrayList<EventData> list = new ArrayList<>();

        boolean last = false;
        // Each event row: time stamp (2 registers) followed by three values
        for (int i = 0; i < ecount; i++) {

            // Row i starts at register 5i: the time stamp spans registers 5i and 5i+1, and the
            // three values sit in registers 5i+2 to 5i+4, each narrowed to a char. For example,
            // row 3 uses registers 15 to 19.
            t = answer.getRegisterTime(0 + i * 5);
            // A row with a zero time stamp counts as empty and is not stored; last records whether
            // the final row of the page held a time stamp.
            if (t > 0) {
                // The cursor moves to the oldest stamp on the page even when that stamp is older
                // than from, which is one way the outer loop ends.
                if (currentTime > t) {
                    currentTime = t;
                }
                if (t >= from) {
                    eventData = new EventData(t, (char) answer.getRegister(2 + i * 5), (char) answer.getRegister(3 + i * 5), (char) answer.getRegister(4 + i * 5));

                    list.add(eventData);
                }
                last = true;
            } else {
                last = false;
            }
        }
        currentCount++;
        // After more than MAX_COUNT pages the cursor is forced to from, which ends the outer loop.
        if (currentCount > MAX_COUNT) {
            currentTime = from;
        }
        if (list.size() > 0) {
            device.initEventData(list);
            // If the final row is filled but fewer events were stored than there are rows, some
            // rows were empty or older than from, so reading stops. Example: 24 rows of which 20
            // fall inside the interval set currentTime to from.
            if (last && list.size() < ecount) {
                currentTime = from;
            }
        } else {
            // A page with no event at or after from ends the reading.
            currentTime = from;
        }
    }
}
