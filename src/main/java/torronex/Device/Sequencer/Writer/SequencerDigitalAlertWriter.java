/*
 * Writes the digital alert settings as one 70-register block from 400 to 469, ending just before
 * the impulse block at 470. The block holds the input state, the mode, four alert texts and an
 * on/off hysteresis pair per channel. Reply handling follows the other sequencer writers: a Modbus
 * error sets lastError, and a reply with a valid CRC sets dataOK and reports 99999.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.DigitalAlert;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerDigitalAlertWriter extends SequencerBasicWriter {
	public SequencerDigitalAlertWriter(SequencerDevice device) {
		super(device, "SequencerDigitlAlertWriter_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		// 400 + 70 registers ends at 469, so SequencerDigitalImpulsWriter's block at 470 follows
		// directly.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 400, 70);
		DigitalAlert digitalAlert = device.getDigitalAlert();
		
		// Offset 0
		para.setValue(0, digitalAlert.getInputState());
		// Offset 1
		para.setValue(1, digitalAlert.getMode());
		//  Offset 2
		para.setValue(2, digitalAlert.getAlertText()[0], 15);
		// The texts start at offsets 2, 17, 32 and 47, 15 registers apart. The last span ends at
		// offset 61, so the hysteresis values begin at 62.
		para.setValue(17, digitalAlert.getAlertText()[1], 15);
		para.setValue(32, digitalAlert.getAlertText()[2], 15);
		para.setValue(47, digitalAlert.getAlertText()[3], 15);
		// Offset 62
		para.setValue(62, digitalAlert.getHystOn()[0]);
		// Each channel n has its on value at offset 62+2n and its off value at 63+2n. Channel 3
		// uses offsets 68 and 69, which are registers 468 and 469, the end of the block.
		para.setValue(63, digitalAlert.getHystOff()[0]);
		
	    // Offset 64
		para.setValue(64, digitalAlert.getHystOn()[1]);
		para.setValue(65, digitalAlert.getHystOff()[1]);
		
		 // Offset 66
		para.setValue(66, digitalAlert.getHystOn()[2]);
		para.setValue(67, digitalAlert.getHystOff()[2]);
		
		 // Offset 68
		para.setValue(68, digitalAlert.getHystOn()[3]);
		para.setValue(69, digitalAlert.getHystOff()[3]);
		
		return para;
	}
	
	// this can be override
	public void deviceReceive(byte[] data) {
		// A reply of three bytes or less, a thrown parse error or a bad CRC leaves dataOK false.
		// startWriting then tries again while tries remain and lastError is 0.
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
