/*
 * Writes the device's interval duration as a 32-bit value across two registers at address 249.
 * When the writer was created with stopReading set, it sends Integer.MAX_VALUE instead. received
 * and dataOK track the outcome of the reply, error replies fill lastError, and the port's timeout
 * listener is cleared afterwards.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08IntervallDauerWriter extends AD08BasicWriter {
	/**
	 * False by default, so the one-argument constructor always sends the configured interval. The
	 * flag is fixed at construction and only read by getSequence.
	 */
	boolean stopReading = false;
	
	public AD08IntervallDauerWriter(AD08Device ad08Device){
		super(ad08Device, "AD08IntervallDauerWriter_"+ad08Device.getName());
	}
	public AD08IntervallDauerWriter(AD08Device ad08Device, boolean stopReading){
		super(ad08Device, "AD08IntervallDauerWriter_"+ad08Device.getName());
		this.stopReading = stopReading;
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
		m = new ModbusWriteMultipleRegisters(device, 249, 2);
		if (stopReading) {
			// Maximalwert hält das Auslesen an
			m.setValueInt4(0, Integer.MAX_VALUE);
		} else {
			// The interval is cast to int before setValueInt4 places it in the request's two
			// registers, starting at offset 0.
			m.setValueInt4(0, (int) device.getIntervallDauer());
		}
		return m;
	}
}
