/*
 * Writes the min limits, max limits and delay seconds of all four analog inputs in a single
 * 20-register request at address 260, then confirms the reply. The inherited startWriting loop
 * sends what getSequence builds. deviceReceive ends that loop through dataOK or lastError, and on
 * success this writer also prints OK itself.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44AnalogMinMaxWriter extends AD44BasicWriter {
    public AD44AnalogMinMaxWriter(AD44Device device) {
        super(device, "AD44AnalogMinMaxWriter_" + device.getName());
    }

    public ModbusRequest getSequence() {
        AnalogInput analogInput = device.getAnalogInput();
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 260, 20);
        // Layout: mins sit at offsets 0-7 and maxes at 8-15, two registers per value; delays sit
        // at 16-19, one register each. For index 2 this puts the min at 4, the max at 12 and the
        // delay at 18.
        for (int index = 0; index < 4; index++) {
            para.setValue(index * 2, analogInput.getLimesMin()[index]);
            para.setValue(8 + index * 2, analogInput.getLimesMax()[index]);
            para.setValue(16 + index, analogInput.getDelaySec()[index]);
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
                        dataOK = true;
                        device.dataChanged(this, 99999);
                        // startWriting prints its own OK line after the loop as well, so a
                        // successful run shows OK twice.
                        write("OK");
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
