/*
 * Reads eight coils from address 108 with a Modbus read-coils request and stores the returned
 * flags as the device's external relay flags. deviceReceive checks the reply for echo, Modbus
 * exception and CRC, in that order, before it applies the flags and signals dataChanged. Unlike
 * the register readers, its error texts end with a newline.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadCoils;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseReadCoils;
import torronex.Device.MSL3.MSL3Device;

public class MSL3ExternRelaisReader extends MSL3BasicReader {

    // Parameter are set and the super class is called.
    public MSL3ExternRelaisReader(MSL3Device device) {
        super(device, "MSL3ExternRelaisReader_" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        int start = 108;
        // One request reads eight consecutive coils, which fit in a single data byte of the reply.
        int count = 8;

        ModbusReadCoils r = new ModbusReadCoils(device, start, count);
        return r;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active) {
            return;
        }
        device.getPort().setTimeOutListener(null);

        // A reply of three bytes or fewer holds no coil data and is reported as a checksum
        // failure.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed\n");
            received = true;
            return;
        }

        try {
            ModbusResponseReadCoils answer = new ModbusResponseReadCoils(device, data);
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!\n");
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                // The flags are passed on exactly as ModbusResponseReadCoils returns them.
                device.setExternRelaisFlags(answer.flags());
                device.dataChanged(this, 1118);
                dataOK = true;
            } else {
                writeError(this, 0, "CheckSum failed\n");
            }
        } catch (Exception ex) {
            writeError(this, 0, "init failed\n");
            ex.printStackTrace();
        }
        received = true;
    }
}
