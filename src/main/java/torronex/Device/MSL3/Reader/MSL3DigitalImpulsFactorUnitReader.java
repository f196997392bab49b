/*
 * Reads the factor and the unit text of each digital impulse channel from 100 holding registers at
 * address 1044 and stores them in the device's DigitalImpuls object. The first 20 registers hold
 * one factor per channel, and the units follow from offset 20 at four registers each. getSequence
 * builds the read request, and deviceReceive checks the reply and fills both values for every
 * channel before it signals dataChanged.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;

public class MSL3DigitalImpulsFactorUnitReader extends MSL3BasicReader {

    // Parameter are set and the super class is called.
    public MSL3DigitalImpulsFactorUnitReader(MSL3Device device) {
        super(device, "MSL3DigitalImpulsFactorUnitReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        int start = 1044;
        // 20 factor registers plus 20 units of four registers each gives 20 + 80 = 100.
        int count = 100;

        ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, start, count);
        return r;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active) {
            return;
        }
        device.getPort().setTimeOutListener(null);

        // A reply of three bytes or fewer is reported as a checksum failure and ends the exchange.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            // Echo, Modbus exception and CRC are checked in this order; only a reply that passes
            // all three fills the model.
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!");
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                DigitalImpuls di = device.getDigitalImpuls();
                // Factors come first, units (4 registers each) start at register 20
                for (int i = 0; i < device.getDigitalCount(); i++) {
                    // Example: channel 2 takes its factor from register 2 and its unit text from
                    // registers 28 to 31.
                    di.setFactor(i, answer.getRegister(i));
                    di.setUnit(i, answer.getRegisterText((20 + (i * 4)), 4));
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
        received = true;
    }
}
