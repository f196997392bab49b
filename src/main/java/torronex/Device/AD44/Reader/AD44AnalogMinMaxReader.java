/*
 * Reads the per-channel alarm limits and delays for the four analog inputs from one block of
 * holding registers. On a reply that passes the echo, Modbus-error and CRC checks, it stores the
 * minimum, maximum and delay for each channel and reports address 260 through dataChanged.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44AnalogMinMaxReader extends AD44BasicReader {
	
	public AD44AnalogMinMaxReader(AD44Device device) {
		super(device, "AD44AnalogMinMaxReader_" + device.getName());
	}

	
	@Override
	public ModbusRequest getSequence() {
		// 40 holding registers starting at 260.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 260, 40);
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
					// Register layout: minimum floats at offsets 0 to 7, maximum floats at 8 to
					// 15, and one delay register per channel at 16 to 19. For channel 2, the
					// minimum is at 4, the maximum at 12 and the delay at 18.
					for(int index = 0; index < 4; index++){
						device.getAnalogInput().setLimesMin(index, 	para.getRegisterFloat(index * 2));			// Min
						device.getAnalogInput().setLimesMax(index, 	para.getRegisterFloat(8 + index * 2));		// Max
						device.getAnalogInput().setDelaySec(index, 	para.getRegister(16 + index));				// Verzoegerung in Sekunden
					}
					
					// Sent only after all four channels are written, so listeners never see a
					// partly updated set.
					device.dataChanged(this, 260);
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
