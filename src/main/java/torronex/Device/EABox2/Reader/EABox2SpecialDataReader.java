/*
 * Fetches a block of special device data with a ModbusSpecialRequest built with argument 0x11,
 * rather than a holding-register read, and stores it on the device as one text. deviceReceive
 * ignores replies while the reader is inactive. Otherwise it checks for an echo, then an error
 * reply, then the checksum, and then combines a byte, a short and a text field from the reply.
 * Success notifies with identifier 244260 and sets dataOK.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseSpecial;
import torronex.Device.Common.Modbus.ModbusSpecialRequest;
import torronex.Device.EABox2.EABox2Device;

public class EABox2SpecialDataReader extends EABox2BasicReader {

    public EABox2SpecialDataReader(EABox2Device device) {
        super(device, "EABox2SpecialDataReader_"+device.getName());

    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest tmp;
        tmp = new ModbusSpecialRequest(device, 0x11);
        return tmp;
    }

    /*** Eingang der durch diesen Reader angeforderten Daten
     *
     * @param data
     */
    @Override
    public void deviceReceive(byte[] data) {
        // Returning here also skips setting received, so a reply that arrives while the reader is
        // inactive leaves received unchanged.
        if (!active) return;
        //tell the port that the communication was ok
        device.getPort().setTimeOutListener(null);
        if ((data != null) && (data.length>3)) {
            try {
                ModbusResponseSpecial response;
                response = new ModbusResponseSpecial(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                } else {
                    if (response.isError()) {
                        lastError = response.getErrorCode();
                        // Error codes are reported through writeErrorModbus here instead of a
                        // plain text message.
                        writeErrorModbus(this, response.getErrorCode());
                    } else {
                        if (response.checkCRC()) {
                            // Fields are read at fixed offsets: a byte at index 0, a short at
                            // index 2, and text starting at index 4 with 46 as the second
                            // argument.
                            int sdb = response.getByteFromIndex(0);
                            int version = response.getShortFromIndex(2);
                            String text = response.getTextFromIndex(4, 46);
                            // The values are joined with single spaces; for example, byte 3, short
                            // 12 and text "AB" give "3 12 AB".
                            device.setSpecialDataText(sdb + " " + version + " " + text);
                            device.dataChanged(this, 244260);
                            dataOK = true;
                        } else {
                            writeError(this, 0, "CheckSum failed");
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
        received = true;
    }
}
