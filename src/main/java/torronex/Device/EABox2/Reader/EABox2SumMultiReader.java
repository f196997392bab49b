/*
 * Reads the summand and multiplier of eight analog channels as floats from 32 holding registers
 * starting at 213, and stores them in the device's shared AnalogValue. getSequence builds the
 * request, and deviceReceive checks for an echo, an error reply and the checksum, in that order,
 * before parsing. Success notifies with identifier 213 and sets dataOK, and received is set
 * afterwards whatever the outcome.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;

public class EABox2SumMultiReader extends EABox2BasicReader {

    public EABox2SumMultiReader(EABox2Device device) {
        super(device, "EABox2SumMultiReader_"+device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest tmp;
        tmp = new ModbusReadHoldingRegister(device, 213, 32);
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
                            AnalogValue aw = device.getAnalogValue();
                            // Each float spans two registers, so summands occupy registers 0 to 15
                            // and multipliers occupy 16 to 31. For channel i=3, the summand comes
                            // from register 6 and the multiplier from register 22.
                            for (int i=0; i< 8; i++) {
                                aw.setSummand(i,response.getRegisterFloat(i*2));
                                aw.setMultiplikator(i,response.getRegisterFloat(16+i*2));
                            }
                            // The notification comes after the loop, so listeners see all eight
                            // channels already updated.
                            device.dataChanged(this, 213);
                            dataOK = true;
                        } else {
                            writeError(this, 0, "CheckSum failed\r\n");
                        }
                    }
                }
            } catch (Exception ex) {
                // Exceptions from parsing are logged with a stack trace and reported as an init
                // failure instead of propagating to the caller.
                writeError(this, 0, "init failed\r\n");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed\r\n");
        }
        received = true;
    }
}
