/*
 * Sends the device's time as a two-register write at address 250 and confirms the reply.
 * getSequence encodes device.getTime() with setTime at offset 0. deviceReceive then sets dataOK or
 * lastError for the inherited startWriting retry loop.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44DateWriter extends AD44BasicWriter {
    public AD44DateWriter(AD44Device device) {
        super(device, "AD44DateWriter_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 250, 2);
        para.setTime(0, device.getTime());
        return para;
    }

    public void deviceReceive(byte[] data) {
        // A null reply, or one of three bytes or fewer, is treated as a checksum failure, and the
        // request is sent again after the wait.
        if (data != null && data.length > 3) {
            received = true;
            try {
                ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
                if (para.isError()) {
                    lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else {
                    // A valid CRC marks the write as confirmed, which ends the polling in
                    // startWriting.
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
