/*
 * Reads the single holding register 196 and stores it as the device's system offset. Here the
 * Modbus exception check comes before the echo check, and an echo also calls stopIt. A valid,
 * CRC-checked reply sets the offset, sets dataOK and then notifies the device with address 196.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44SystemOffsetReader extends AD44BasicReader {

    public AD44SystemOffsetReader(AD44Device device) {
        super(device, "AD44SystemOffsetReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        // A count of one means the reply carries a single register, read below at index 0.
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 196, 1);
        return para;
    }

    @Override
    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if (data != null) {
            if (data.length > 3) {
                try {
                    ModbusResponseRegister para = new ModbusResponseRegister(device, data);
                    if (para.isError()) {
                        lastError = para.getErrorCode();
                        writeErrorModbus(this, para.getErrorCode());
                    } else if (isEcho(data)) {
                        writeError(this, 0, "Error echo!\r\n");
                        // stopIt is called only on the echo branch, not after exception replies or
                        // CRC failures.
                        stopIt();
                    } else {

                        if (para.checkCRC()) {
                            int systemOffset = para.getRegister(0);
                            device.setSystemOffset(systemOffset);
                            // dataOK is set before dataChanged, so it is already true when the
                            // device is notified.
                            dataOK = true;

                            device.dataChanged(this, 196);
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
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        received = true;
    }
}
