/*
 * Reads the firmware version number from holding register 341 and stores it on the device.
 * deviceReceive follows the same order as the type reader: clear the timeout, reject short frames,
 * stop the reader on an echo, log Modbus errors, and on a valid CRC call setVersionNr and notify
 * the device with code 15.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9VersionNrReader extends SV9BasicReader{
     
    public SV9VersionNrReader(SV9Device device){
	super(device, "SV9VersionNrReader_"+device.getName());
    }
    
    public byte[] getSequence(){
	ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 341, 1); // 1 Reg....
	return para.getData();
    }
            
    public void deviceReceive(byte[] data){
	device.getPort().setTimeOutListener(null);
        if(data == null || data.length <= 3){
            writeError(this,0,"CheckSum failed");
            received = true;	
	    return;
        }
	try{
	    ModbusResponseRegister para = new ModbusResponseRegister(device, data); 	   
	    // An echoed frame stops the reader before it is checked for a Modbus error or CRC.
	    if(isEcho(data)){
		writeError(this, 0, "Error echo!");
		stopIt();
	    }else if(para.isError()){
		writeErrorModbus(this, para.getErrorCode());
	    }else{
		if(para.checkCRC()){	    
			    // The version number is the raw value of the single register requested; nothing is
			    // decoded from it here.
			    int versionNr = para.getRegister(0);			
			    device.setVersionNr(versionNr);
			    dataOK = true;
			    device.dataChanged(this, 15);
		}else{	
			writeError(this,0,"CheckSum failed");
		}
	    }	    
	}
	catch(Exception ex){writeError(this, 0, "init failed"); ex.printStackTrace(); }	
	received = true;	
    }  

}
