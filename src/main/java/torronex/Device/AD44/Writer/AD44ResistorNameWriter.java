/*
 * Writes the device's resistor name as one 8-register string at 0xED and reports the outcome of
 * the reply. The name is read from getResistor() when getSequence runs. A CRC-valid reply sets
 * dataOK and notifies the device, and every other outcome is logged.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44ResistorNameWriter extends AD44BasicWriter {

	public AD44ResistorNameWriter(AD44Device device) {
		super(device, "AD44ResistorNameWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0xED, 8);
		// The name fills the whole 8-register request, starting at offset 0.
		modbusWriteMultipleRegisters.setValue(0, device.getResistor().getName(), 8);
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
				// Any exception thrown while parsing is caught below and logged as "init failed".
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
