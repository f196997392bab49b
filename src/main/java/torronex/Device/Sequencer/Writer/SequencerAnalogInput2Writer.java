/*
 * Sends the numeric and unit settings of the four analog channels as one 36-register block
 * starting at register 660. The block sits between the name block at 600 and the alert-text block
 * at 696. A Modbus error reply records lastError, and a reply that passes the CRC check sets
 * dataOK and notifies the device with 99999.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.AnalogInput;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerAnalogInput2Writer extends SequencerBasicWriter {
	public SequencerAnalogInput2Writer(SequencerDevice device) {
		super(device, "SequencerAnalogInput2Writer_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		AnalogInput analogInput = device.getAnalogInput();
		
		// Layout relative to 660: types at 0-3, units at 4-19 with four registers each, factors at
		// 20-23, limits at 24-31 and alert delays at 32-35. Offset 35 is the 36th register, so
		// changing any field width also means changing the count here.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 660, 36);
		
		// Offset 0
		para.setValue(0, analogInput.getType()[0]);
		para.setValue(1, analogInput.getType()[1]);
		para.setValue(2, analogInput.getType()[2]);
		para.setValue(3, analogInput.getType()[3]);
		// Offset 4
		para.setValue(4, analogInput.getUnit()[0], 4);            
		para.setValue(8, analogInput.getUnit()[1], 4);            
		para.setValue(12,analogInput.getUnit()[2], 4);           
		para.setValue(16,analogInput.getUnit()[3], 4);           
		// Offset 20                                				       
		para.setValue(20,analogInput.getFactor()[0]);            
		para.setValue(21,analogInput.getFactor()[1]);            
		para.setValue(22,analogInput.getFactor()[2]);            
		para.setValue(23,analogInput.getFactor()[3]);            
		// Offset 24                                				                      
		para.setValue(24,analogInput.getLimesMin()[0]);            
		// Min and max are interleaved per channel, so channel n's minimum is at offset 24+2n and
		// its maximum at 25+2n. For channel 2 that is offsets 28 and 29, which are registers 688
		// and 689.
		para.setValue(25,analogInput.getLimesMax()[0]);            
		para.setValue(26,analogInput.getLimesMin()[1]);            
		para.setValue(27,analogInput.getLimesMax()[1]);            
		para.setValue(28,analogInput.getLimesMin()[2]);            
		para.setValue(29,analogInput.getLimesMax()[2]);            
		para.setValue(30,analogInput.getLimesMin()[3]);            
		para.setValue(31,analogInput.getLimesMax()[3]);   
		// Offset 32                                				                      
		para.setValue(32,analogInput.getAlertDelay()[0]);        
		para.setValue(33,analogInput.getAlertDelay()[1]);        
		para.setValue(34,analogInput.getAlertDelay()[2]);        
		para.setValue(35,analogInput.getAlertDelay()[3]);    
		
		return para;
	}
	
	// this can be override
	public void deviceReceive(byte[] data) {
		// A reply of three bytes or less is reported as a checksum failure without being parsed.
		// It leaves dataOK false, so startWriting tries again while tries remain and lastError is
		// 0.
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
					// 99999 is the success code passed to dataChanged by the analog, date, digital
					// alert and impulse writers. startWriting passes 9999 instead when every try
					// fails.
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
		
		// Cleared on every path, whether the reply was good, bad or too short.
		device.getPort().setTimeOutListener(null);
		
	}
	
}
