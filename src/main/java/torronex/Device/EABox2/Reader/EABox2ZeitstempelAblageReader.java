/*
 * Reads a time value from two holding registers starting at 251 and stores it with
 * setZeitstempelAblage on the device. getSequence builds the request, and deviceReceive checks for
 * an echo, then an error reply, then the checksum before decoding. Success notifies with
 * identifier 252 and sets dataOK, and received is set at the end on every path.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2ZeitstempelAblageReader extends EABox2BasicReader {

    public EABox2ZeitstempelAblageReader(EABox2Device device) {
        super(device, "EABox2ZeitstempelAblageReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest tmp;
        tmp = new ModbusReadHoldingRegister(device, 251, 2);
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
        // Replies of three bytes or fewer are not parsed and are reported with the checksum
        // message.
        if ((data != null) && (data.length>3)) {
            try {
                ModbusResponseRegister response;
                response = new ModbusResponseRegister(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!\r\n");
                } else {
                    if (response.isError()) {
                        lastError = response.getErrorCode();
                        writeError(this, 0, "Error: "+response.getErrorCode()+"\r\n");
                    } else {
                        if (response.checkCRC()) {
                            // getRegisterTime(0) decodes the time starting at the first of the two
                            // requested registers.
                            device.setZeitstempelAblage(response.getRegisterTime(0));

                            // The identifier 252 is the second requested register, not the start
                            // address 251.
                            device.dataChanged(this, 252);
                            dataOK = true;
                        } else {
                            writeError(this, 0, "CheckSum failed\r\n");
                        }
                    }
                }
            } catch (Exception ex) {
                // Exceptions from decoding are logged with a stack trace and reported as an init
                // failure, and nothing is stored.
                writeError(this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        received = true;
    }
}
