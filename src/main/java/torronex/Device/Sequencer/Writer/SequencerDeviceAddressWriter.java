/*
 * Writes a new device address, given to the constructor, into register 339 and reports success to
 * the device with code 39.
 */
package torronex.Device.Sequencer.Writer;

import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.Sequencer.SequencerDevice;

public class SequencerDeviceAddressWriter extends SequencerBasicWriter {
	/**
	 * The address to write. The base class's deviceAddress still holds the address the device had
	 * when this writer was created.
	 */
	char newAddress = 0x00;
	
	public SequencerDeviceAddressWriter(SequencerDevice device, char address) {
		super(device, "SequencerDeviceAddressWriter_"+device.getName());
		newAddress=address;
	}
	
	@Override
	public ModbusRequest getSequence() {
		ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 339, 1);
		// A char is 16 bits wide, so the address always fits in the single register of this
		// request.
		para.setValue(0, newAddress);
		
		return para;
	}
	
	// this can be override
	public void deviceReceive(byte[] data) {
		// On a CRC-checked success this calls dataChanged with 39 rather than 99999. An error
		// reply sets lastError, which ends the retries.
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
					device.dataChanged(this, 39);
					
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
