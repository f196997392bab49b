/*
 * Reads the device serial number as text from four holding registers at address 208 and stores it
 * on the EABox2Device. getSequence builds the request, and deviceReceive parses the reply, calls
 * setSerialNr, notifies with identifier 35 and sets dataOK. Unlike the relay reader, it makes no
 * echo check before the error check.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;

public class EABox2SerialReader extends EABox2BasicReader
{

    public EABox2SerialReader(EABox2Device device) {
        super(device, "EABox2SerialReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest tmp;
        tmp = new ModbusReadHoldingRegister(device, 208, 4);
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
        // Replies of three bytes or fewer skip parsing and are reported as a checksum failure.
        if ((data != null) && (data.length>3)) {
            try {
                ModbusResponseRegister response;
                response = new ModbusResponseRegister(device, data);
                // A Modbus error reply keeps its code in lastError and stores no serial number.
                if (response.isError()) {
                    lastError = response.getErrorCode();
                    writeError(this, 0, "Error: "+response.getErrorCode()+"\r\n");
                } else {
                    if (response.checkCRC()) {
                        // All four requested registers, starting at register 0 of the reply, form
                        // the serial number text.
                        String sn = response.getRegisterText(0, 4);
                        device.setSerialNr(sn);
                        device.dataChanged(this, 35);
                        dataOK = true;
                        device.getPort().setTimeOutListener(null);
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
        // This is set on every path, including errors, so it signals a completed exchange, while
        // dataOK signals a valid value.
        received = true;
    }
}
