/*
 * Writes the first set of limits for eight analog channels in one 40-register request starting at
 * address 260. Minimum values go to offsets 0 to 14 and maximum values to offsets 16 to 30, each
 * two offsets apart. Per-channel delays take consecutive offsets 32 to 39. On a good CRC, the
 * reply handling sets dataOK and notifies the device.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08MinMax1Writer extends AD08BasicWriter {
	
	public AD08MinMax1Writer(AD08Device ad08Device){
		super(ad08Device, "AD08MinMax1Writer"+ad08Device.getName());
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
		ModbusWriteMultipleRegisters m = new ModbusWriteMultipleRegisters(device, 260, 40);
		
		// For channel i=3 the loop writes the minimum at offset 6, the maximum at 22 and the delay
		// at 35. The arrays from AnalogValue must hold at least eight entries.
		for (int i=0;i<8;i++){
			m.setValue(0+i*2, analogValue.getLimesMin1()[i]);
			m.setValue(0+16+i*2, analogValue.getLimesMax1()[i]);
			m.setValue(0+32+i, analogValue.getDelaySec()[i]); // 16bit
		}
		return m;
	}
}
