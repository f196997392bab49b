/*
 * Sends the four analog channel names to the sequencer as one Modbus write-multiple-registers
 * request, then checks the reply. startWriting in SequencerBasicWriter calls getSequence on each
 * try and waits for deviceReceive to set dataOK.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.AnalogInput;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerAnalogInput1Writer extends SequencerBasicWriter {
	public SequencerAnalogInput1Writer(SequencerDevice device) {
		super(device, "SequencerAnalogInput1Writer_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		AnalogInput analogInput = device.getAnalogInput();
		
		// The block starts at register 600 and spans 60 registers, ending at 659, just before the
		// 660 block of SequencerAnalogInput2Writer. The names start at offsets 0, 15, 30 and 45,
		// so each gets a 15-register span and four of them fill all 60.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 600, 60);
		
		para.setValue(0, analogInput.getChannelName()[0], 15);
		para.setValue(15, analogInput.getChannelName()[1], 15);
		para.setValue(30, analogInput.getChannelName()[2], 15);
		para.setValue(45, analogInput.getChannelName()[3], 15);
		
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
		
		// Runs on every path, including short, failed or bad-CRC replies, so the port's timeout
		// listener is always cleared.
		device.getPort().setTimeOutListener(null);
		
		
	}
	
}
