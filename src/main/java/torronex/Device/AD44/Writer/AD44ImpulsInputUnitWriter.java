/*
 * Writes the four impulse-input unit strings into a 12-register block at 0xB8 and processes the
 * device's reply. The units are read from the device when getSequence runs. The reply path sets
 * received and then takes one of three branches: it stores the Modbus error code, or it sets
 * dataOK and notifies the device with code 99999 when the CRC matches, or it logs a checksum
 * failure.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ImpulsInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44ImpulsInputUnitWriter extends AD44BasicWriter {

	public AD44ImpulsInputUnitWriter(AD44Device device) {
		super(device, "AD44ImpulsInputUnitWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// Despite its name, this local holds the device's impulse input.
		ImpulsInput analogInput = device.getImpulsInput();
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = null;
		modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0xB8, 4*3);
		// Each unit gets three registers, at offsets 0, 3, 6 and 9, which together fill exactly
		// the 4*3 = 12 registers requested.
		modbusWriteMultipleRegisters.setValue(0, analogInput.getUnit()[0], 3);
		modbusWriteMultipleRegisters.setValue(3, analogInput.getUnit()[1], 3);
		modbusWriteMultipleRegisters.setValue(6, analogInput.getUnit()[2], 3);
		modbusWriteMultipleRegisters.setValue(9, analogInput.getUnit()[3], 3);
		return modbusWriteMultipleRegisters;
	}

	@Override
	public void deviceReceive(byte[] bytes) {
		// A missing or short reply is logged without touching received or dataOK.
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
