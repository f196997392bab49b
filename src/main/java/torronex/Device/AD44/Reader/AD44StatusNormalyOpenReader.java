/*
 * Reads four holding registers starting at 168 from an AD44 device and stores, for each of its
 * four status inputs, whether it is set to normally open. getSequence builds the request.
 * deviceReceive takes the raw reply and rejects echoes, Modbus exception replies and CRC failures.
 * Only a valid reply updates the device's status input and reports the change.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44StatusNormalyOpenReader extends AD44BasicReader {

    public AD44StatusNormalyOpenReader(AD44Device device) {
        super(device, "AD44StatusNormalyOpenReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        // Register 168 is the first of four consecutive registers, one for each of inputs 0 to 3.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 168, 4);
        return para;
    }

    @Override
    public void deviceReceive(byte[] data) {
        // Cleared before any check, so the timeout listener is detached whether the reply is
        // accepted or rejected.
        device.getPort().setTimeOutListener(null);
        if (data != null) {
            if (data.length > 3) {
                try {
                    ModbusResponseRegister para = new ModbusResponseRegister(device, data);

                    if (isEcho(data)) {
                        writeError(this, 0, "Error echo!\r\n");
                    } else {
                        if (para.isError()) {
                            lastError = para.getErrorCode();
                            writeErrorModbus(this, para.getErrorCode());
                        } else {

                            if (para.checkCRC()) {
                                // Only the low byte of each register is compared, and a value of
                                // exactly 1 marks normally open; any other value, such as 0 or 2,
                                // marks it not normally open.
                                device.getStatusInput().setNormalyOpen(0, para.getRegisterOnlyLowByte(0) == 1);
                                device.getStatusInput().setNormalyOpen(1, para.getRegisterOnlyLowByte(1) == 1);
                                device.getStatusInput().setNormalyOpen(2, para.getRegisterOnlyLowByte(2) == 1);
                                device.getStatusInput().setNormalyOpen(3, para.getRegisterOnlyLowByte(3) == 1);

                                device.dataChanged(this, 168);
                                dataOK = true;
                            } else {
                                writeError(this, 0, "CheckSum failed\r\n");
                            }
                        }
                    }
                } catch (Exception ex) {
                    writeError(this, 0, "init failed\r\n");
                    ex.printStackTrace();
                }
            } else {
                writeError(this, 0, "CheckSum failed\r\n");
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        // Set on every path, including errors and exceptions, whereas dataOK is set only after a
        // valid reply.
        received = true;
    }
}
