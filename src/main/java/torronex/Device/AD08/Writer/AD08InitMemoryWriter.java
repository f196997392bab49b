/*
 * Sends a fixed two-register user request to address 101 with both registers set to 0x0505 and
 * evaluates the acknowledgement. It uses the same address and register count as the delete and
 * restart writers and differs only in the register values. On a CRC failure it reports the error
 * and calls stopIt. On success it sets dataOK and signals change code 99999 to the device.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusUserRequest;

public class AD08InitMemoryWriter extends AD08BasicWriter {
	
	public AD08InitMemoryWriter(AD08Device ad08Device){
		super(ad08Device, "AD08InitMemoryWriter_"+ad08Device.getName());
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
		// Register indices 0 and 1 match the count of 2 given to the constructor, and both carry
		// the same value.
		m.setRegister(0, 0x0505);
		m.setRegister(1, 0x0505);
		return m;
	}
}
