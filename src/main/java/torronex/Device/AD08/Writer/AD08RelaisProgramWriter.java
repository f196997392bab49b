/*
 * Writes the on-values of the relay programs into eight consecutive registers starting at address
 * 506. getSequence walks device.relaisProgramIn() first and then device.relaisProgramOut(), so the
 * input programs take the lower offsets. The reply is processed as in the other writers and ends
 * by clearing the port's timeout listener.
 */
package torronex.Device.AD08.Writer;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.RelaisProgram;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;

public class AD08RelaisProgramWriter extends AD08BasicWriter {
	
	public AD08RelaisProgramWriter(AD08Device ad08Device){
		super(ad08Device, "AD08RelaisProgramWriter"+ad08Device.getName());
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
		
		device.getAnalogValue();
		ModbusWriteMultipleRegisters m = new ModbusWriteMultipleRegisters(device, 506, 8);
		// The running index i carries over from the first loop into the second. With three input
		// and five output programs, the outputs land at offsets 3 to 7. The two lists fill the
		// eight registers exactly only when they hold eight entries in total.
		int i=0;
		for (RelaisProgram rp : device.relaisProgramIn()){
			m.setValue(i, rp.getOn());
			i++;
		}
		for (RelaisProgram rp : device.relaisProgramOut()){
			m.setValue(i, rp.getOn());
			i++;
		}
		return m;
	}
}
