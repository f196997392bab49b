/*
 * Reads the info bytes of the digital impulse channels from ten holding registers at address 1144
 * and stores them in the device's DigitalImpuls object. Each register packs two channels, one in
 * its high byte and one in its low byte. deviceReceive checks the reply for echo, Modbus exception
 * and CRC, in that order, unpacks the bytes pair by pair and then signals dataChanged.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalImpulsChannelInfoReader extends MSL3BasicReader {

    // Parameter are set and the super class is called.
    public MSL3DigitalImpulsChannelInfoReader(MSL3Device device) {
        super(device, "MSL3DigitalImpulsChannelInfoReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        int start = 1144;
        // Ten registers at two channels each leave room for 20 channels.
        int count = 10;

        ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, start, count);
        return r;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active) {
            return;
        }
        device.getPort().setTimeOutListener(null);

        // A reply of three bytes or fewer holds no register data and is reported as a checksum
        // failure.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            // Only a reply that is no echo, no exception and has a valid CRC reaches the unpacking
            // step.
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!");
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                DigitalImpuls di = device.getDigitalImpuls();
                int index = 0;
                // Each register holds the info of two channels: high byte, low byte
                for (int i = 0; i < device.getDigitalCount(); i += 2) {
                    // Example: i = 4 gives register index 2, whose high byte goes to channel 4 and
                    // whose low byte goes to channel 5.
                    index = i / 2;
                    di.setChannelInfo(i, answer.getRegisterOnlyHighByte(index));
                    di.setChannelInfo(i + 1, answer.getRegisterOnlyLowByte(index));
                }
                device.dataChanged(this, 444);
                dataOK = true;
            } else {
                writeError(this, 0, "CheckSum failed");
            }
        } catch (Exception ex) {
            writeError(this, 0, "init failed");
            ex.printStackTrace();
        }
        // Set on every path past the active check; dataOK is true only when the bytes were stored.
        received = true;
    }
}
