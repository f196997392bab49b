/*
 * Reads the single holding register at 0xc5 and stores it as the device's system slope. The reply
 * handling matches the offset reader: the timeout listener is cleared first, then error replies
 * are caught before echoes. An echo also stops the reader. A CRC-checked reply stores the value,
 * sets dataOK and raises dataChanged with 0xc5, and received is set on every path.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08SystemSlopeReader extends AD08BasicReader {
	public AD08SystemSlopeReader(AD08Device device) {
		super(device, "AD08SystemSteigungReader_"+device.getName());
	}

	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				0xc5, 0x01);
		return para;
	}

	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						this.device, data);
				if (para.isError()) {
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode()
							+ "\r\n");
				} else {
					// An echoed request is reported and stops the reader; it never reaches the CRC
					// check.
					if (isEcho(data)) {
						writeError(this, 0, "Error echo!\r\n");
						this.stopIt();
					}else if (para.checkCRC()) {
						// Only one register was requested, so index 0 holds the whole value.
						int dat = para.getRegister(0);
						device.setSystemSlope(dat);
						dataOK = true;
						device.dataChanged(this,
								0xc5);
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
		}
		received = true;
	}
}
