/*
 * Reads four input registers starting at 1004 and copies each one as a boolean into the device's
 * status inputs 0 to 3. Unlike the holding-register readers, it sends a read-input-register
 * request. The reply is checked for echo, then for a Modbus exception, then for CRC. Only a reply
 * that passes all three updates the values, notifies the device with address 1004 and sets dataOK.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44StatusValueReader extends AD44BasicReader {

    public AD44StatusValueReader(AD44Device device) {
        super(device, "AD44StatusValueReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusReadInputRegister para = new ModbusReadInputRegister(device, 1004, 4);
        return para;
    }

    @Override
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null) {
            // Replies of three bytes or fewer are reported as a checksum failure without being
            // parsed.
            if (data.length > 3) {
                try {
                    ModbusResponseRegister para = new ModbusResponseRegister(device, data);

                    if (isEcho(data)) {
                        writeError(this, 0, "Error echo!\r\n");
                    } else {
                        if (para.isError()) {
                            // The exception code is kept in lastError before it is reported.
                            lastError = para.getErrorCode();
                            writeErrorModbus(this, para.getErrorCode());
                        } else {
                            if (para.checkCRC()) {
                                device.getStatusInput().setValue(0, para.getRegisterBoolean(0));
                                device.getStatusInput().setValue(1, para.getRegisterBoolean(1));
                                device.getStatusInput().setValue(2, para.getRegisterBoolean(2));
                                device.getStatusInput().setValue(3, para.getRegisterBoolean(3));

                                device.dataChanged(this, 1004);
                                dataOK = true;
                            } else {
                                writeError(this, 0, "CheckSum failed\r\n");
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception while parsing or applying the reply is reported here instead
                    // of propagating, so received is still set below.
                    writeError(this, 0, "init failed\r\n");
                    ex.printStackTrace();
                }
            } else {
                writeError(this, 0, "CheckSum failed\r\n");
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        received = true;
    }
}
