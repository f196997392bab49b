/*
 * Reads two holding registers starting at 0xfb and stores them on the device as one time value.
 * Here the echo test runs before the error-reply test, and an echo does not stop the reader. A
 * CRC-checked reply stores the time and sets dataOK. Listeners are notified with 0xfc, not with
 * the start address 0xfb. received is set on every path.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08ZeitstempelAblageReader extends AD08BasicReader {
	public AD08ZeitstempelAblageReader(AD08Device device) {
		super(device, "AD08ZeitstempelAblageReader_"+device.getName());
	}

	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device,
				0xfb, 0x02);
		return para;
	}

	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(
						this.device, data);

				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode()
							+ "\r\n");
				} else {
					if (para.checkCRC()) {
						// getRegisterTime(0) builds the time from the two registers starting at
						// index 0, which are the only two requested.
						device.setZeitstempelAblage(para.getRegisterTime(0));

						device.dataChanged(this,
								0xfc);
						dataOK = true;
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
