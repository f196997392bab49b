/*
 * Writes the device's measure period to holding registers from 302, sending the same five-register
 * frame as SV9DelPeriodWriter: two zeroed time values followed by the period. A valid write
 * response sets dataOK, which ends the retry loop in SV9BasicWriter, and notifies the device with
 * code 24 instead of 21. Failures are only logged.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9MeasurePeriodWriter extends SV9BasicWriter{
    
    char newAddress = 0x0;        
        
    public SV9MeasurePeriodWriter(SV9Device device){
	super(device,  "SV9MeasurePeriodWriter_"+device.getName());	
    }
    
    public String getOwnerName(){
	return "SV9MeasurePeriodWriter_"+device.getName();
    }
    
    public byte[] getSequence(){	
	// Register layout: index 0 and index 2 each hold a two-register time value written as 0L, and
	// index 4 holds the period.
	ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 302, 5); // 2 Reg. least sig. part + 2 Reg. most sign. part + // 1 Reg measurePeriod..
	
	para.setTime(0, 0L); // 2 Reg ..  von
	para.setTime(2, 0L); // 2 Reg .. bis
	// The period is read from the device each time the frame is built, so a resend picks up any
	// change made in between.
	para.setValue(4, device.getMeasurePeriod()); // 1 Reg measurePeriod..	
	return para.getData();
    }
        
    public void deviceReceive(byte[] data){
	// received is set only after this length check passes.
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
	// The timeout listener is cleared once the response has been handled, on success and failure
	// alike.
	device.getPort().setTimeOutListener(null);	
    }  
}
