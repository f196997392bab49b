/*
 * Writes the device's time into two holding registers starting at 300 and checks the write
 * response. On a valid CRC it sets dataOK, which ends SV9BasicWriter's retry loop, and notifies
 * the device with code 24. Short frames, Modbus errors and CRC failures are only logged.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9DateWriter extends SV9BasicWriter{
  
    
    public SV9DateWriter(SV9Device device){
	super(device,  "SV9DateWriter_"+device.getName());
    }
    
    public String getOwnerName(){
	return "SV9DateWriter_"+device.getName();
    }
    
    public byte[] getSequence(){	
	ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 300, 2); // 2 Reg. ..
	// getTime is read each time the frame is built, so every resend carries the device's current
	// time value.
	para.setTime(0, device.getTime()); // 2 Reg ..
	return para.getData();
    }
    
    public void deviceReceive(byte[] data){
	// On a missing or short frame received stays false; only the log and the cleared timeout
	// listener happen.
	if(data == null || data.length <= 3){
	    writeError(this,0,"CheckSum failed");
	    device.getPort().setTimeOutListener(null);
    	    return;
	}
	received = true;
	try{
	    ModbusResponseWriteMultipleRegister para = new ModbusResponseWriteMultipleRegister(device, data); 
	    if(para.isError()){
		writeErrorModbus(this, para.getErrorCode()); 
	    }else{
		if(para.checkCRC()){
		    dataOK = true;	    
		    device.dataChanged(this, 24);
		    write("OK");
		}else{	
		    writeError(this,0,"CheckSum failed");  
		}
	    }	    
	}
	catch(Exception ex){writeError(this, 0, "init failed"); ex.printStackTrace(); }
	device.getPort().setTimeOutListener(null);	
    }  
    
}
