/*
 * Reads four input registers starting at 0x03F5. On a valid reply it copies unsigned values into
 * the device's power array, passes each to addPowerValue and signals event 1013. Echoes, Modbus
 * errors and CRC failures are reported instead, and a Modbus error code is kept in lastError.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.Modbus.ModbusReadInputRegister;
import torronex.Device.Common.Modbus.ModbusRequest;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.MSL3.MSL3Device;

public class MSL3PowerReader extends MSL3BasicReader {

	public MSL3PowerReader(MSL3Device device){
		super(device, "MSL3PowerReader_" + device.getName());
	}
	
	@Override
	public ModbusRequest getSequence() {
		ModbusReadInputRegister para = new ModbusReadInputRegister(device, 0x03F5, 0x0004);	
		return para;
	}

	@Override
	public void deviceReceive(byte[] data) {
		// An inactive reader ignores the reply without clearing the timeout listener or setting
		// received.
		if(!active) return;
		this.device.getPort().setTimeOutListener(null);
		if(data != null && data.length > 3){
		   try {
			   ModbusResponseRegister para = new ModbusResponseRegister(device, data);
			   if(isEcho(data)){
				   writeError(this, 0, "Error echo!");
			   }else if(para.isError()){
				   lastError = para.getErrorCode();
				   writeErrorModbus(this, para.getErrorCode());
			   }else if(para.checkCRC()){
				    // The loop count comes from the device's power array length, not from the four
				    // requested registers.
				    for(int i = 0; i < device.getPower().length; i++){
				    	device.getPower()[i] = para.getRegisterUInt(i);
				    	device.addPowerValue(i, device.getPower()[i]);
				    }
				   	device.dataChanged(this,1013);
			    	dataOK = true;
			    	
			   }else{
				   writeError(this, 0, "CheckSum failed");
			   }
		   } catch (Exception ex) {
			   writeError(this, 0, "init failed");
			   ex.printStackTrace();
		   }
	   }else{
		   writeError(this, 0, "CheckSum failed");
	   }
	   received = true;
	}
}
