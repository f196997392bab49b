/*
 * Writes a new device address, given at construction, into the single register at address 198. The
 * reply is checked as in the other writers: an error reply sets lastError, while a good CRC sets
 * dataOK and reports change code 37 to the device. The port's timeout listener is cleared at the
 * end in every case.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08DeviceAddressWriter extends AD08BasicWriter {
	
	/**
	 * Holds the address to send, fixed at construction and read by getSequence. A char spans 0 to
	 * 65535, so it fits the one 16-bit register written by setValue.
	 */
	char newAddress = 0;
	public AD08DeviceAddressWriter(AD08Device ad08Device, char newAddress){
		super(ad08Device, "AD08DeviceAddressWriter_"+ad08Device.getName());
		this.newAddress = newAddress;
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
							device.dataChanged(this, 37);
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
		m = new ModbusWriteMultipleRegisters(device, 198, 1);
		m.setValue(0, newAddress);
		return m;
	}
}
