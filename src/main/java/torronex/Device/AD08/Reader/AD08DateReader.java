/*
 * Reads the device clock from two holding registers at 0x00fe and stores the decoded time on the
 * device. After a valid reply it notifies the device with the identifier 1.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08DateReader extends AD08BasicReader {
	public AD08DateReader(AD08Device device) {
		super(device, "AD08DateReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// Two registers hold the time value that getRegisterTime decodes from offset 0.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x00fe, 2);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 3) {
			ModbusResponseRegister para;
			try {
				para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				} else if (para.checkCRC()) {
					// ok
					device.setTime(para.getRegisterTime(0));
					// Unlike the register readers, this one reports the change with the fixed
					// identifier 1 instead of its start address.
					device.dataChanged(this, 1);
					dataOK = true;
				} else {
					writeError(this, 0, "CheckSum failed\r\n");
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
