/*
 * Polls the raw measurement of each of the four analog inputs from input registers and stores it
 * on the device's AnalogInput. getSequence builds the request, and deviceReceive accepts the reply
 * only after the echo, Modbus-error and CRC checks, then reports address 1000 through dataChanged.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44AnalogValueReader extends AD44BasicReader {
	
	public AD44AnalogValueReader(AD44Device device) {
		super(device, "AD44AnalogValueReader_" + device.getName());
	}

	
	@Override
	public ModbusRequest getSequence() {
		// Four input registers from 1000, one integer per channel. The float values at 1008 are
		// read by AD44AnalogCurrentValueReader.
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 1000, 4);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
					// Register offset i goes unscaled to channel i.
					device.getAnalogInput().setValue(0, 	para.getRegister(0));
					device.getAnalogInput().setValue(1, 	para.getRegister(1));
					device.getAnalogInput().setValue(2, 	para.getRegister(2));
					device.getAnalogInput().setValue(3, 	para.getRegister(3));
					
					// Sent after all four values are set, so a listener reads a consistent set.
					device.dataChanged(this, 1000);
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
		// Set even after an exception, so the exchange never stays pending.
		received = true;
	}


}
