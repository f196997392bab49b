/*
 * Sends a ModbusUserRequest for two registers at address 101, both set to 0x202, and checks the
 * reply as a write-multiple-registers response. Success is signalled through dataOK to the
 * inherited startWriting loop, and a Modbus error through lastError.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;

public class AD44DeleteWriter extends AD44BasicWriter {
    public AD44DeleteWriter(AD44Device device) {
        super(device, "AD44DeleteWriter_" + device.getName());
    }

    public ModbusRequest getSequence() {
        // This writer uses ModbusUserRequest instead of the write-multiple request the other
        // writers build, and setRegister places the two values as they stand.
        ModbusUserRequest para = new ModbusUserRequest(device, 101, 2);
        para.setRegister(0, 0x202);
        para.setRegister(1, 0x202);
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
                    } else {
                        writeError(this, 0, "CheckSum failed\r\n");
                        // Unlike in the other writers, a CRC failure here also calls stopIt from
                        // inside the reply handler.
                        stopIt();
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
