/*
 * Writes the device identifier as text starting at register 199 and handles the reply. getSequence
 * trims the string from device.getIdentifier() to at most 18 characters and lets the
 * ModbusWriteMultipleRegisters string constructor build the request. deviceReceive sets received,
 * lastError or dataOK depending on the reply, and calls stopIt when the CRC check fails.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08IdentifierWriter extends AD08BasicWriter {
	
	public AD08IdentifierWriter(AD08Device ad08Device){
		super(ad08Device, "AD08IdentifierWriter_"+ad08Device.getName());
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
		ModbusWriteMultipleRegisters m=null;
		
		// Kennung auf höchstens 18 Zeichen kürzen
		String newID = device.getIdentifier();
		// A 25-character identifier keeps its first 18 characters, and one of 18 or fewer passes
		// unchanged. getIdentifier must not return null, since length() is called on the result.
		if (newID.length() > 18) newID = newID.substring(0, 18);
		
		m = new ModbusWriteMultipleRegisters(device, 199, newID);
		return m;
	}
}
