/*
 * Reads the single holding register 212 and stores it as the device's version number. It runs the
 * same checks as the offset and slope readers: exception reply first, then echo with stopIt, then
 * CRC. On success it sets the version and dataOK, then calls dataChanged with 38 as the address.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44VersionNrReader extends AD44BasicReader {

    public AD44VersionNrReader(AD44Device device) {
        super(device, "AD44VersionNrReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 212, 1);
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

                    if (para.isError()) {
                        lastError = para.getErrorCode();
                        writeErrorModbus(this, para.getErrorCode());
                    } else if (isEcho(data)) {
                        writeError(this, 0, "Error echo!\r\n");
                        stopIt();
                    } else {
                        if (para.checkCRC()) {
                            // The register value is used as the version number as it is, without
                            // being split into bytes.
                            int versionNr = para.getRegister(0);
                            device.setVersion(versionNr);
                            dataOK = true;
                            device.dataChanged(this, 38);
                        } else {
                            writeError(this, 0, "CheckSum failed\r\n");
                        }
                    }
                } catch (Exception ex) {
                    writeError(this, 0, "init failed");
                    ex.printStackTrace();
                }
            } else {
                writeError(this, 0, "CheckSum failed");
            }
        } else {
            writeError(this, 0, "CheckSum failed");
        }
        // Reached after every branch, including the catch, so received marks that a reply was
        // handled, not that it was valid.
        received = true;
    }
}
