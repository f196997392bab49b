/*
 * Reads holding register 327 and, on a valid reply, stores its value as the device address and
 * reports change code 28. Checks run in order for echo, Modbus error, then CRC. An echo also stops
 * the reader, while a Modbus error or a CRC failure leaves the base class retry loop running.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9DeviceAddressReader extends SV9BasicReader {
    public SV9DeviceAddressReader(SV9Device device) {
        super(device, "SV9DeviceAddressReader_" + device.getName());
    }

    public byte[] getSequence() {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
                327, 1);

        return para.getData();
    }

    public void deviceReceive(byte[] data) {
        device.getPort().setTimeOutListener(null);
        if ((data != null) && (data.length > 3)) {
            try {
                ModbusResponseRegister para = new ModbusResponseRegister(device,
                        data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                    // Only the echo case calls stopIt here; the other failures just log and let
                    // startReading retry.
                    stopIt();
                } else if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    // The register value goes through a decimal string and back to int.
                    String nr = "" + para.getRegister(0);

                    int deviceAdddress = 0;

                    try {
                        // If parsing fails the trace is printed and address 0 is stored.
                        deviceAdddress = Integer.parseInt(nr);
                    } catch (NumberFormatException ex1) {
                        ex1.printStackTrace();
                    }

                    // The device address is replaced even when the parse fell back to 0.
                    device.setDeviceAddress(deviceAdddress);

                    device.dataChanged(this, 28);

                    dataOK = true;
                } else {
                    writeError(this, 0, "CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        } else {
            writeError(this, 0, "CheckSum failed");
        }
        received = true;

        // The listener is cleared again after received is set, as well as at the top of the
        // method.
        device.getPort().setTimeOutListener(null);

    }

}
