/*
 * Writes analog-input type codes from the device's AnalogInput to registers starting at 164,
 * either for one channel or for all four, and processes the acknowledgement. The index given at
 * construction decides the shape of the request. The inherited startWriting loop sends the request
 * from getSequence. deviceReceive ends that loop by setting dataOK when the CRC checks out, or
 * lastError when the device returns a Modbus error.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44AnalogInputTypeWriter extends AD44BasicWriter {
    /**
     * Channel to write, or -1 (set by the one-argument constructor) to write all four channels at
     * once.
     */
    int index = 0;

    public AD44AnalogInputTypeWriter(AD44Device device, int index) {
        super(device, "AD44AnalogTypeWriter_" + device.getName());
        this.index = index;
    }

    public AD44AnalogInputTypeWriter(AD44Device device) {
        super(device, "AD44AnalogTypeWriter_" + device.getName());
        index = -1;
    }

    public ModbusRequest getSequence() {
        AnalogInput analogInput = device.getAnalogInput();
        ModbusWriteMultipleRegisters para = null;
        // A single channel goes to register 164 + index, so index 2 writes one register at 166;
        // the index must fall inside the type array.
        if (index >= 0) {
            para = new ModbusWriteMultipleRegisters(device, 164 + index, 1);
            para.setValue(0, analogInput.getType()[index]);
        } else {
            // All four types occupy the consecutive registers 164 to 167, one register per
            // channel.
            para = new ModbusWriteMultipleRegisters(device, 164, 4);
            para.setValue(0, analogInput.getType()[0]);
            para.setValue(1, analogInput.getType()[1]);
            para.setValue(2, analogInput.getType()[2]);
            para.setValue(3, analogInput.getType()[3]);
        }
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (data != null && data.length > 3) {
            received = true;
            try {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                if (para.isError()) {
                    // Storing the exception code in lastError makes the do-while in startWriting
                    // stop instead of resending.
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else {
                    if (para.checkCRC()) {
                        dataOK = true;
                        device.dataChanged(this, 99999);
                    } else {
                        writeError(this, 0, "CheckSum failed\r\n");
                    }
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        device.getPort().setTimeOutListener(null);
    }
}
