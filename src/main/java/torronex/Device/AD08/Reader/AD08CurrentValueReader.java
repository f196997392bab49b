/*
 * Reads the computed, average, minimum and maximum values of the eight analog channels in one
 * request of 64 input registers at 0x03f0. It stores them in the device's AnalogValue and reports
 * the change with 0x03f0 as the identifier.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08CurrentValueReader extends AD08BasicReader {

	public AD08CurrentValueReader(AD08Device device) {
		super(device, "AD08CurrentValueReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// 64 registers form four blocks of 16, and each block holds eight two-register floats.
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 0x03f0, 64);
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
					for(int index=0; index<8; index++) {
						// The blocks start at offsets 0x00 (computed), 0x10 (average), 0x20
						// (minimum) and 0x30 (maximum), each with channel n at +2*n. Channel 3's
						// maximum is therefore at 0x30+6 = 0x36.
						device.getAnalogValue().setCalcValue(index, para.getRegisterFloat(index*2));
						device.getAnalogValue().setAvgValue(index, para.getRegisterFloat(0x10 + index*2));
						device.getAnalogValue().setMinValue(index, para.getRegisterFloat(0x20 + index*2));
						device.getAnalogValue().setMaxValue(index, para.getRegisterFloat(0x30+index*2));
					}
					device.dataChanged(this, 0x03f0);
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
