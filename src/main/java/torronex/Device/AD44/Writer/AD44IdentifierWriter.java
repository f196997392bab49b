/*
 * Writes the device's identifier in a request at 0xC7 and evaluates the reply to that write.
 * Unlike the error branch, a reply that parses but fails its CRC also calls stopIt().
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44IdentifierWriter extends AD44BasicWriter {

	public AD44IdentifierWriter(AD44Device device) {
		super(device, "AD44IdentifierWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		// The identifier is passed straight to the request constructor and no setValue call
		// follows, so the request carries only what that constructor builds from it.
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0xC7, device.getIdentifier());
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
				// The error flag is tested before the CRC, so an error reply is reported by its
				// Modbus error code and its checksum is not checked here.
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
					stopIt();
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
