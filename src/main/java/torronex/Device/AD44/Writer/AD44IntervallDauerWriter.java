/*
 * Writes the device's IntervallDauer as a four-byte integer into two registers at 0xFE, or writes
 * Integer.MAX_VALUE instead when the writer was built with stopReading set. Reply handling follows
 * the other writers and also writes "OK" on a CRC-valid response.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD44IntervallDauerWriter extends AD44BasicWriter {

	/**
	 * Fixed at construction. The one-argument constructor leaves it false, so only the
	 * two-argument form can make getSequence send MAX_VALUE.
	 */
	boolean stopReading = false;
	public AD44IntervallDauerWriter(AD44Device device) {
		super(device, "AD44IntervallDauerWriter_"+device.getName());
	}
	
	public AD44IntervallDauerWriter(AD44Device device, boolean stopReading) {
		super(device, "AD44IntervallDauerWriter_"+device.getName());
		this.stopReading = stopReading;
	}

	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0xFE, 2);
		if (stopReading) {
			// 2147483647 replaces the device's value in this request only. The device's own
			// setting is not changed here.
			modbusWriteMultipleRegisters.setValueInt4(0, Integer.MAX_VALUE);
		}
		else {
			// The device's value is cast to int, so it is narrowed by Java's conversion rules
			// before being sent.
			modbusWriteMultipleRegisters.setValueInt4(0, (int) device.getIntervallDauer());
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
