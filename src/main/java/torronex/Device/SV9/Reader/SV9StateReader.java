/*
 * Polls six holding registers from address 328 of an SV9 over Modbus and turns the reply into
 * device state. getSequence builds the read request, and deviceReceive handles the reply frame.
 * deviceReceive clears the port's timeout listener and validates the frame. It then decodes the
 * input, error, relay and state registers, passes them to the device setters and notifies the
 * device with code 39. received is set on each exit path, while dataOK and stateRead are set only
 * after a reply has been fully decoded.
 */
package torronex.Device.SV9.Reader;

import torronex.Device.Common.Modbus.ModbusReadHoldingRegister;
import torronex.Device.Common.Modbus.ModbusResponseRegister;
import torronex.Device.SV9.SV9Device;

public class SV9StateReader extends SV9BasicReader{

    /**
     * Becomes true after the first fully decoded reply; stateRead() reports it and nothing in this
     * class sets it back to false.
     */
    boolean stateRead = false;
    
    public SV9StateReader(SV9Device device){
	super(device, "SV9StateReader_"+device.getName());
    }
    
    /**
     * pos is only appended to the reader's name; it does not change the request.
     */
    public SV9StateReader(SV9Device device, int pos){
	super(device, "SV9StateReader_"+device.getName()+"_P_"+pos);
    }
    
    public byte[] getSequence(){
	ModbusReadHoldingRegister para = new ModbusReadHoldingRegister(device, 328, 6); // 6 Reg....
	return para.getData();
    }
            
    public void deviceReceive(byte[] data){
	device.getPort().setTimeOutListener(null);
        // A frame of three bytes or fewer is rejected before parsing and still marks the reader as
        // received.
        if(data == null || data.length <= 3){
            writeError(this,0,"CheckSum failed");
            received = true;	
    	    return;
        }
	try{
	    ModbusResponseRegister para = new ModbusResponseRegister(device, data); 	   
	    if(para.isError()){
		writeErrorModbus(this, para.getErrorCode());		
	    }else if(para.checkCRC()){	    
		try{
		    boolean[] inputOnTemp = para.flags(0);
		    int errorInput = para.getRegister(1);
		    int deviceState = para.getRegister(2);
		    boolean[] relaisFree = para.flags(3);
		    boolean[] relaisOn = para.flags(4);
		    boolean[] inputOn = new boolean[inputOnTemp.length];
		    boolean[] inputState = new boolean[3]; 
		    boolean[] stateFlags = para.flags(5);
		    String stateText = "";
		    // Register 5 is logged as a bit string with one character per flag, in the order
		    // flags() returns them.
		    for(int i = 0; i < stateFlags.length; i++){
			if(stateFlags[i]) stateText = stateText + "1";
			else stateText = stateText + "0";
		    }
		    write("\r\nState: "+stateText+"\r\n");
		    // Inputs are read inverted and in reverse order: input 0 comes from flag 12 and input
		    // 8 from flag 4, so a cleared flag means the input is on.
		    inputOn[0] = !inputOnTemp[12]; 
		    inputOn[1] = !inputOnTemp[11]; 
		    inputOn[2] = !inputOnTemp[10]; 
		    inputOn[3] = !inputOnTemp[9];  
		    inputOn[4] = !inputOnTemp[8];  
		    inputOn[5] = !inputOnTemp[7];  
		    inputOn[6] = !inputOnTemp[6];  
		    inputOn[7] = !inputOnTemp[5];  
		    inputOn[8] = !inputOnTemp[4];  
		    // The three input-state flags come from flags 15 down to 13, inverted the same way.
		    inputState[0] = !inputOnTemp[15]; 
		    inputState[1] = !inputOnTemp[14]; 
		    inputState[2] = !inputOnTemp[13]; 
		    
		    device.setInputState(inputState);
		    device.setDeviceState(deviceState);
		    device.setErrorInput(errorInput);
		    int[] inputSpecialState = new int[2];
		    // Bits 8 to 11 and bits 0 to 3 of errorInput each hold a colour code. For example,
		    // 0x0204 gives 2 and 4, which getValue maps to 1 (RED) and 2 (YELLOW).
		    inputSpecialState[0] = (errorInput & 0xf00) >> 8;		    
		    inputSpecialState[1] = (errorInput & 0xf) >> 0;		    
		    
		    inputSpecialState[0] = getValue(inputSpecialState[0]);
		    inputSpecialState[1] = getValue(inputSpecialState[1]);
		    device.setInputSpecialState(inputSpecialState);
		    
		    // For each output: input and relay both on gives 1 if the relay's flag in register 3
		    // is set and 3 if it is not. Both off gives 0 or 2 by the same rule, and any mismatch
		    // between input and relay gives 3.
		    int state[] = new int[11];
		    for(int i = 0; i < 11; i++){
			if(inputOn[i] && relaisOn[i]){
			    if(!relaisFree[i]) state[i] = 3;
			    else state[i] = 1;
			}
			else if(!inputOn[i] && !relaisOn[i]){
			    if(!relaisFree[i]) state[i] = 2;
			    else state[i] = 0;
			}
    			else state[i] = 3;
		    }
		    stateRead = true;
		    device.setState(state);		    
		    dataOK = true;
		    device.dataChanged(this, 39);
		    write("OK");
		}    
		catch(Exception e){writeError(this,0,"init data failed"); e.printStackTrace(); }
	    }
	    else{	
		writeError(this,0,"CheckSum failed");
	    }	    
	}
	catch(Exception ex){writeError(this, 0, "init failed"); ex.printStackTrace(); }	
	received = true;	
    }  
    
    /**
     * 1: grün, 2: rot, 4: gelb, 8: grau
     */
    public int getValue(int value){
	// Only exactly 1 maps to GREEN (3). Otherwise the first of bits 2, 4 and 8 that is set wins,
	// giving RED (1), YELLOW (2) or GREY (4), and 0 when none is set. For example, 6 gives RED and
	// 12 gives YELLOW.
	int RED = 1;
	int YELLOW = 2;
	int GREEN = 3; 
	int GREY = 4; 	
	
	int ret = 0;
	if(value == 1) ret = GREEN;
	else if((value & 2) > 0) ret = RED;
	else if((value & 4) > 0) ret = YELLOW;
	else if((value & 8) > 0) ret = GREY;
	return ret;
    }

    public boolean stateRead(){
	return stateRead;
    }

}
