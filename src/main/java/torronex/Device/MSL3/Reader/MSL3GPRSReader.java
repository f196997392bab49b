/*
 * Reads the GPRS settings block of an MSL3 device over Modbus and copies it into the device's
 * GPRSModem object. getSequence builds one holding-register read. deviceReceive checks the reply
 * for an echo, then a Modbus error, then the CRC, in that order. Only a reply that passes all
 * three stores a mode number and three text fields and reports the change with code 1800. Every
 * path past the active check ends by setting received.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.GPRSModem;
import torronex.Device.MSL3.MSL3Device;

/**
 * <p/>
 * <p/>
 * Type: MSL3GPRSReader<br>
 * <br>
 */

public class MSL3GPRSReader extends MSL3BasicReader {
    public MSL3GPRSReader(MSL3Device device) {
        super(device, "MSL3GPRSReader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        // The 46 registers are one mode register plus three 15-register text fields at offsets 1,
        // 16 and 31, and 31 + 15 = 46.
        para = new ModbusReadHoldingRegister(device, 2400, 46);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (!active) return;
        // Cleared before any parsing, so it is already reset on every later path, including echo,
        // Modbus error, CRC failure and exceptions.
        device.getPort().setTimeOutListener(null);
        ModbusResponseRegister para;
        if (data != null && data.length > 3) {
            try {
                para = new ModbusResponseRegister(device, data);
                if (isEcho(data)) {
                    writeError(this, 0, "Error echo!");
                } else if (para.isError()) {
                    super.lastError = para.getErrorCode();
                    writeErrorModbus(this, para.getErrorCode());
                } else if (para.checkCRC()) {
                    GPRSModem gsmModem = device.getGPRSModem();
                    gsmModem.setGPRSModus(para.getRegister(0));
                    gsmModem.setAPSAddress(para.getRegisterText(1, 15));
                    gsmModem.setUser(para.getRegisterText(16, 15));
                    gsmModem.setPassword(para.getRegisterText(31, 15));
                    device.dataChanged(this, 1800);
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
    }
}
