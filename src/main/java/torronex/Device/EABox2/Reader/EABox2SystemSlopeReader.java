/*
 * Reads the system slope from the single holding register 197 and passes it to setSystemSlope on
 * the device. It follows the same steps as the offset reader: deviceReceive checks first for an
 * error reply, then for an echo, which also calls stopIt(), and then the checksum. Success sets
 * dataOK before notifying with identifier 197.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2SystemSlopeReader extends EABox2BasicReader
{

    public EABox2SystemSlopeReader(EABox2Device device) {
        // The reader name uses the prefix EABox2SystemSteigungReader_, which differs from the
        // class name.
        super(device, "EABox2SystemSteigungReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest tmp;
        tmp = new ModbusReadHoldingRegister(device, 197, 1);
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
        // Short or null replies are reported as a checksum failure without a line break, unlike
        // the other messages in this method.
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
                        // An echo stops the reader and leaves the stored slope untouched.
                        stopIt();
                    } else {
                        if (response.checkCRC()) {
                            // The raw register value is passed unchanged to setSystemSlope.
                            int ofs = response.getRegister(0);
                            device.setSystemSlope(ofs);
                            dataOK = true;
                            device.dataChanged(this, 197);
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
            writeError(this, 0, "CheckSum failed");
        }
        // This is set on every path, including exceptions caught above, so only dataOK indicates a
        // valid slope.
        received = true;
    }
}
