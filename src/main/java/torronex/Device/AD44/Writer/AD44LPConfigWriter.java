/*
 * Writes the device's LP configuration value into the single register 0x013D and reports the
 * reply. On a CRC-valid reply it sets dataOK, notifies the device and writes "OK".
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44LPConfigWriter extends AD44BasicWriter {

	public AD44LPConfigWriter(AD44Device device) {
		super(device, "AD44LPConfigWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0x013D, 1);
		// getLPConfig() is read each time getSequence runs, so the setting sent is the current
		// one, not one captured at construction.
		modbusWriteMultipleRegisters.setValue(0, device.getLPConfig().getConfig());
		return modbusWriteMultipleRegisters;
	}

	@Override
	public void deviceReceive(byte[] bytes) {
		// A null reply or one of three bytes or fewer is logged as a checksum failure and leaves
		// received as it was.
		if (bytes == null  ||  bytes.length <= 3) {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		else {
			received = true;
			try {
				ModbusResponseWriteMultipleRegister modbusResponseWriteMultipleRegister = new ModbusResponseWriteMultipleRegister(device, bytes);
				if (modbusResponseWriteMultipleRegister.isError()) {
					lastError = modbusResponseWriteMultipleRegister.getErrorCode();
					writeErrorModbus(this, modbusResponseWriteMultipleRegister.getErrorCode());
				}
				else if (modbusResponseWriteMultipleRegister.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 99999);
					write("OK");
				}
				else {
					writeError(this, 0, "CheckSum failed\r\n");
				}
			}
			catch(Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		// Cleared on every path, so no stale timeout listener stays on the port after this writer
		// finishes.
		device.getPort().setTimeOutListener(null);
	}

}
