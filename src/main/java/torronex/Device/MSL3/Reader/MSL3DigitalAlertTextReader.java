/*
 * Reads the alert texts of a range of digital channels, from startIndex to endIndex inclusive.
 * Each text takes 15 holding registers in a block that begins right after the four status
 * registers at 400. getSequence turns the index range into a register window, and deviceReceive
 * cuts the reply into 15-register texts and stores each in DigitalAlert under its channel index
 * before it signals dataChanged.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DigitalAlert;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalAlertTextReader extends MSL3BasicReader {

    /**
     * First and last channel index to read, both inclusive, fixed by the constructor.
     */
    int startIndex = 0;
    int endIndex = 0;

    // Parameter are set and the super class is called.
    public MSL3DigitalAlertTextReader(MSL3Device device, int startIndex, int endIndex) {
        super(device, "MSL3DigitalAlertTextReader_" + device.getName());
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public ModbusRequest getSequence() {
        // Texts follow the four status registers, 15 registers per text
        int start = 400 + 4;
        // Example: startIndex 2 and endIndex 4 give start 404 + 30 = 434 and count 3 × 15 = 45
        // registers.
        start += this.startIndex * 15;
        int count = (this.endIndex - this.startIndex + 1) * 15;

        ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, start, count);
        return r;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active) {
            return;
        }
        device.getPort().setTimeOutListener(null);

        // A reply of three bytes or fewer is reported as a checksum failure and ends the exchange
        // without touching the model.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!");
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                DigitalAlert da = device.getDigitalAlert();
                // Text i of this range begins at reply register 15i, matching the window that
                // getSequence requested.
                int count = (this.endIndex - startIndex + 1);
                for (int i = 0; i < count; i++) {
                    // Indices at or beyond the device's digital count are skipped, so a range that
                    // reaches past the last channel stores only the channels that exist.
                    if (startIndex + i < device.getDigitalCount()) {
                        da.setAlertText(startIndex + i, answer.getRegisterText(i * 15, 15));
                    }
                }
                device.dataChanged(this, 101);
                dataOK = true;
            } else {
                writeError(this, 0, "CheckSum failed");
            }
        } catch (Exception ex) {
            writeError(this, 0, "init failed");
            ex.printStackTrace();
        }
        received = true;
    }
}
