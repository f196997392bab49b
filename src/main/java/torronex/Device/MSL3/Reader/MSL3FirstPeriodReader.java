/*
 * Reads two time stamps, the last and the first sample period, from four holding registers at
 * address 342 and stores both in the device. deviceReceive checks the reply for echo, Modbus
 * exception and CRC, in that order, before it sets the two periods and signals dataChanged. Once
 * the reader is active, received is set on every path.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

/**
 * Reads the time of the first and the last sample.
 */
public class MSL3FirstPeriodReader extends MSL3BasicReader {

    public MSL3FirstPeriodReader(MSL3Device device) {
        super(device, "MSL3DirstPeriodReader_" + device.getName());
    }
// Creates the Modbus-Sequence to read the first and last period from MSL3.
    @Override
    public ModbusRequest getSequence() {
        int start = 342;
        // Two time stamps of two registers each give four registers.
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

        // Unlike the other failure paths, a reply of three bytes or fewer is reported as "No
        // data".
        if (data == null || data.length <= 3) {
            writeError(this, 0, "No data");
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
                // The last period comes first in the reply: registers 0 and 1 hold the last
                // period, registers 2 and 3 the first.
                device.setLastPeriod(answer.getRegisterTime(0));
                device.setFirstPeriod(answer.getRegisterTime(2));

                device.dataChanged(this, 342);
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
