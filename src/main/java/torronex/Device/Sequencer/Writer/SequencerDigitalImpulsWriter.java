/*
 * Writes the digital impulse settings as one 80-register block from 470 to 549, right after the
 * digital alert block. The block holds four channel names, four factors and four units. The reply
 * is checked the same way as in the other sequencer writers.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.DigitalImpuls;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerDigitalImpulsWriter extends SequencerBasicWriter {
	public SequencerDigitalImpulsWriter(SequencerDevice device) {
		super(device, "SequencerDigitlImpulsWriter_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		// 470 + 80 registers ends at 549. The last unit span, at offsets 76 to 79, fills the block
		// exactly.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 470, 80);
		DigitalImpuls digitalImpuls = device.getDigitalImpuls();
		
		// Offset 0
		para.setValue(0, digitalImpuls.getChannelName()[0], 15);
		// The names take 15-register spans at offsets 0, 15, 30 and 45, covering 0 to 59, so the
		// numeric fields start at 60.
		para.setValue(15, digitalImpuls.getChannelName()[1], 15);
		para.setValue(30, digitalImpuls.getChannelName()[2], 15);
		para.setValue(45, digitalImpuls.getChannelName()[3], 15);
		//  Offset 60
		
		para.setValue(60, digitalImpuls.getFactor()[0]);
		// One register per channel for the factor, at offsets 60 to 63.
		para.setValue(61, digitalImpuls.getFactor()[1]);
		para.setValue(62, digitalImpuls.getFactor()[2]);
		para.setValue(63, digitalImpuls.getFactor()[3]);
		// Four registers per unit: channel n's unit starts at 64+4n, for example offset 72
		// (register 542) for channel 2.
		para.setValue(64, digitalImpuls.getUnit()[0],4);
		para.setValue(68, digitalImpuls.getUnit()[1],4);
		para.setValue(72, digitalImpuls.getUnit()[2],4);
		para.setValue(76, digitalImpuls.getUnit()[3],4);

		return para;
	}
	
	// this can be override
	public void deviceReceive(byte[] data) {
		// On a CRC-checked success this sets dataOK, which makes startWriting return, and reports
		// 99999. An error reply sets lastError, which ends the retries.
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
		
		// Cleared on every path, including short and failed replies.
		device.getPort().setTimeOutListener(null);
		
		
	}
	
}
