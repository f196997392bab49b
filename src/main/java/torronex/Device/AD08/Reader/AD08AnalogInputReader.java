/*
 * Reads the configuration block for an AD08 device's eight analog inputs and copies each channel's
 * name, type and unit into the device's AnalogValue. The base class startReading sends the request
 * from getSequence and retries until deviceReceive sets dataOK. On a valid reply, the model is
 * marked read and the device is notified with 0x64 as the change identifier.
 */
package torronex.Device.AD08.Reader;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08AnalogInputReader extends AD08BasicReader {
	public AD08AnalogInputReader(AD08Device device) {
		super(device, "AD08AnalogInputReader_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// The 125 registers starting at 0x0064 hold every field parsed below. Each index passed to
		// the para getters is an offset into this returned block.
		ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 0x0064, 125);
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
					AnalogValue analogInput = device.getAnalogValue();
					// Names use eight registers per channel, so channel n starts at offset 8*n.
					// Channel 7 starts at 56, which puts the names at offsets 0 to 63.
					analogInput.setChannelName(0, para.getRegisterText(0, 8));
					analogInput.setChannelName(1, para.getRegisterText(8, 8));
					analogInput.setChannelName(2, para.getRegisterText(16, 8));
					analogInput.setChannelName(3, para.getRegisterText(24, 8));
					analogInput.setChannelName(4, para.getRegisterText(32, 8));
					analogInput.setChannelName(5, para.getRegisterText(40, 8));
					analogInput.setChannelName(6, para.getRegisterText(48, 8));
					analogInput.setChannelName(7, para.getRegisterText(56, 8));
					
					// Types follow the names at offsets 0x40 to 0x47 (64 to 71), one register per
					// channel. Only the low byte of each register is kept.
					analogInput.setType(0, para.getRegisterOnlyLowByte(0x40));
					analogInput.setType(1, para.getRegisterOnlyLowByte(0x41));
					analogInput.setType(2, para.getRegisterOnlyLowByte(0x42));
					analogInput.setType(3, para.getRegisterOnlyLowByte(0x43));
					analogInput.setType(4, para.getRegisterOnlyLowByte(0x44));
					analogInput.setType(5, para.getRegisterOnlyLowByte(0x45));
					analogInput.setType(6, para.getRegisterOnlyLowByte(0x46));
					analogInput.setType(7, para.getRegisterOnlyLowByte(0x47));
					
					// Units use three registers each, starting at offset 72, so channel n starts
					// at 72+3*n. Channel 7 starts at 93, so the block ends at offset 95.
					analogInput.setUnit(0, checkText(para.getRegisterText(72, 3)));
					analogInput.setUnit(1, checkText(para.getRegisterText(75, 3)));
					analogInput.setUnit(2, checkText(para.getRegisterText(78, 3)));
					analogInput.setUnit(3, checkText(para.getRegisterText(81, 3)));
					analogInput.setUnit(4, checkText(para.getRegisterText(84, 3)));
					analogInput.setUnit(5, checkText(para.getRegisterText(87, 3)));
					analogInput.setUnit(6, checkText(para.getRegisterText(90, 3)));
					analogInput.setUnit(7, checkText(para.getRegisterText(93, 3)));
					
					analogInput.setReaded(true);
					device.dataChanged(this, 0x64);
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
	
	/**
	 * Returns the text unchanged, except that the exact string "Â°C" becomes "°C".
	 */
	public String checkText(String text) {
		String ret = text;
		if(ret.equals("Â°C")) {
			ret = "°C";
		}
		return ret;
	}
}
