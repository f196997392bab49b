/*
 * Writes the device time into a two-register block at register 300 and confirms the write through
 * the reply's CRC.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerDateWriter extends SequencerBasicWriter {
	public SequencerDateWriter(SequencerDevice device) {
		super(device, "SequencerDateWriter_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 300, 2);
		// The time is read from the device when the request is built, so each retry sends the
		// current value into registers 300 and 301.
		para.setTime(0, device.getTime());
		
		return para;
	}
	
	// this can be override
	public void deviceReceive(byte[] data) {
		// On success this sets dataOK and reports 99999. A Modbus error stores its code in
		// lastError, which stops further tries in startWriting.
		if (data!=null && data.length>3){
			received = true;
			
			try{
				
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);

				if (para.isError()){
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC()){
					
					dataOK = true;
					device.dataChanged(this, 99999);
					
					write("OK");
				}
				else{
					writeError(this, 0, "CheckSum failed");
				}
				
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}	
		}
		else{
			writeError(this, 0, "CheckSum failed");
		}
		
		device.getPort().setTimeOutListener(null);
		
	}
	
}
