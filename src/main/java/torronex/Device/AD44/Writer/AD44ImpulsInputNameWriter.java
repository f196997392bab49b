/*
 * Copies the four impulse-input names from the device into one 32-register write at 0x013C and
 * handles the device's reply. getSequence reads the names at the moment the request is built, so
 * the current names are the ones sent. deviceReceive marks the reply as received and records any
 * Modbus error code. On a good CRC it sets dataOK and notifies the device.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ImpulsInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44ImpulsInputNameWriter extends AD44BasicWriter {

	public AD44ImpulsInputNameWriter(AD44Device device) {
		super(device, "AD44ImpulsInputNameWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ImpulsInput impulsInput = device.getImpulsInput();
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0x013C, 4*8);
		// Each name gets an 8-register slot at offsets 0, 8, 16 and 24, so name 3 ends at offset
		// 31, the last of the 4*8 = 32 registers requested.
		modbusWriteMultipleRegisters.setValue(0,  impulsInput.getImpulsName()[0], 8);
		modbusWriteMultipleRegisters.setValue(8,  impulsInput.getImpulsName()[1], 8);
		modbusWriteMultipleRegisters.setValue(16, impulsInput.getImpulsName()[2], 8);
		modbusWriteMultipleRegisters.setValue(24, impulsInput.getImpulsName()[3], 8);
		return modbusWriteMultipleRegisters;
	}

	@Override
	public void deviceReceive(byte[] bytes) {
		if (bytes == null  ||  bytes.length <= 3) {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		else {
			received = true;
			try {
				// Any exception thrown while parsing is caught below and logged as "init failed",
				// so it never reaches the caller.
				ModbusResponseWriteMultipleRegister modbusResponseWriteMultipleRegister = new ModbusResponseWriteMultipleRegister(device, bytes);
				if (modbusResponseWriteMultipleRegister.isError()) {
					lastError = modbusResponseWriteMultipleRegister.getErrorCode();
					writeErrorModbus(this, modbusResponseWriteMultipleRegister.getErrorCode());
				}
				else if (modbusResponseWriteMultipleRegister.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 99999);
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
		device.getPort().setTimeOutListener(null);
	}

}
