/*
 * Reads the one-register M-Bus auto setting at 2301 and turns it into the device's auto-correct
 * flag. The reply goes through the usual length, echo, Modbus error and CRC checks. A valid reply
 * also logs the raw value and signals change code 2301.
 */
package torronex.Device.MSL3.Reader;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

/**
 * <p/>
 * <p/>
 * Type: MSL3MBusAutoReader<br>
 * <br>
 */

public class MSL3MBusAutoReader extends MSL3BasicReader {
    public MSL3MBusAutoReader(MSL3Device device) {
        super(device, "MSL3MBusAutoReader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        para = new ModbusReadHoldingRegister(device, 2301, 1);
        return para;
    }

    @Override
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
                    // Only a value of exactly 1 turns auto correct on. 0, 2 and any other value
                    // turn it off.
                    device.setAutoCorrect(para.getRegister(0) == 1);
                    // Logs the raw register value, so values other than 0 and 1 stay visible even
                    // though the flag collapses them.
                    Debug.p("ReadMBusAuto0:" + para.getRegister(0));
                    device.dataChanged(this, 2301);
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
