/*
 * Reads two holding registers at address 305, decodes them as a time value with getRegisterTime,
 * stores it with setIntervallEnde and notifies listeners with code 305. An echoed request, a
 * Modbus exception reply, a CRC mismatch, a short reply or a parse exception ends in an error
 * message instead. Only the success path sets dataOK and writes "OK".
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

/**
 * ReadHoldingRegister, IntervallEndeReader
 *
 */
public class AD44IntervallEndeReader extends AD44BasicReader {

    public AD44IntervallEndeReader(final AD44Device device) {
        super(device, "AD44IntervallEndeReader_" + device.getName());
    }

    @Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(
				device, 305, 2);
		return para;
	}

    @Override
	public void deviceReceive(final byte[] data) {
		// Cleared first, so the timeout listener is removed whichever branch below runs, including
		// the failure branches.
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else {
					if (para.checkCRC()) {
						device.setIntervallEnde(para.getRegisterTime(0));
						device.dataChanged(this, 305);
						dataOK = true;
						write("OK");
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		received = true;
	}
}
