/*
 * Writes the four analog channel alert texts as a 60-register block starting at register 696. This
 * is the register right after the 660 to 695 block of SequencerAnalogInput2Writer. Reply handling
 * matches the other writers here.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.AnalogInput;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerAnalogInput3Writer extends SequencerBasicWriter {
	public SequencerAnalogInput3Writer(SequencerDevice device) {
		super(device, "SequencerAnalogInput3Writer_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		AnalogInput analogInput = device.getAnalogInput();
		
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 696, 60);
		
		// Each text takes a 15-register span at offsets 0, 15, 30 and 45, so the last one ends at
		// offset 59, which is register 755.
		para.setValue(0, analogInput.getAlertText()[0], 15);
		para.setValue(15, analogInput.getAlertText()[1], 15);
		para.setValue(30, analogInput.getAlertText()[2], 15);
		para.setValue(45, analogInput.getAlertText()[3], 15);
		
		return para;
	}
	
	// this can be override
	public void deviceReceive(byte[] data) {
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
