/*
 * Sends the four impulse-input weights in one 8-register write at 0x00DD and handles the reply. On
 * a CRC-valid reply it sets dataOK, notifies the device and then also writes "OK". Error replies,
 * short replies and parse exceptions are logged as in the other writers.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ImpulsInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44ImpulsInputWeightWriter extends AD44BasicWriter {

	public AD44ImpulsInputWeightWriter(AD44Device device) {
		super(device, "AD44ImpulsInputWeightWriter_"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		ImpulsInput impulsInput = device.getImpulsInput();
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0x00DD, 4*2);
		// Weight i goes to offset 2*i, giving offsets 0, 2, 4 and 6, so each weight has two
		// registers of the 4*2 requested.
		for (int i=0; i<4; i++) {
			// The loop reads getWeight() up to index 3, so that array must hold at least four
			// entries or this call throws.
			modbusWriteMultipleRegisters.setValue(2*i, impulsInput.getWeight()[i]);
		}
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
				if (modbusResponseWriteMultipleRegister.isError()) {
					lastError = modbusResponseWriteMultipleRegister.getErrorCode();
					writeErrorModbus(this, modbusResponseWriteMultipleRegister.getErrorCode());
				}
				else if (modbusResponseWriteMultipleRegister.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 99999);
					// Reached only after a valid CRC and after dataChanged, so "OK" is never
					// written for a failed exchange.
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
		device.getPort().setTimeOutListener(null);
	}

}
