/*
 * Sends a command to register 101 as a user-defined Modbus request carrying two registers, both
 * set to 0x0101. The device's reply is checked as a write-multiple-register response. On success
 * the device is notified with 115597; otherwise the Modbus error code, a checksum failure or a
 * parse failure is only logged.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;

public class AD08SystemResetWriter extends AD08BasicWriter {

	public AD08SystemResetWriter(AD08Device device) {
		super(device, "AD08SystemResetWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// Commando ------------------------
		// RESET Modul
		// FC Write Multiple Registers Register 101
		// Reset löst ein Reset aller Settings aus 
		ModbusUserRequest para = new ModbusUserRequest(device,101, 2);
		para.setRegister(0, 0x0101);
		para.setRegister(1, 0x0101);
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length > 3)) {
			received = true;
			try {
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
				if (para.isError()) {
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				} else {
					if (para.checkCRC()) {
						dataOK = true;
						// Success is signalled with 115597 instead of the written register number
						// 101.
						device.dataChanged(this,115597);
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			// Unlike the other error messages in this method, this one ends without a line break.
			writeError(this, 0, "CheckSum failed");
		}
		device.getPort().setTimeOutListener(null);
	}

}
