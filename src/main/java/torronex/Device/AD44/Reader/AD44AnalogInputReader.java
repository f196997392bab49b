/*
 * Reads the configuration of the four analog input channels (name, type and unit) from one block
 * of holding registers into the device's AnalogInput. The reply goes through the same echo,
 * Modbus-error and CRC checks as the other readers, and only a reply that passes them updates the
 * channels and marks them as read.
 */
package torronex.Device.AD44.Reader;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD44AnalogInputReader extends AD44BasicReader {
	
	public AD44AnalogInputReader(AD44Device device) {
		super(device, "AD44AnalogInputReader_" + device.getName());
	}

	
	@Override
	public ModbusRequest getSequence() {
		// 125 holding registers from 100, one request large enough to cover the names, types and
		// units.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 100, 125);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 3) {
			try {
				// A constructor failure on malformed data lands in the catch below and is reported
				// as "init failed".
				ModbusResponseRegister para = new ModbusResponseRegister(device, data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				} else if (para.isError()) {
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				} else if (para.checkCRC()) {
					AnalogInput analogInput = device.getAnalogInput(); 
					// Each name is eight registers of text, so channel i starts at offset i*8.
					// Channel 3 covers offsets 24 to 31.
					analogInput.setChannelName(0, 	para.getRegisterText(0, 8));
					analogInput.setChannelName(1, 	para.getRegisterText(8, 8));
					analogInput.setChannelName(2, 	para.getRegisterText(16, 8));
					analogInput.setChannelName(3, 	para.getRegisterText(24, 8));
					
					// Only the low byte of registers 64 to 67 holds the type, one register per
					// channel.
					analogInput.setType(0, 	para.getRegisterOnlyLowByte(64));
					analogInput.setType(1, 	para.getRegisterOnlyLowByte(65));
					analogInput.setType(2, 	para.getRegisterOnlyLowByte(66));
					analogInput.setType(3, 	para.getRegisterOnlyLowByte(67));
					
					// Units are three registers of text each, packed back to back: channel i
					// starts at 72 + i*3, so channel 3 starts at 81.
					analogInput.setUnit(0, 	para.getRegisterText(72, 3));
					analogInput.setUnit(1, 	para.getRegisterText(75, 3));
					analogInput.setUnit(2, 	para.getRegisterText(78, 3));
					analogInput.setUnit(3, 	para.getRegisterText(81, 3));
					
					// Set only after all twelve fields are stored, so a failed reply never marks
					// the input as read.
					analogInput.setReaded(true);
					
					device.dataChanged(this, 100);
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
