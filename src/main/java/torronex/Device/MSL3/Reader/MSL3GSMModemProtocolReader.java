/*
 * Reads the single GSM modem protocol register of an MSL3 device and stores its raw value in the
 * GSMModem object. The reply passes the usual length, echo, Modbus error and CRC checks before it
 * is used. After that the reader signals a change and sets dataOK.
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
 * Type: MSL3GSMModemProtocolReader<br>
 * <br>
 */

public class MSL3GSMModemProtocolReader extends MSL3BasicReader {
    public MSL3GSMModemProtocolReader(MSL3Device device) {
        super(device, "MSL3GSMModemProtocolReader_" + device.getName());
    }

    public ModbusRequest getSequence() {
        ModbusReadHoldingRegister para;
        // Only one register is requested, so the reply carries offset 0 alone.
        para = new ModbusReadHoldingRegister(device, 2020, 1);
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
                    gsmModem.setProtocol(para.getRegister(0));
                    // Unlike the other modem readers, this one reports its change with code 2020,
                    // which equals the register it read.
                    device.dataChanged(this, 2020);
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
