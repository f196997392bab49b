/*
 * Reads the synchronisation flags of an MSL2 device. getSequence builds the request with command
 * 0x14, and deviceReceive checks the reply, stores the decoded flags on the device and signals
 * CHANGE_FLAG_SYNCHRON. A missing, short, corrupt or unparsable reply stops the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2SynchronReader extends MSL2BasicReader {

	
	
	public MSL2SynchronReader(MSL2Device device) {
		super(device,"MSLSynchronReader_"+device.getName());
	}

	public byte[] getSequence(){
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
        readSequence[1] = deviceAddress;
		readSequence[2] = 0x14;
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
		
	}
	
	public void deviceReceive(byte[] data){
		device.getPort().setTimeOutListener(null);
		if(data == null || data.length <= 5){ 
			writeError(this,0,"CheckSum failed");
			stopIt();
			return;
		}
		try{
			MSL2Para para = new MSL2Para(data,device);
			if(para.checkCRC_FW()){
				device.setSynchronFlags(readFlags(para));
				received = true;
				device.dataChanged(this, MSL2Device.CHANGE_FLAG_SYNCHRON);
			}else{
				writeError(this,0,"CheckSum failed");
				stopIt();
			}
		}catch(Exception ex){
			writeError(this,0,"init failed");
			ex.printStackTrace();
			stopIt();
		}
	}

	/**
	 * Bit i of reply byte 7 becomes flags[i], lowest bit first; for example 0x05 sets flags[0] and
	 * flags[2] and leaves the other six false.
	 */
	public boolean[] readFlags(MSL2Para para){
		boolean[] flags = new boolean[8] ;
		byte flagByte = para.getByte(7);
		for (int i = 0 ; i < 8; i++){
			if((flagByte&(1<<i)) >0)
				flags[i] = true ;
			else
				flags[i] = false ;
		}
		return flags;
		
	}
		
}
