/*
 * Writes the name of one analog channel, chosen by index, as 8 registers starting at 0x64 + 8 *
 * index. getSequence takes the name from the device's AnalogValue. deviceReceive handles the
 * acknowledgement the same way as the full analog input writer. An error reply records lastError,
 * and a reply passing the CRC check sets dataOK and raises dataChanged with 99999. The timeout
 * listener is cleared last.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08AnalogNameWriter extends AD08BasicWriter {
	int index = 0;

	public AD08AnalogNameWriter(AD08Device device, int index) {
		super(device, "AD08AnalogNameWriter_"+device.getName());
		this.index = index;
	}

	public ModbusRequest getSequence() {
		AnalogValue analogInput = device.getAnalogValue();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(
				device, 0x64 + (8 * index), 0x08);
		// Offset 0 is relative to the request's start address, so the name fills all 8 registers
		// of this request.
		para.setValue(0, analogInput.getChannelName()[index], 8);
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
			writeError(this, 0, "CheckSum failed");
		}
		device.getPort().setTimeOutListener(null);
	}

}
