/*
 * Sends the device's time as a two-register write starting at address 254 and evaluates the reply.
 * deviceReceive sets received only for replies longer than three bytes. A Modbus error reply
 * becomes lastError plus an error message. A good CRC sets dataOK and calls device.dataChanged
 * with code 99999.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08DateWriter extends AD08BasicWriter {
	
	public AD08DateWriter(AD08Device ad08Device){
		super(ad08Device, "AD08DateWriter_"+ad08Device.getName());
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
		ModbusWriteMultipleRegisters m=null;
		m = new ModbusWriteMultipleRegisters(device, 254, 2);
		// setTime fills the request from register offset 0, and device.getTime() is read when the
		// sequence is built, not when the writer is created.
		m.setTime(0, device.getTime());
		return m;
	}
}
