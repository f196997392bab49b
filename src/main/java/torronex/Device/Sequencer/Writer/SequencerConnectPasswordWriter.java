/*
 * Sends the connect password to register 1015 of the sequencer, and on a confirmed write notifies
 * the device with code 1015.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Debug;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerConnectPasswordWriter extends SequencerBasicWriter {
	public SequencerConnectPasswordWriter(SequencerDevice device) {
		super(device, "SequencerConnectPasswordWriter_"+device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters para =null;
		
		// A non-null, non-empty password is passed to the String constructor. Otherwise two zero
		// registers are written, at 1015 and 1016.
		if (device.getConnectPassword()!=null && device.getConnectPassword().length()>0){
			para = new ModbusWriteMultipleRegisters(device, 1015, device.getConnectPassword());
		}
		else{
			para = new ModbusWriteMultipleRegisters(device, 1015, 2);
			para.setValue(0, 0x00);
			para.setValue(1, 0x00);
		}
		return para;
	}
	
	// this can be override
	public void deviceReceive(byte[] data) {
		// Same reply handling as the other writers, except that on success it prints a debug
		// marker and passes the register address 1015 to dataChanged instead of 99999.
		if (data!=null && data.length>3){
			received = true;
			
			try{
				
				ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data);

				if (para.isError()){
					lastError = para.getErrorCode();
					writeErrorModbus(this, para.getErrorCode());
				}
				else if (para.checkCRC()){
					
					Debug.println("CHANGE_CONNECT_PASSWORD");
					
					dataOK = true;
					device.dataChanged(this, 1015);
					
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
		
		// Cleared on every path, so no reply case leaves the timeout listener set.
		device.getPort().setTimeOutListener(null);
		
	}
	
}
