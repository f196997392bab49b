/*
 * Writes the four initial values of the device's AnalogOutput to the four registers at address 384
 * and confirms the reply. getSequence builds the request for the inherited startWriting loop.
 * deviceReceive sets dataOK when the CRC is valid, or lastError when the device returns a Modbus
 * exception, and either one stops the resends.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogOutput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44AnalogOutputInitValueWriter extends AD44BasicWriter {
    public AD44AnalogOutputInitValueWriter(AD44Device device) {
        super(device, "AD44AnalogOutputInitValueWriter_" + device.getName());
    }

    public ModbusRequest getSequence() {
        AnalogOutput analogInput = device.getAnalogOutput();
        // The init values map to registers 384 to 387, one register per channel, so the array
        // needs at least four entries.
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 384, 4);
        para.setValue(0, analogInput.getInitValue()[0]);
        para.setValue(1, analogInput.getInitValue()[1]);
        para.setValue(2, analogInput.getInitValue()[2]);
        para.setValue(3, analogInput.getInitValue()[3]);
        return para;
    }

    public void deviceReceive(byte[] data) {
        // A null or too-short reply counts as a checksum failure and leaves dataOK false, so the
        // sending loop tries again.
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
