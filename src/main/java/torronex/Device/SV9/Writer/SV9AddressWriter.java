/*
 * Writes a new Modbus address to the SV9 as one holding register at 327. The address given to the
 * constructor goes into every write frame. deviceReceive checks the device's write response, and
 * on a valid CRC sets dataOK and notifies the device with code 23, which ends the retry loop in
 * SV9BasicWriter.startWriting.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9AddressWriter extends SV9BasicWriter{
    
    char newAddress = 0x0;        
        
    public SV9AddressWriter(SV9Device device, char address){
	super(device,  "SV9AddressWriter_"+device.getName());
	// Fixed for the writer's lifetime; each resend carries this same value.
	newAddress = address;
    }
    
    public String getOwnerName(){
	return "SV9AddressWriter_"+device.getName();
    }
    
    public byte[] getSequence(){	
	ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 327, 1); // 1 Reg.
	para.setValue(0, newAddress); // 1 Reg ..
	return para.getData();
    }
        
    public void deviceReceive(byte[] data){
	// A missing or short frame only logs and clears the timeout listener; received is left false
	// on this path.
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
		    device.dataChanged(this, 23);
		    write("OK");
		}else{	
		    writeError(this,0,"CheckSum failed");  
		}
	    }	    
	}
	catch(Exception ex){writeError(this, 0, "init failed"); ex.printStackTrace(); }
	// The timeout listener is cleared after the response has been handled, whether it succeeded or
	// failed.
	device.getPort().setTimeOutListener(null);	
    }  
}
