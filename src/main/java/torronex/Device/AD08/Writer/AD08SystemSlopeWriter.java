/*
 * Writes the device's system slope to register 197 with a one-register Modbus write and processes
 * the reply. A Modbus error sets lastError, and a valid checksum sets dataOK and notifies the
 * device that register 197 changed. Other cases are logged as failures.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08SystemSlopeWriter extends AD08BasicWriter {

	public AD08SystemSlopeWriter(AD08Device device) {
		super(device, "AD08SystemSlopeWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// Commando ------------------------
		// Register 197
		// SystemSlope: 0 - 65535
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,197, 1);
		// The slope is read when the request is built, so a later change on the device is sent
		// only by a new getSequence call.
		para.setValue(0, device.getSystemSlope());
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
					writeError(this, 0, "Error: " + para.getErrorCode()	+ "\r\n");
				} else {
					if (para.checkCRC()) {
						dataOK = true;
						device.dataChanged(this,197);
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		device.getPort().setTimeOutListener(null);
	}

}
