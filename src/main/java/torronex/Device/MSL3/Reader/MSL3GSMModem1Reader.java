/*
 * Reads the first GSM modem block of an MSL3 device and fills the device's GSMModem object with a
 * receive level and six text fields. The reply goes through the same checks as the other readers:
 * length, echo, Modbus error and CRC. Only a reply that passes all of them updates the modem,
 * signals code 1800 and sets dataOK. The acknowledgement text that follows this block is read by
 * MSL3GSMModem2Reader, which starts where this block's last field ends.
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
 * Type: MSL3GSMModem1Reader<br>
 * <br>
 */

public class MSL3GSMModem1Reader extends MSL3BasicReader {
    public MSL3GSMModem1Reader(MSL3Device device) {
        super(device, "MSL3GSMModemReader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        // Reads 80 registers from 2100. The last text field starts at offset 64 and ends at 78;
        // 79 is the first register of the acknowledgement text that GSMModem2 reads from 2179.
        para = new ModbusReadHoldingRegister(device, 2100, 80);
        return para;
    }

    public void deviceReceive(byte[] data) {
        if (!active) return;
        device.getPort().setTimeOutListener(null);
        ModbusResponseRegister para;
        // Replies of three bytes or fewer are not parsed at all and are reported as a checksum
        // failure, the same message a real CRC mismatch gives.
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
                    gsmModem.setReceiveLevel(para.getRegister(0));
                    // Offsets 1 to 3 hold the three-register KontoStand text. Each field after it
                    // takes 15 registers, so the fields start at 4, 19, 34, 49 and 64.
                    gsmModem.setKontoStand(para.getRegisterText(1, 3));
                    gsmModem.setKonto(para.getRegisterText(4, 15));
                    gsmModem.setChargeKonto(para.getRegisterText(19, 15));
                    gsmModem.setParaRelaisOn(para.getRegisterText(34, 15));
                    gsmModem.setParaRelaisOff(para.getRegisterText(49, 15));
                    gsmModem.setParaReadState(para.getRegisterText(64, 15));
                    // Code 1800 is also passed by the GPRS reader and the other GSM modem readers.
                    // The reader itself is passed as the first argument.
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
