/*
 * Takes the device's current system offset and sends it as a Modbus multiple-register write. On a
 * valid reply it reports register 196 as changed to the device. Modbus errors, bad checksums,
 * short replies and parse exceptions are only reported through writeError. The port's timeout
 * listener is cleared after the reply has been handled.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

/**
 * Writes the system offset as a single register at 196.
 */
public class AD08SystemOffsetWriter extends AD08BasicWriter {
	
	public AD08SystemOffsetWriter(AD08Device device){
		super( device, "AD08SystemOffsetWriter_" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		//Commando ------------------------
		//Register 196
		//SystemOffset: 0 - 65535
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,196,1);
		para.setValue(0, device.getSystemOffset());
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
						// The device is notified with 196, the register just written, rather than
						// with the 99999 that other writers pass.
						device.dataChanged(this,196);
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
		// Placed after the try/catch, so the listener is removed whichever branch handled the
		// reply.
		device.getPort().setTimeOutListener(null);
	}

}
