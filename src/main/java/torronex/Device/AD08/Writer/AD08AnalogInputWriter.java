/*
 * Writes the configuration of all eight analog channels in one Modbus write-multiple-registers
 * request of 0x60 registers starting at 0x64. getSequence lays out the names, types and units from
 * the device's AnalogValue. deviceReceive treats the reply as a write acknowledgement. An error
 * reply records lastError, while a reply passing the CRC check sets dataOK and raises dataChanged
 * with 99999. received is set only when the reply is longer than three bytes. The port timeout
 * listener is cleared last, on every path.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08AnalogInputWriter extends AD08BasicWriter {

	public AD08AnalogInputWriter(AD08Device device) {
		super(device, "AD08AnalogInputWriter_"+device.getName());
	}

	public ModbusRequest getSequence() {
		AnalogValue analogInput = device.getAnalogValue();
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(
				device, 0x64, 0x60);
		// Names take 8 registers each at offsets 0 to 63, so channel i lands at absolute address
		// 0x64+8*i, the same address AD08AnalogNameWriter uses for one channel.
		para.setValue(0, analogInput.getChannelName()[0], 8);
		para.setValue(8, analogInput.getChannelName()[1], 8);
		para.setValue(16, analogInput.getChannelName()[2], 8);
		para.setValue(24, analogInput.getChannelName()[3], 8);
		para.setValue(32, analogInput.getChannelName()[4], 8);
		para.setValue(40, analogInput.getChannelName()[5], 8);
		para.setValue(48, analogInput.getChannelName()[6], 8);
		para.setValue(56, analogInput.getChannelName()[7], 8);

		// Types take one register each at offsets 64 to 71, which is absolute 0xa4 to 0xab,
		// matching AD08AnalogTypeWriter's 0xa4+index.
		para.setValue(64, analogInput.getType()[0]);
		para.setValue(65, analogInput.getType()[1]);
		para.setValue(66, analogInput.getType()[2]);
		para.setValue(67, analogInput.getType()[3]);
		para.setValue(68, analogInput.getType()[4]);
		para.setValue(69, analogInput.getType()[5]);
		para.setValue(70, analogInput.getType()[6]);
		para.setValue(71, analogInput.getType()[7]);

		// Units take 3 registers each from offset 72 (absolute 0xac). The last channel ends at
		// offset 95, the final one of the 0x60 = 96 registers requested.
		para.setValue(72, analogInput.getUnit()[0], 3);
		para.setValue(75, analogInput.getUnit()[1], 3);
		para.setValue(78, analogInput.getUnit()[2], 3);
		para.setValue(81, analogInput.getUnit()[3], 3);
		para.setValue(84, analogInput.getUnit()[4], 3);
		para.setValue(87, analogInput.getUnit()[5], 3);
		para.setValue(90, analogInput.getUnit()[6], 3);
		para.setValue(93, analogInput.getUnit()[7], 3);

		return para;
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 3) {
			// received is set only for a reply long enough to parse, and before the parse can
			// throw.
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
