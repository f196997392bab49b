/*
 * Copies the four relay names from the device into one 32-register write at 0x015C and handles the
 * device's reply. The names are read when getSequence runs. In deviceReceive, an error reply
 * records its code, a CRC-valid reply sets dataOK and notifies the device with code 99999, and
 * anything else is logged as a checksum failure.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.RelaisInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44RelaisInputNameWriter extends AD44BasicWriter {

	public AD44RelaisInputNameWriter(AD44Device device) {
		super(device, "AD44RelaisInputNameWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		RelaisInput relaisInput = device.getRelaisInput();
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0x015C, 4*8);
		// Each name gets an 8-register slot at offsets 0, 8, 16 and 24, which covers the 4*8 = 32
		// registers requested.
		modbusWriteMultipleRegisters.setValue(0,  relaisInput.getRelaisName()[0], 8);
		modbusWriteMultipleRegisters.setValue(8,  relaisInput.getRelaisName()[1], 8);
		modbusWriteMultipleRegisters.setValue(16, relaisInput.getRelaisName()[2], 8);
		modbusWriteMultipleRegisters.setValue(24, relaisInput.getRelaisName()[3], 8);
		return modbusWriteMultipleRegisters;
	}

	@Override
	public void deviceReceive(byte[] bytes) {
		// A null or short reply skips parsing and leaves received and dataOK untouched.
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
		// Runs on every branch, so the timeout listener is cleared even after a logged failure.
		device.getPort().setTimeOutListener(null);
	}

}
