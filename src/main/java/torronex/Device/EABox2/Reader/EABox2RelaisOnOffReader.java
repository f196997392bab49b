/*
 * Polls the on/off state of twelve relays from an EABox2 device over Modbus and copies it into the
 * device's shared RelaisValue. getSequence builds a read of 12 holding registers starting at
 * address 506, and deviceReceive parses the reply to that request. A valid reply updates every
 * relay, sets dataOK and notifies the device with identifier 506.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.RelaisValue;

public class EABox2RelaisOnOffReader extends EABox2BasicReader {

    public EABox2RelaisOnOffReader(EABox2Device device) {
        super(device, "EABox2RelaisOnOffReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        ModbusRequest tmp;
        tmp = new ModbusReadHoldingRegister(device, 506, 12);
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
                // The echo check runs before the error check here, so an echoed request is never
                // treated as a Modbus error reply.
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!\r\n");
                } else {
                    if (response.isError()) {
                        lastError = response.getErrorCode();
                        writeError(this, 0, "Error: "+response.getErrorCode()+"\r\n");
                    } else {
                        if (response.checkCRC()) {
                            RelaisValue relais;
                            relais = device.getRelaisValue();
                            // The loop bound of 12 matches the register count in the request, and
                            // register i maps to relay i.
                            for (int i=0; i< 12; i++) {
                                int value = response.getRegisterOnlyLowByte(i);
                                boolean status = false;
                                // Only a low byte of exactly 1 switches a relay on. For example,
                                // low byte 1 at register 3 sets relay 3 on, while 0, 2 or any
                                // other value sets it off.
                                if (value == 1) status = true;
                                relais.setOnOff(i, status);
                            }
                            dataOK = true;
                            device.dataChanged(this, 506);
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
            writeError(this, 0, "CheckSum failed\r\n");
        }
        // This is set after every branch, including caught exceptions, so it marks a finished
        // exchange rather than valid data.
        received = true;
    }
}
