/*
 * Builds a one-register Modbus write to register 325 that switches recording on or off, and
 * handles the device's reply to it. getSequence supplies the request. deviceReceive then checks
 * the reply for an error code and a checksum, records the outcome in received, dataOK and
 * lastError, and on success notifies the device with 99999 and writes "OK". It clears the port's
 * timeout listener at the end.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08StartMemoryWriter extends AD08BasicWriter {
	/**
	 * When true, getSequence writes 0 instead of 1; only the second constructor sets it.
	 */
	boolean stopReading = false;
	
	public AD08StartMemoryWriter(AD08Device device) {
		super( device, "AD08StartMemoryWriter_" + device.getName());
	}

	public AD08StartMemoryWriter(AD08Device device, boolean stopReading) {
		super( device, "AD08StartMemoryWriter_" + device.getName());
		this.stopReading = stopReading;
	}

	@Override
	public ModbusRequest getSequence() {
		//Commando ------------------------
		//Register 325
		//Aufnahme aktiviert (1 = aktiv) 
		//Aufnahme deaktiviert (0 = deaktiviert)
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,325,1);
		if( stopReading ){
			para.setValue(0, 0);
		} else {
			para.setValue(0, 1);
		}
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		// A null reply, or one of three bytes or fewer, is reported as a checksum failure without
		// being parsed.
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
						write("OK");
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
		device.getPort().setTimeOutListener(null);
	}
	

}
