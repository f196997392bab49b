/*
 * Sends the value from getZeitstempelAblage as a two-register Modbus write starting at register
 * 251. It then evaluates the write response, setting received, dataOK or lastError. On success it
 * notifies the device with 99999.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08ZeitstempelAblageWriter extends AD08BasicWriter {
	
	public AD08ZeitstempelAblageWriter(AD08Device device){
		super( device, "AD08ZeitstempelAblageWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		//Commando ------------------------
		//Aufnahme Zeitpunkt der Ablage 	0  = Aufnahme bei Start der Messung.
		//									1 = Aufnahme bei Ende der Messung
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,251,2);
		// setTime fills from slot 0; two registers are reserved even though the comment above
		// lists only the values 0 and 1.
		para.setTime(0, device.getZeitstempelAblage());
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length > 3)) {
			received = true;
			try {
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);
				if (para.isError()) {
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + "\r\n");
				} else {
					if (para.checkCRC()) {
						dataOK = true;
						device.dataChanged(this,99999);
					} else {
						writeError(this, 0, "CheckSum failed\r\n");
					}
				}
			} catch(Exception ex){
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		// Runs after every branch, so the port's timeout listener is removed once any reply has
		// been handled.
		device.getPort().setTimeOutListener(null);
	}

}
