/*
 * Reads the first alarm limit set and delay times for all eight analog channels from 40 holding
 * registers. On a valid reply it stores them in the device's AnalogValue and reports the change
 * with the start address 0x0104. Error handling and retries follow the shared pattern in
 * AD08BasicReader.
 */
package torronex.Device.AD08.Reader;

import torronex.Debug;
import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08AnalogMinMax1Reader extends AD08BasicReader {
	public AD08AnalogMinMax1Reader(AD08Device device) {
		super(device, "AD08AnalogMinMax1Reader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x0104, 40);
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
						// Diagnostic output only: it logs the raw register contents under several
						// interpretations and changes no state.
						Debug.p("para: " + para.getRegisterLong(index*2) + " " + para.getRegisterULongCDAB(index*2) + " "  + para.getRegister(index*2) + " " + para.getRegister((index+1)*2));
						// Minimum floats take two registers each at offsets 0 to 15 and maximum
						// floats sit at 16 to 31. Delays use one register each at 32 to 39. For
						// channel 5 that means the minimum is at 10, the maximum at 26 and the
						// delay at 37.
						device.getAnalogValue().setLimesMin1(index, para.getRegisterFloat(index*2));
						device.getAnalogValue().setLimesMax1(index, para.getRegisterFloat(16+index*2));
						device.getAnalogValue().setDelaySec(index, para.getRegister(32+index));
					}
					device.dataChanged(this, 0x0104);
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
