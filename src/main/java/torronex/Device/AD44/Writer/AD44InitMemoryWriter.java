/*
 * Sends a user request built from 0x0065 and 0x0002, with both of its registers set to 0x0505, and
 * reads the reply as a write-multiple-registers response. A reply that parses but fails the CRC
 * also stops this writer.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;

public class AD44InitMemoryWriter extends AD44BasicWriter {

	public AD44InitMemoryWriter(AD44Device device) {
		super(device, "AD44InitMemoryWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusUserRequest modbusUserRequest = new ModbusUserRequest(device, 0x0065, 0x0002);
		// Registers 0 and 1 both receive 0x0505 before the request is returned.
		modbusUserRequest.setRegister(0, 0x0505);
		modbusUserRequest.setRegister(1, 0x0505);
		return modbusUserRequest;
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
				if (modbusResponseWriteMultipleRegister.isError()) {
					// The error code is kept in lastError as well as reported, so it is still
					// available after the exchange.
					lastError = modbusResponseWriteMultipleRegister.getErrorCode();
					writeErrorModbus(this, modbusResponseWriteMultipleRegister.getErrorCode());
				}
				else if (modbusResponseWriteMultipleRegister.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 99999);
				}
				else {
					writeError(this, 0, "CheckSum failed\r\n");
					// After logging the checksum failure the writer stops itself, while the
					// exception path below only logs.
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
