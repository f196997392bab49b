/*
 * Reads one holding register at address 2350, the external analog alert period, and stores it in
 * the device, with a negative value stored as zero. deviceReceive checks the reply for echo,
 * Modbus exception and CRC, in that order, and only a reply that passes all three sets the period
 * and signals dataChanged. Every path past the active check detaches the port's timeout listener.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

/**
 * Reads the external analog alert period and writes it into the MSL3Device.
 */
public class MSL3ExtAnalogPeriodReader extends MSL3BasicReader {

    // Parameter are set and the super class is called.
    public MSL3ExtAnalogPeriodReader(MSL3Device device) {
        super(device, "MSL3ExtAnalogPeriodReader" + device.getName());
    }

    @Override
    public ModbusRequest getSequence() {
        int start = 2350;
        int count = 1;

        ModbusReadHoldingRegister r = new ModbusReadHoldingRegister(device, start, count);
        return r;
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (!active) {
            return;
        }

        // A reply of three bytes or fewer is reported as a checksum failure; the listener is
        // detached here because this path returns before the end of the method.
        if (data == null || data.length <= 3) {
            writeError(this, 0, "CheckSum failed");
            received = true;
            device.getPort().setTimeOutListener(null);
            return;
        }

        try {
            ModbusResponseRegister answer = new ModbusResponseRegister(device, data);
            if (isEcho(data)) {
                writeError(this, 0, "Error echo!");
                // An echo stops the whole reader, whereas a Modbus exception only records
                // lastError.
                stopIt();
            } else if (answer.isError()) {
                lastError = answer.getErrorCode();
                writeErrorModbus(this, answer.getErrorCode());
            } else if (answer.checkCRC()) {
                int alertTime = answer.getRegister(0);
                // A negative register value is stored as 0, so the device never receives a
                // negative period.
                if (alertTime < 0) {
                    alertTime = 0;
                }
                device.setExtAnalogAlertPeriod(alertTime);
                device.dataChanged(this, 2350);
                dataOK = true;
                device.getPort().setTimeOutListener(null);
            } else {
                writeError(this, 0, "CheckSum failed");
            }
        } catch (Exception ex) {
            writeError(this, 0, "init failed");
            ex.printStackTrace();
        }
        received = true;
        // Detached again at the end so that the echo, exception and CRC-failure paths also clear
        // the listener.
        device.getPort().setTimeOutListener(null);
    }
}
