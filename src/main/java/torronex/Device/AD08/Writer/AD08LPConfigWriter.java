/*
 * Writes the LP configuration value from device.getLPConfig().getConfig() into the single register
 * at address 317. A reply with a valid CRC sets dataOK, reports change code 99999 to the device
 * and also passes "OK" to write. Error replies, null or short replies and parse exceptions go
 * through writeError, and the port's timeout listener is cleared once a reply has been handled.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08LPConfigWriter extends AD08BasicWriter {
	
	
	public AD08LPConfigWriter(AD08Device ad08Device){
		super(ad08Device, "AD08LPConfigWriter_"+ad08Device.getName());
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
							// Called after dataChanged. Of the writers here, only this one and the
							// serial writer send a success message through write.
							write("OK");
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
		ModbusWriteMultipleRegisters m=null;
		m = new ModbusWriteMultipleRegisters(device, 317, 1);
		m.setValue(0, device.getLPConfig().getConfig());
		return m;
	}
}
