/*
 * Reads the state of all eight analog channels from four holding registers at 0x012c and stores
 * each state in the device's AnalogValue. It then reports the change with 0x012c as the
 * identifier. Error replies, echoes and checksum failures leave dataOK false, so the base class
 * retries.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08AnalogStateReader extends AD08BasicReader {
	public AD08AnalogStateReader(AD08Device device) {
		super(device, "AD08AnalogStateReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// Four registers are enough because each register carries the states of two channels.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x012c, 4);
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
					device.getAnalogValue().setState(0, para.getRegisterOnlyHighByte(0));
					device.getAnalogValue().setState(1, para.getRegisterOnlyLowByte(0));
					device.getAnalogValue().setState(2, para.getRegisterOnlyHighByte(1));
					device.getAnalogValue().setState(3, para.getRegisterOnlyLowByte(1));
					device.getAnalogValue().setState(4, para.getRegisterOnlyHighByte(2));
					device.getAnalogValue().setState(5, para.getRegisterOnlyLowByte(2));
					device.getAnalogValue().setState(6, para.getRegisterOnlyHighByte(3));
					device.getAnalogValue().setState(7, para.getRegisterOnlyLowByte(3));
					// Notifies the device only after all eight states are stored, so listeners see
					// a complete set.
					device.dataChanged(this, 0x012c);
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
