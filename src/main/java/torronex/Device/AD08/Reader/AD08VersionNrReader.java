/*
 * Reads the single holding register at 0xd4 and stores it as the device's version number. Error
 * replies are handled first, then an echo, which stops the reader. A reply passing the CRC check
 * stores the value and sets dataOK. Listeners are notified with the code 38 rather than with the
 * register address. received is set on every path.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08VersionNrReader extends AD08BasicReader {
	public AD08VersionNrReader(AD08Device device) {
		super(device,"AD08VersionNrReader_"+device.getName());
	}

	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				0xd4, 0x01);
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
					// An echo of the request is reported and stops the reader instead of being
					// parsed as data.
					if (isEcho(data)) {
						writeError(this, 0, "Error echo!\r\n");
						this.stopIt();
					}else if (para.checkCRC()) {
												
						// The single requested register is read as an int and passed to the device
						// unchanged.
						int dat = para.getRegister(0);
						device.setVersion(dat);
						dataOK = true;
						device.dataChanged(this,
								38);
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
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
