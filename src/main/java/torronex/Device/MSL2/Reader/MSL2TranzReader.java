/*
 * Reads the Tranz serial settings of an MSL2 device. The reply's baud value at offset 7, data bits
 * at byte 9 and parity at byte 10 go into the device's Tranz config. It then writes OK and signals
 * change code 41. Missing, short, corrupt or unparsable replies stop the reader.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2TranzReader extends MSL2BasicReader {

	public MSL2TranzReader(MSL2Device device) {
		super(device,"MSL2TranzReader_"+device.getName());
	}
	
	public byte[] getSequence(){
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
        readSequence[1] = deviceAddress;
		readSequence[2] = 'T';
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
				device.getTranzConfig().setBaud(para.getChar(7));	
				device.getTranzConfig().setBit(para.getByteAsChar(9));	
				device.getTranzConfig().setParity(para.getByteAsChar(10));
				received = true;
				write("OK\r\n");
				device.dataChanged(this,41);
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

	
}
