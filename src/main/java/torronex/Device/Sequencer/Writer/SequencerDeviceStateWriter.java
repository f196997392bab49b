/*
 * Sends the device state as a single register at register 341 and reports success to the device
 * with code 11111.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

/**
 * This class writes the device state to the sequencer
 *
 */
public class SequencerDeviceStateWriter extends SequencerBasicWriter {
	public SequencerDeviceStateWriter(SequencerDevice device) {
		super(device, "SequencerDeviceStateWriter_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 341, 1);
		// The state is read when the request is built, so a retry sends whatever state the device
		// holds at that moment.
		para.setValue(0, device.getDeviceState().getValue());
		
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
					device.dataChanged(this, 11111);
					write("OK\r\n");
				}
				else{
					writeError(this, 0, "CheckSum failed\r\n");
				}
				
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
			
	
		}
		else{
			writeError(this, 0, "CheckSum failed");
		}
		
		// Cleared on every path.
		device.getPort().setTimeOutListener(null);
		
		
	}
	
}
