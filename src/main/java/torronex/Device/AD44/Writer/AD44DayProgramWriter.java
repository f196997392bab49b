/*
 * Writes the data of one DayProgram into the 64-register block for its day and checks the reply.
 * The day of the program chosen at construction fixes the start address. deviceReceive sets dataOK
 * or lastError, and the inherited startWriting loop uses them to stop or resend.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.DayProgram;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44DayProgramWriter extends AD44BasicWriter {
    DayProgram dayProgram = null;

    public AD44DayProgramWriter(AD44Device device, DayProgram dayProgram) {
        super(device, "MSL3DayProgramWriter_" + device.getName());
        this.dayProgram = dayProgram;
    }

    public ModbusRequest getSequence() {
        // Each day takes a 64-register block starting at 1371, with getDay counted from 1: day 1
        // writes 1371-1434 and day 3 starts at 1499 (1371 + 2 * 64).
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 1371 + (dayProgram.getDay() - 1) * 64, 64);
        // The day's data is passed in one call at offset 0 to fill the block.
        para.setValue(0, dayProgram.getData());
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (data != null && data.length > 3) {
            received = true;
            try {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                if (para.isError()) {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else {
                    if (para.checkCRC()) {
                        dataOK = true;
                        device.dataChanged(this, 99999);
                        write("OK\r\n");
                    } else {
                        writeError(this, 0, "CheckSum failed\r\n");
                    }
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
        }
        device.getPort().setTimeOutListener(null);
    }
}
