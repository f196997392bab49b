/*
 * Writes the device identifier into holding registers starting at 307 and checks the write
 * response. A valid CRC sets dataOK, ending SV9BasicWriter's retry loop, and notifies the device
 * with code 24. A CRC failure also stops the writer.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9IdentifierWriter extends SV9BasicWriter{
    
    public SV9IdentifierWriter(SV9Device device){
	super(device,  "SV9IdentifierWriter_"+device.getName());
    }
    
    public String getOwnerName(){
	return "SV9IdentifierWriter_"+device.getName();
    }
    
    public byte[] getSequence(){
	// The frame is built from the identifier, the start register and 30 in one constructor call,
	// with no separate setValue step.
	ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 307, device.getIdentifier(), 30);
	return para.getData();
    }
        
    public void deviceReceive(byte[] data){
	// On a missing or short frame received stays false; the reply is only logged and the timeout
	// listener cleared.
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
		    // Only this writer calls stopIt on a CRC failure; a Modbus error or an exception does
		    // not stop it here.
		    stopIt();
		}
	    }	    
	}
	catch(Exception ex){writeError(this, 0, "init failed"); ex.printStackTrace(); }
	device.getPort().setTimeOutListener(null);	
    }  
}
