/*
 * Reads the names of a range of digital impulse channels, from startIndex to endIndex inclusive.
 * Each name takes 15 holding registers in a block that starts at address 744. getSequence turns
 * the index range into one register window, and deviceReceive splits the reply into 15-register
 * texts and stores each in DigitalImpuls under its channel index before it signals dataChanged.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalImpulsNameReader extends MSL3BasicReader {

    /**
     * First and last channel index to read, both inclusive, fixed by the constructor.
     */
    int startIndex = 0;
    int endIndex = 0;

    // Parameter are set and the super class is called.
    public MSL3DigitalImpulsNameReader(MSL3Device device, int startIndex, int endIndex) {
        super(device, "MSL3DigitalImpulsNameReader_" + device.getName());
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public ModbusRequest getSequence() {
        // 15 registers per channel name
        int start = 744;
        // Example: startIndex 0 and endIndex 9 read 150 registers from 744, and a reader with
        // startIndex 10 would begin at 894.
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

        // A reply of three bytes or fewer holds no text and is reported as a checksum failure.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            // The model changes only after the reply passes the echo, exception and CRC checks in
            // this order.
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!");
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                DigitalImpuls di = device.getDigitalImpuls();
                int count = (this.endIndex - startIndex + 1);
                // Name i of this range begins at reply register 15i of the window that was
                // requested.
                for (int i = 0; i < count; i++) {
                    // Indices at or beyond the device's digital count are skipped, so a range that
                    // runs past the last channel stores only existing channels.
                    if (startIndex + i < device.getDigitalCount()) {
                        di.setChannelName(startIndex + i, answer.getRegisterText(i * 15, 15));
                    }
                }
                device.dataChanged(this, 444);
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
