/*
 * Sends the address given to the constructor to the device as a one-register write at 0xC6, then
 * checks the device's reply and reports the outcome. getSequence builds the request, and
 * deviceReceive handles the reply bytes and then clears the port's timeout listener.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44DeviceAddressWriter extends AD44BasicWriter {

	/**
	 * Set once by the constructor. getSequence writes this char into register slot 0.
	 */
	char newAddress = 0;
	
	public AD44DeviceAddressWriter(AD44Device device, char address) {
		super(device, "AD44DeviceAddressWriter_"+device.getName());
		newAddress = address;
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0xC6, 1);
		modbusWriteMultipleRegisters.setValue(0, newAddress);
		return modbusWriteMultipleRegisters;
	}

	@Override
	public void deviceReceive(byte[] bytes) {
		// A missing reply, or one of three bytes or fewer, is logged as a checksum failure without
		// being parsed, and received is left as it was.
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
					device.dataChanged(this, 37);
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
		// Runs after every branch, including the caught exception, so the listener is released
		// whether the reply was good, bad or missing.
		device.getPort().setTimeOutListener(null);
	}

}
