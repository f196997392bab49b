/*
 * Reads the hysteresis on and off values of the digital alert channels from one block of holding
 * registers and stores them in the device's DigitalAlert object. getSequence builds the read
 * request, and deviceReceive checks the reply and writes two registers per channel into the model
 * before it signals dataChanged. Once the reader is active, received is set on every path, and
 * dataOK is set only when the model was updated.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DigitalAlert;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalAlertHystReader extends MSL3BasicReader {

    // Parameter are set and the super class is called.
    public MSL3DigitalAlertHystReader(MSL3Device device) {
        super(device, "MSL3DigitalAlertHystReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        int start = 704;
        // Twenty channels with two registers each gives 40 registers from address 704, enough for
        // channel indices 0 to 19.
        int count = 20 * 2;

        ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, start, count);
        return r;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active) {
            return;
        }
        // Detaches the timeout listener from the port as soon as any reply arrives, whether the
        // reply is good or bad.
        device.getPort().setTimeOutListener(null);

        // A reply of three bytes or fewer cannot carry any register data, so it is reported as a
        // checksum failure and ends the exchange.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            // The checks run in a fixed order: echo of the request, Modbus exception reply, then
            // CRC. Only a reply that passes all three changes the model.
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!");
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                DigitalAlert da = device.getDigitalAlert();
                int dacount = device.getDigitalCount();
                // Two registers per channel: hysteresis on, hysteresis off
                for(int i = 0; i < dacount; i++){
                    // Channel i reads registers 2i and 2i+1, so channel 3 takes registers 6 and 7.
                    da.setHystOn(i, answer.getRegister(i * 2));
                    da.setHystOff(i, answer.getRegister(i * 2 + 1));
                }
                device.dataChanged(this, 404);
                dataOK = true;
            } else {
                writeError(this, 0, "CheckSum failed");
            }
        } catch (Exception ex) {
            writeError(this, 0, "init failed");
            ex.printStackTrace();
        }
        received = true;
    }
}
