/*
 * Requests the version number of an MSL2 device with command 0x06, takes it from the reply as a
 * short at offset 7, stores it with setVersionNr and signals CHANGE_VERSIONNR. Missing, short,
 * corrupt or unparsable replies stop the reader without storing anything.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;

public class MSL2VersionNrReader extends MSL2BasicReader {

	public MSL2VersionNrReader(MSL2Device device) {
		super(device,"MSLVersionNrReader_"+device.getName());
	}

	public byte[] getSequence(){
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
        readSequence[1] = deviceAddress;
		readSequence[2] = 0x06;
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
		
	}
	
	public void deviceReceive(byte[] data){
		device.getPort().setTimeOutListener(null);
		// Replies of five bytes or fewer are rejected before any parsing.
		if(data == null || data.length <= 5){ 
			writeError(this,0,"CheckSum failed");
			stopIt();
			return;
		}
		try{
			MSL2Para para = new MSL2Para(data,device);
			if(para.checkCRC_FW()){
				int versionNr = para.getShort(7);
				device.setVersionNr(versionNr);
				received = true;
				device.dataChanged(this, MSL2Device.CHANGE_VERSIONNR);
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
