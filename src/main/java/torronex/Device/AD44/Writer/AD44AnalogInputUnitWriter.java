/*
 * Writes analog-input unit texts from the device's AnalogInput into 3-register slots starting at
 * register 172, either for one channel or for all four, and handles the reply. The index chosen by
 * the constructor picks between a 3-register and a 12-register request. deviceReceive reports the
 * outcome through dataOK or lastError, and the inherited startWriting loop watches both to decide
 * whether to send again.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44AnalogInputUnitWriter extends AD44BasicWriter {
    /**
     * Channel to write, or -1 (set by the one-argument constructor) to mean every channel.
     */
    int index = 0;

    public AD44AnalogInputUnitWriter(AD44Device device, int index) {
        super(device, "AD44AnalogUnitWriter_" + device.getName());
        this.index = index;
    }

    public AD44AnalogInputUnitWriter(AD44Device device) {
        super(device, "AD44AnalogUnitWriter_" + device.getName());
        index = -1;
    }

    public ModbusRequest getSequence() {
        AnalogInput analogInput = device.getAnalogInput();
        ModbusWriteMultipleRegisters para = null;
        if (index >= 0) {
            // Each unit spans 3 registers, so index 2 writes registers 178 to 180 (172 + 3 * 2).
            para = new ModbusWriteMultipleRegisters(device, 172 + 3 * index, 3);
            para.setValue(0, analogInput.getUnit()[index], 3);
        } else {
            // All four units fill 12 registers, 172 to 183, at offsets 0, 3, 6 and 9.
            para = new ModbusWriteMultipleRegisters(device, 172, 12);
            para.setValue(0, analogInput.getUnit()[0], 3);
            para.setValue(3, analogInput.getUnit()[1], 3);
            para.setValue(6, analogInput.getUnit()[2], 3);
            para.setValue(9, analogInput.getUnit()[3], 3);
        }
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
                        // startWriting polls dataOK, so setting it here ends the wait and prevents
                        // a resend.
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
