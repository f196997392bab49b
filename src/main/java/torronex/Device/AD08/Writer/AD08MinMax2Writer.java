/*
 * Writes the second set of minimum and maximum limits for seven channels in a 28-register request
 * starting at address 514. Minimums go to offsets 0 to 12 and maximums to offsets 14 to 26, two
 * offsets apart, and no delay values are sent. Error codes from the reply go to lastError, while a
 * valid CRC sets dataOK and notifies the device.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08MinMax2Writer extends AD08BasicWriter {
	
	public AD08MinMax2Writer(AD08Device ad08Device){
		super(ad08Device, "AD08MinMax2Writer"+ad08Device.getName());
	}

	@Override
	public void deviceReceive(byte[] Message) {
		if (Message != null) {
			if (Message.length > 3) {
				received = true;
				try {
					ModbusResponseWriteMultipleRegister response = new ModbusResponseWriteMultipleRegister(device, Message);
					if (response.isError()) {
						lastError = response.getErrorCode();
						writeError(this, 0, "Error: "+response.getErrorCode() + "\r\n");
					} else {
						if (response.checkCRC()) {
							dataOK = true;
							device.dataChanged(this, 99999);
						} else {
							writeError(this, 0, "CheckSum failed\r\n");
						}
					}
				} catch (Exception e) {
					writeError(this, 0, "init failed\r\n");
					e.printStackTrace();
				}
			} else {
				writeError(this, 0, "CheckSum failed\r\n");
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		this.device.getPort().setTimeOutListener(null);
	}
	@Override
	public ModbusRequest getSequence(){
		
		AnalogValue analogValue = device.getAnalogValue();
		ModbusWriteMultipleRegisters m = new ModbusWriteMultipleRegisters(device, 514, 28);
		
		// Only channels 0 to 6 are written, so getLimesMin2 and getLimesMax2 need at least seven
		// entries. For i=6 the minimum lands at offset 12 and the maximum at offset 26.
		for (int i=0;i<7;i++){
			m.setValue(0+i*2, analogValue.getLimesMin2()[i]);
			m.setValue(0+14+i*2, analogValue.getLimesMax2()[i]);
		}
		return m;
	}
}
