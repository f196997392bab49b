/*
 * Writes the requested baud rate to the device as one register and handles the device's answer.
 * getSequence builds a one-register write at address 324 holding an index derived from
 * device.getNewBaud(). deviceReceive parses the reply and reports failures through writeError. On
 * a valid CRC it sets dataOK and notifies the device with code 1324.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08BaudWriter extends AD08BasicWriter {
	
	public AD08BaudWriter(AD08Device ad08Device){
		super(ad08Device, "AD08SystemOffsetWriter_"+ad08Device.getName());
	}

	@Override
	public void deviceReceive(byte[] Message) {
		if (Message != null) {
			// Replies of three bytes or fewer are reported as a checksum failure without setting
			// received or being parsed.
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
							device.dataChanged(this, 1324);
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
		m = new ModbusWriteMultipleRegisters(device, 324, 1);
		// Baudrate als Index in die Tabelle der unterstützten Raten
		int wert = 0;
		// The switch maps the rate onto its table index, so 38400 gives 4 and 115200 gives 6. Any
		// rate not listed leaves wert at 0, the same index as 9600.
		switch (device.getNewBaud()) {
			case 9600: 		wert = 0; break;
			case 14400: 	wert = 1; break;
			case 19200: 	wert = 2; break;
			case 28800: 	wert = 3; break;
			case 38400: 	wert = 4; break;
			case 57600: 	wert = 5; break;
			case 115200: 	wert = 6; break;
		}
		m.setValue(0, wert);
		return m;
	}
}
