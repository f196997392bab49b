/*
 * Sends a one-register read at holding address 350 and checks the reply without decoding or
 * storing it. deviceReceive sets dataOK only on a valid CRC and records every failure in
 * checkSumError. find is a separate helper that scans a byte array for a semicolon.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponse;
import torronex.Device.SV9.SV9Device;

public class SV9TelephoneReader extends SV9BasicReader{

    /**
     * Set when no usable frame arrives, the CRC fails or parsing throws; nothing in this class
     * clears it.
     */
    boolean checkSumError = false;
    
    int currentPos = 0;  
    
    SV9Device device = null;
   
    public SV9TelephoneReader(SV9Device device){
	super(device, "SV9TelephoneReader_"+device.getName());
	// Keeps the device in this class's own field, which getSequence and deviceReceive use.
	this.device = device;
    }
    
    
    public byte[] getSequence(){
	ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 350, 1); 
	return para.getData();
    }
    
    public void deviceReceive(byte[] data){
	device.getPort().setTimeOutListener(null);
        if(data == null || data.length <= 3){
    	    writeError(this,0,"no data received");
    	    received = true;
	    checkSumError = true;
	    return;
        }
	try{
	    ModbusResponse para = new ModbusResponse(device, data); 
	    if(para.isError()){
		writeErrorModbus(this, para.getErrorCode());
	    }else{
	    	    if(para.checkCRC()){	    
			dataOK = true;
		    }else{	
			writeError(this,0,"CheckSum failed");
			checkSumError = true;
		    }
	    }	    
	}
	catch(Exception ex){writeError(this, 0, "init failed"); ex.printStackTrace();checkSumError = true; }	
	received = true;
    }
    
    
    /**
     * searches from start to the next ';'
     */
    public int find(int start, byte[] data){
	// Returns the index of the first ';' at or after start, or -1 when there is none or start is
	// at or past the end. For example, start 0 over "ab;c;" gives 2.
	int ret = -1;
	for(int i =start; i < data.length; i++){
	    if(data[i] == (byte)';'){
		ret = i;
		break;
	    }
	}
	return ret;
    }
    

}
