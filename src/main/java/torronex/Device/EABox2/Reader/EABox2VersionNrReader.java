/*
 * Reads a version number from holding register 212 and stores it with setVersion on the device.
 * getSequence builds the one-register request, and deviceReceive checks for an error reply, then
 * an echo, which calls stopIt(), and then the checksum before storing the value. Success sets
 * dataOK and notifies with identifier 38.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2VersionNrReader extends EABox2BasicReader
{
    public EABox2VersionNrReader(EABox2Device device) {
        super(device, "EABox2VersionNrReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest tmp;
        tmp = new ModbusReadHoldingRegister(device, 212, 1);
        return tmp;
    }

    /*** Eingang der durch diesen Reader angeforderten Daten
     *
     * @param data
     */
    @Override
    public void deviceReceive(byte[] data) {
        //tell the port that the communication was ok
        device.getPort().setTimeOutListener(null);
        // Replies of three bytes or fewer are not parsed and are logged as a checksum failure.
        if ((data != null) && (data.length>3)) {
            try {
                ModbusResponseRegister response;
                response = new ModbusResponseRegister(device, data);
                if (response.isError()) {
                    lastError = response.getErrorCode();
                    writeError(this, 0, "Error: "+response.getErrorCode()+"\r\n");
                } else {
                    if (isEcho(data)) {
                        writeError(this, 0, "Error echo!\r\n");
                        // After an echo, the reader is stopped and no version is stored.
                        stopIt();
                    } else {
                        if (response.checkCRC()) {
                            // The single requested register holds the version, which is taken
                            // unchanged.
                            int version = response.getRegister(0);
                            device.setVersion(version);
                            dataOK = true;
                            // The identifier 38 passed here differs from the register address 212
                            // that was read.
                            device.dataChanged(this, 38);
                        } else {
                            writeError(this, 0, "CheckSum failed\r\n");
                        }
                    }
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
        }
        // This is set after every outcome, so it marks a finished exchange rather than a valid
        // version.
        received = true;
    }
}
