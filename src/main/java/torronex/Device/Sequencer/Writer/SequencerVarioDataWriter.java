/*
 * Sends 13 Vario settings to the device as one Modbus write-multiple-registers request and checks
 * the reply. getSequence copies the device's VarioData into consecutive registers; deviceReceive
 * parses the response, records the Modbus error code or, on a valid CRC, sets dataOK and signals
 * dataChanged, then clears the port's timeout listener.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.VarioData;

public class SequencerVarioDataWriter extends SequencerBasicWriter{
	public SequencerVarioDataWriter( SequencerDevice device){
		super(  device, "SequencerVarioDataWriter_"+device.getName());
	}
	
	public ModbusRequest getSequence(){
		VarioData varioData = device.getVarioData();
		// Each setValue index is an offset from register 0x5DC, so index 12 lands on register
		// 0x5E8.
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters( device, 0x5DC, 13);

		para.setValue( 0, varioData.isVarioActive());
		para.setValue( 1, varioData.getInputActive());
		para.setValue( 2, varioData.getAnalogActive());							
		para.setValue( 3, varioData.getActiveCount());
		para.setValue( 4, varioData.getSwitchTime());
		para.setValue( 5, varioData.getLimesMin());
		para.setValue( 6, varioData.getLimesMax());
		para.setValue( 7, varioData.isTempAlert());
		para.setValue( 8, varioData.isTestFunction());
		para.setValue( 9, varioData.getRestTime());
		para.setValue( 10, varioData.isSaveFunction());
		para.setValue( 11, varioData.isLimesMax2Enabled());
		para.setValue( 12, varioData.getLimesMax2());
		
		return  para;
	}
	
	
    public void deviceReceive(byte[] data) {
    	// Replies of three bytes or fewer count as a checksum failure without parsing; received is
    	// set for any longer reply, even one that then fails.
    	if( data != null && data.length > 3){
    		received = true;
    		try{
    			ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister( device, data);
    			if( para.isError()){	
    				lastError = para.getErrorCode();
    				writeErrorModbus(this, para.getErrorCode());
    			}else{

    				if( para.checkCRC()){
						dataOK = true;
						device.dataChanged(this, 99999);
						write("OK");
    				}else{
						writeError( this, 0, "CheckSum failed");
    				}
    			}
    		}catch( Exception ex){
				writeError(this, 0, "init failed");
				ex.printStackTrace();
			}
    	}else{
			writeError( this, 0, "CheckSum failed");
		}
		// Runs on every path, including errors and short replies.
		device.getPort().setTimeOutListener( null);
    }
}
