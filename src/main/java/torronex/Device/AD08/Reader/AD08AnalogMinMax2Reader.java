/*
 * Reads the second alarm limit set from 28 holding registers at 0x0202 and stores minimum and
 * maximum floats in the device's AnalogValue. It reports the change with 0x0202 as the identifier.
 * This set covers seven channels, indices 0 to 6.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08AnalogMinMax2Reader extends AD08BasicReader {
	public AD08AnalogMinMax2Reader(AD08Device device) {
		super(device, "AD08AnalogMinMax2Reader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x0202, 28);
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
					for(int index=0; index<7; index++) {
						// Each float spans two registers. Minimums occupy offsets 0 to 13 and
						// maximums 14 to 27, so channel 6 reads its minimum at 12 and its maximum
						// at 26.
						device.getAnalogValue().setLimesMin2(index, para.getRegisterFloat(index*2));
						device.getAnalogValue().setLimesMax2(index, para.getRegisterFloat(14+index*2));
					}
					device.dataChanged(this, 0x0202);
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
