/*
 * Writes up to 20 program rows, beginning at row startAddress, into a 120-register block whose
 * start moves six registers per row from 0x024F. Each row contributes its time and its integer
 * temperature. Rows past the end of the device's list are skipped. A CRC-valid reply sets dataOK
 * and notifies the device with code 11111.
 */
package torronex.Device.AD44.Writer;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ProgramRow;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

import java.util.ArrayList;

public class AD44ProgramDataWriter extends AD44BasicWriter {

	/**
	 * A row index, not a register address. It selects the first list entry and is multiplied by 6
	 * to place the block.
	 */
	int startAddress = 0;
	
	public AD44ProgramDataWriter(AD44Device device, int startAddress) {
		super(device, "AD44ProgramDataWriter_"+device.getName());
		this.startAddress = startAddress;
	}

	@Override
	public ModbusRequest getSequence() {
		// For startAddress = 20 the block starts at 0x024F + 120 = 0x02C7 and always requests 20*6
		// = 120 registers.
		ModbusWriteMultipleRegisters modbusWriteMultipleRegisters = new ModbusWriteMultipleRegisters(device, 0x024F+6*startAddress, 20*6);
		ArrayList<ProgramRow> programRows = device.programRows();
		ProgramRow programRow = null;
		int programmDatenIndex = 0;
		// The index advances 2 after the time and 4 after the temperature, so with startAddress =
		// 0, row 1's time lands at offset 6 and its temperature at offset 8.
		for (int i=startAddress; i<startAddress+20; i++) {
			// When fewer than 20 rows remain, the loop still runs 20 times but writes nothing for
			// the missing rows, and the request keeps its 120-register size.
			if (i < programRows.size()) {
				programRow = programRows.get(i);
				
				modbusWriteMultipleRegisters.setTime(programmDatenIndex, programRow.getTime());
				programmDatenIndex += 2;
				
				modbusWriteMultipleRegisters.setValue(programmDatenIndex, programRow.getTemperatureInt());
				programmDatenIndex += 4;
			}
		}
		return modbusWriteMultipleRegisters;
	}

	@Override
	public void deviceReceive(byte[] bytes) {
		if (bytes == null  ||  bytes.length <= 3) {
			writeError(this, 0, "CheckSum failed");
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
					device.dataChanged(this, 11111);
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
