/*
 * Writes five holding registers from 302: two zeroed time values followed by the device's measure
 * period. A valid write response sets dataOK, which ends the retry loop in SV9BasicWriter, and
 * notifies the device with code 21. Short frames, Modbus errors and CRC failures are only logged.
 */
package torronex.Device.SV9.Writer;

import torronex.Device.Common.Modbus.ModbusResponseWriteMultipleRegister;
import torronex.Device.Common.Modbus.ModbusWriteMultipleRegisters;
import torronex.Device.SV9.SV9Device;

public class SV9DelPeriodWriter extends SV9BasicWriter{
  
    public SV9DelPeriodWriter(SV9Device device){
	super(device,  "SV9DelPeriodWriter_"+device.getName());
    }
    
    public String getOwnerName(){
	// The owner name uses the prefix SV9PeriodWriter_, not the name passed to the constructor.
	return "SV9PeriodWriter_"+device.getName();
    }
    
    public byte[] getSequence(){	
	// Register layout: index 0 and index 2 each take a two-register time value, both written as
	// 0L, and index 4 takes the measure period.
	ModbusWriteMultipleRegisters para = new ModbusWriteMultipleRegisters(device, 302, 5); // 2 Reg. least sig. part + 2 Reg. most sign. part + // 1 Reg measurePeriod..
	
	para.setTime(0, 0L); // 2 Reg ..  von
	para.setTime(2, 0L); // 2 Reg .. bis
	para.setValue(4, device.getMeasurePeriod()); // 1 Reg measurePeriod..
	return para.getData();
    }
        
    public void deviceReceive(byte[] data){
	// received is set only when the frame is long enough to parse.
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
		    device.dataChanged(this, 21);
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
