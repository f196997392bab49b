/*
 * Reads the device's holding block and rebuilds the device's holding list from it. Each record
 * holds a register address, a time and a value. Both the start address and the register count come
 * from the device, both when the request is built and while the records are parsed. A valid reply
 * replaces the whole list and signals code 999888.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.HoldingData;
import torronex.Device.MSL3.MSL3Device;

/**
 * <p/>
 * <p/>
 * Type: MSL3HoldingReader<br>
 * <br>
 */
public class MSL3HoldingReader extends MSL3BasicReader {
    public MSL3HoldingReader(MSL3Device device) {
        super(device, "MSL3HoldingReader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        // A count that is not a multiple of three leaves its last one or two registers unused. For
        // example, a count of 13 yields records at offsets 0, 3, 6 and 9, and register 12 is
        // skipped. A count below 3 yields an empty list.
        para = new ModbusReadHoldingRegister(device, device.getHoldingAddress(), device.getHoldingCount());
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (!active) return;
        device.getPort().setTimeOutListener(null);
        ModbusResponseRegister para;
        if (data != null && data.length > 3) {
            try {
                para = new ModbusResponseRegister(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                } else if (para.isError()) {
                    super.lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    // Cleared only after the CRC passes, so a failed read keeps the previous
                    // records. A successful read replaces them instead of appending to them.
                    device.holdingList().clear();
                    HoldingData d = null;
                    // Each record spans three registers: a time read at offset i and a value at
                    // i+2. With a count of 12, records are built at offsets 0, 3, 6 and 9.
                    for (int i = 0; i + 3 <= device.getHoldingCount(); i += 3) {
                        // HoldingData receives the register address of the record.
                        d = new HoldingData(device.getHoldingAddress() + i, para.getRegisterTime(i), para.getRegister(i + 2));
                        device.holdingList().add(d);
                    }
                    device.dataChanged(this, 999888);
                    dataOK = true;
                } else {
                    writeError(this, 0, "CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
        }
        received = true;
    }

}
