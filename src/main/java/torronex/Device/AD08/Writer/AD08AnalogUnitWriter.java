/*
 * Writes the unit text of one analog channel, chosen by index, as 2 registers starting at 0xac + 2
 * * index. The text comes from the device's AnalogValue. The acknowledgement is handled as in the
 * other AD08 writers. An error reply sets lastError, while a CRC-checked reply sets dataOK and
 * raises dataChanged with 99999. The timeout listener is cleared last.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08AnalogUnitWriter extends AD08BasicWriter {
	int index = 0;

	public AD08AnalogUnitWriter(AD08Device device, int index) {
		super(device, "AD08AnalogUnitWriter_" + device.getName());
		this.index = index;
	}

	public ModbusRequest getSequence() {
		AnalogValue analogInput = device.getAnalogValue();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(
				device, 0xac + (2 * index), 0x02);
		// The length 2 matches the two registers requested, so the unit fills the whole request.
		para.setValue(0, analogInput.getUnit()[index], 2);
		return para;
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 3) {
			received = true;
			try {
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(
						this.device, data);
				if (para.isError()) {
					lastError = para.getErrorCode();					
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				} else {

					if (para.checkCRC()) {
						dataOK = true;

						device.dataChanged(this, 99999);
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		device.getPort().setTimeOutListener(null);
	}
}
