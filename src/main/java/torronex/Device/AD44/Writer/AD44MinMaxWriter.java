/*
 * Writes the four analog-input lower limits, upper limits and delays into one block of 8*4+2*4 =
 * 40 registers at 0x0104, then checks the device's reply. All three arrays are read from the
 * device's analog input when getSequence runs. The reply branches match the other writers, and a
 * valid CRC sets dataOK and notifies the device.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44MinMaxWriter extends AD44BasicWriter {

	public AD44MinMaxWriter(AD44Device device) {
		super(device, "AD44MinMaxWriter"+device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		AnalogInput analogInput = device.getAnalogInput();
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0x0104, 8*4+2*4);
		// For i = 3 the loop writes the min at offset 6, the max at 2*8+6 = 22 and the delay at
		// 4*8+3 = 35.
		for (int i=0; i<4; i++) {
			modbusWriteMultipleRegisters.setValue(2*i,    analogInput.getLimesMin()[i]);
			modbusWriteMultipleRegisters.setValue(2*8+2*i, analogInput.getLimesMax()[i]);
			// Delays advance one offset per input while both limit arrays advance two, and each of
			// the three arrays is read at indexes 0 to 3.
			modbusWriteMultipleRegisters.setValue(4*8+i, analogInput.getDelaySec()[i]);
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
