/*
 * Reads two holding registers at 304 and, on a valid reply, stores them as the first-period time
 * through getRegisterTime, then reports change code 12. Checks run for echo, Modbus error, then
 * CRC; an echo also stops the reader.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9FirstPeriodReader extends SV9BasicReader {
    public SV9FirstPeriodReader(SV9Device device) {
        super(device, "SV9FirstPeriodReader_" + device.getName());
    }

    public byte[] getSequence() {
        ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
                304, 2);

        return para.getData();
    }

    public void deviceReceive(byte[] data) {
        // The timeout listener is cleared only at the end, after the checks.
        if ((data != null) && (data.length > 3)) {
            try {
                ModbusResponseRegister para = new ModbusResponseRegister(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                   // Only an echo stops the reader; a Modbus error or a CRC failure leaves
                   // startReading retrying.
                   stopIt();
                }
                else if (para.isError()) {
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {

                    device.setFirstPeriod(para.getRegisterTime(0));

                    device.dataChanged(this, 12);

                    // Ends the retry loop in SV9BasicReader.startReading.
                    dataOK = true;
                }
                else {
                     writeError(this, 0, "CheckSum failed");
                }
            } catch (Exception ex) {
                writeError(this, 0, "init failed");
                ex.printStackTrace();
            }
        }
        else {
            writeError(this, 0, "CheckSum failed");
        }
       // Set on every path, valid or not.
       received = true;

       device.getPort().setTimeOutListener(null);
    }
}
