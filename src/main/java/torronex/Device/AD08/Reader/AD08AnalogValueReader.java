/*
 * Polls the raw readings of the eight analog channels using an input-register request rather than
 * a holding-register request. It stores one register per channel in the device's AnalogValue and
 * reports the change with the start address 0x03e8. Replies go through the shared echo, error-code
 * and CRC checks before any value is written.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08AnalogValueReader extends AD08BasicReader {


	public AD08AnalogValueReader(AD08Device device) {
		super(device, "AD08AnalogValueReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// Eight input registers from 0x03e8, one for each channel in order.
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 0x03e8, 8);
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
					device.getAnalogValue().setValue(0, para.getRegister(0));
					device.getAnalogValue().setValue(1, para.getRegister(1));
					device.getAnalogValue().setValue(2, para.getRegister(2));
					device.getAnalogValue().setValue(3, para.getRegister(3));
					device.getAnalogValue().setValue(4, para.getRegister(4));
					device.getAnalogValue().setValue(5, para.getRegister(5));
					device.getAnalogValue().setValue(6, para.getRegister(6));
					device.getAnalogValue().setValue(7, para.getRegister(7));
					// The start address doubles as the change identifier passed to dataChanged.
					device.dataChanged(this, 0x03e8);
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
