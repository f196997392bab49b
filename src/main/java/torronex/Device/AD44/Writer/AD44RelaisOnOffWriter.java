/*
 * Sends the four relay on/off values from the device in a four-register write at 0x017C and
 * evaluates the device's reply. The values are read when getSequence runs. A CRC-valid reply sets
 * dataOK and notifies the device, while error and short replies are only logged.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.RelaisInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44RelaisOnOffWriter extends AD44BasicWriter {

	public AD44RelaisOnOffWriter(AD44Device device) {
		super(device, "AD44RelaisOnOffWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		RelaisInput statusInput = device.getRelaisInput();
		// One register per relay, 1*4 = 4 in total, filled at offsets 0 to 3.
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0x017C, 1*4);
		// getValue() is indexed up to 3, so it must hold at least four entries or this method
		// throws.
		modbusWriteMultipleRegisters.setValue(0,  statusInput.getValue()[0]);
		modbusWriteMultipleRegisters.setValue(1,  statusInput.getValue()[1]);
		modbusWriteMultipleRegisters.setValue(2,  statusInput.getValue()[2]);
		modbusWriteMultipleRegisters.setValue(3,  statusInput.getValue()[3]);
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
				ModbusResponseWriteMultipleRegister modbusResponseWriteMultipleRegister = new ModbusResponseWriteMultipleRegister(device, bytes);
				// The error flag is checked before the CRC, so an error reply is reported by its
				// code without its checksum being verified here.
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
