/*
 * Reads four holding registers from address 400, which carry the input state, external input
 * state, mode and external mode of the digital alerts, and copies them into the device's
 * DigitalAlert object. getSequence builds the request, and deviceReceive checks the reply for
 * echo, Modbus exception and CRC before it applies the values and signals dataChanged. The alert
 * texts read by MSL3DigitalAlertTextReader start directly after these four registers.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DigitalAlert;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalAlertReader extends MSL3BasicReader {

    // Parameter are set and the super class is called.
    public MSL3DigitalAlertReader(MSL3Device device) {
        super(device, "MSL3DigitalAlertReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        int start = 400;
        int count = 4;

        ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, start, count);
        return r;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active) {
            return;
        }
        device.getPort().setTimeOutListener(null);

        // A reply of three bytes or fewer is treated as a checksum failure, and no register is
        // read from it.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!");
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                DigitalAlert da = device.getDigitalAlert();
                // Reply register 0 is the input state, 1 the external input state, 2 the mode and
                // 3 the external mode, matching the order of the setters.
                da.setInputState(answer.getRegister(0));
                da.setInputStateExtern(answer.getRegister(1));
                da.setMode(answer.getRegister(2));
                da.setModeExtern(answer.getRegister(3));
                device.dataChanged(this, 100);
                dataOK = true;
            } else {
                writeError(this, 0, "CheckSum failed");
            }
        } catch (Exception ex) {
            writeError(this, 0, "init failed");
            ex.printStackTrace();
        }
        // Set on every path past the active check, so received alone does not mean success; dataOK
        // tells the two cases apart.
        received = true;
    }
}
