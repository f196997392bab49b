/*
 * Reads two time stamps from the device: the last call and the last event. It stores them on the
 * device and signals change code 1683. The reply is parsed only after the length, echo, Modbus
 * error and CRC checks pass.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

/**
 * <p/>
 * <p/>
 * Type: MSL3LastTimeReader<br>
 * <br>
 */

public class MSL3LastTimeReader extends MSL3BasicReader {
    public MSL3LastTimeReader(MSL3Device device) {
        super(device, "MSL3LastTimeReader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        // The request of 4 registers covers offsets 0 to 3, and the times are read at offsets 0
        // and 2.
        para = new ModbusReadHoldingRegister(device, 1683, 4);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (!active) return;
        device.getPort().setTimeOutListener(null);
        ModbusResponseRegister para;
        if (data != null && data.length > 3) {
            try {
                para = new ModbusResponseRegister(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                } else if (para.isError()) {
                    super.lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    device.setLastCall(para.getRegisterTime(0));
                    device.setLastEvent(para.getRegisterTime(2));
                    // The change code 1683 equals the start register of the request.
                    device.dataChanged(this, 1683);
                    dataOK = true;
                } else {
                    writeError(this, 0, "CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
        }
        received = true;
    }
}
