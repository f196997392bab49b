/*
 * Reads the device identifier, a 15-register text at register 360, and stores it on the device
 * with change code 20. Unlike the modem readers, it does not clear the port's timeout listener
 * before parsing. It clears the listener after the stored data on success and again at the end, on
 * every path past the active check. An echo also calls stopIt.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

/**
 * <p/>
 * <p/>
 * Type: MSL3IdentifierReader<br>
 * <br>
 */

public class MSL3IdentifierReader extends MSL3BasicReader {
    public MSL3IdentifierReader(MSL3Device device) {
        super(device, "MSL3IdentifierReader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        para = new ModbusReadHoldingRegister(device, 360, 15);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (!active) return;
        ModbusResponseRegister para;
        if (data != null && data.length > 3) {
            try {
                para = new ModbusResponseRegister(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                    // Besides reporting the error, an echo stops this reader through stopIt.
                    stopIt();
                } else if (para.isError()) {
                    super.lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    String id = para.getRegisterText(0, 15);
                    device.setIdentifier(id);
                    device.dataChanged(this, 20);
                    dataOK = true;
                    device.getPort().setTimeOutListener(null);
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
        // This final clear covers echo, Modbus error, CRC failure and exception paths. The clear
        // in the success branch runs before it.
        device.getPort().setTimeOutListener(null);
    }

}
