/*
 * Sends a fixed two-register user request to address 101, with both registers holding 0x0202, and
 * processes the device's acknowledgement. The reply is parsed as a write-multiple-registers
 * response. An error reply stores its code in lastError, a bad CRC reports a checksum failure and
 * calls stopIt, and a good CRC sets dataOK and notifies the device.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;

public class AD08DeleteWriter extends AD08BasicWriter {
	
	public AD08DeleteWriter(AD08Device ad08Device){
		super(ad08Device, "AD08DeleteWriter_"+ad08Device.getName());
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
							// This writer calls stopIt only in the CRC-failure branch; null or
							// short replies and parse exceptions only write an error message.
							this.stopIt();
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
		// AKN: 2 Anweisungen laden
		ModbusUserRequest m=null;
		m = new ModbusUserRequest(device, 101, 2);
		m.setRegister(0, 0x0202);
		m.setRegister(1, 0x0202);
		return m;
	}
}
