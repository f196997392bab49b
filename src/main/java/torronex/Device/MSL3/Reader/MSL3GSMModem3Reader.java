/*
 * Reads the third GSM modem block of an MSL3 device into the GSMModem object. It decodes two text
 * fields, a packed hour and day for SMS, the next call value, the alert mode and the call count.
 * The reply is checked by length, echo, Modbus error and CRC, in that order. Only a valid reply
 * updates the modem and signals code 1800.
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
 * Type: MSL3GSMModem3Reader<br>
 * <br>
 */

public class MSL3GSMModem3Reader extends MSL3BasicReader {
    public MSL3GSMModem3Reader(MSL3Device device) {
        super(device, "MSL3GSMModem3Reader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        // The 34 registers are two 15-register texts at offsets 0 and 15, then four single
        // registers at offsets 30 to 33.
        para = new ModbusReadHoldingRegister(device, 2254, 34);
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
                    gsmModem.setEMail(para.getRegisterText(0, 15));
                    gsmModem.setSmsStatus(para.getRegisterText(15, 15));
                    int hourAndDay = para.getRegister(30);
                    // Register 30 packs two bytes: the high byte is the hour and the low byte is
                    // the day. For example, 0x0A03 gives hour 10 and day 3.
                    int hour = (hourAndDay & 0xFF00) >> 8;
                    int day = (hourAndDay & 0xFF);
                    gsmModem.setSmsDay(day);
                    gsmModem.setSmsHour(hour);
                    gsmModem.setNextCall(para.getRegister(31));
                    // Register 32 is one mode value. 1 sets only the alert message flag, 2 or more
                    // sets only the alert SMS flag, and 0 clears both, so the two flags are never
                    // true together.
                    gsmModem.setAlertMessageActive(para.getRegister(32) == 1);
                    gsmModem.setAlertSMSActive(para.getRegister(32) > 1);
                    gsmModem.setCallCount(para.getRegister(33));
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
