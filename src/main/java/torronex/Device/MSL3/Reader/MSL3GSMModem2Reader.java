/*
 * Reads the second GSM modem block of an MSL3 device: the Quittung text and four telephone number
 * slots. These are written into the same GSMModem object that the other modem readers fill. The
 * reply is validated by length, echo, Modbus error and CRC before anything is stored. Success
 * signals code 1800 and sets dataOK.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.GSMModem;
import torronex.Device.MSL3.MSL3Device;

/**
 * <p/>
 * <p/>
 * Type: MSL3GSMModem2Reader<br>
 * <br>
 */

public class MSL3GSMModem2Reader extends MSL3BasicReader {
    public MSL3GSMModem2Reader(MSL3Device device) {
        super(device, "MSL3GSMModem2Reader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        // The block starts at 2179, the register right after the GSMModem1 block's last text
        // field. Five 15-register texts fill offsets 0 to 74, so offsets 75 to 89 of the 90
        // registers read are not stored here.
        para = new ModbusReadHoldingRegister(device, 2179, 90);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (!active) return;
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
                    GSMModem gsmModem = device.getGSMModem();
                    gsmModem.setParaQuittung(para.getRegisterText(0, 15));
                    // Telephone slots 0 to 3 take consecutive 15-register fields, starting at
                    // offset 15 and spaced 15 apart.
                    gsmModem.setTelephone(0, para.getRegisterText(15, 15));
                    gsmModem.setTelephone(1, para.getRegisterText(30, 15));
                    gsmModem.setTelephone(2, para.getRegisterText(45, 15));
                    gsmModem.setTelephone(3, para.getRegisterText(60, 15));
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
