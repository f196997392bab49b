/*
 * Writes the device's current state into holding register 330 and checks the write response. On a
 * valid CRC it sets dataOK, ending SV9BasicWriter's retry loop, and notifies the device with code
 * 24. Errors are logged, and the timeout listener is cleared on every path.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9DeviceStateWriter extends SV9BasicWriter{
    
    char newAddress = 0x0;        
        
    public SV9DeviceStateWriter(SV9Device device){
	super(device,  "SV9DeviceStateWriter_"+device.getName());	
    }
    
    public String getOwnerName(){
	return "SV9DeviceStateWriter_"+device.getName();
    }
    
    public byte[] getSequence(){	
	// getDeviceState is read when the frame is built, so each resend carries the state held at
	// that moment.
	ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 330, 1); // 1 Reg. ..
	para.setValue(0, device.getDeviceState());
	return para.getData();
    }
        
    public void deviceReceive(byte[] data){	
	// Here received is set before the length check, so even a missing or short frame counts as
	// received.
	received = true;
	if(data == null || data.length <= 3){
	    writeError(this,0,"CheckSum failed");
	    device.getPort().setTimeOutListener(null);
    	    return;
	}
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
