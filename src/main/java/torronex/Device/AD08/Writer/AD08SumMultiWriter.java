/*
 * Sends the eight summands and eight multipliers of the device's analog values in one Modbus write
 * starting at register 213. The write response is then checked in order: error code first, then
 * checksum. On success the device is notified with 99999, and the port's timeout listener is
 * cleared afterwards.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08SumMultiWriter extends AD08BasicWriter {
	
	public AD08SumMultiWriter(AD08Device device){
		super( device, "AD08SumMultiWriter" + device.getName());
	}

	@Override
	public ModbusRequest getSequence() {
		//Commando ------------------------
		//FC16, starting at register 213
		AnalogValue analogInput = device.getAnalogValue();
		// fc=16
		// 8x summand (0 ... 65535)
		// 8x multiplikator (0 ... 65535)
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device,213,32);
		
		// Values are spaced two slots apart: summand i goes to slot 2i (0, 2 … 14) and multiplier
		// i goes to slot 16+2i (16 … 30), within the 32 slots requested.
		for (int index = 0;index < 8;index++)
		{
			para.setValue(index*2, analogInput.getSummand()[index]);
			para.setValue(16 + index*2, analogInput.getMultiplikator()[index]);
		}
		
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
		device.getPort().setTimeOutListener(null);
	}

}
