/*
 * Requests an SMS telephone record from an MSL2 device and stores the parsed reply on that device.
 * getSequence builds the request, deviceReceive checks the reply and hands it to
 * setMSL2SMSTelephone, which wraps it, stores it and notifies listeners. onPortTimeOut retries
 * once before stopping.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.MSL2SMSTelephone;

public class MSL2SMSTelephoneReader extends MSL2BasicReader {

	/**
	 * Set when a reply is missing, too short, fails its checksum or cannot be parsed; in these
	 * cases the reader is not stopped.
	 */
	boolean checkSumError = false;
	int currentPos = 0;
	MSL2Device device = null;
	
	public MSL2SMSTelephoneReader(MSL2Device device) {
		super(device,"MSL2SMSTelephoneReader_"+device.getName());
		this.device = device;
	}
	
	/**
	 * Clears the port's timeout listener and reruns the request after an 8000 ms pause while the
	 * incremented tryCount stays below 2; otherwise it stops the reader.
	 */
	public void onPortTimeOut(){
		device.getPort().setTimeOutListener(null);
		writeError(this,0,"timeout");
		tryCount++;
		if(tryCount < 2){
			try{
				sleep(8000);
			}catch(InterruptedException e){}
			run();
		}else{
			stopIt();
		}
	}
	
	public byte[] getSequence(){
		char[] readSequence = new char[3];
		readSequence[0] = 'S';
        // second byte (address) is left as 0
		readSequence[2] = 0x31;
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
		
	}
	
	public void deviceReceive(byte[] data){
		device.getPort().setTimeOutListener(null);
		// Replies of five bytes or fewer are rejected before any parsing.
		if(data == null || data.length <= 5){ 
			writeError(this,0,"no data received");
			checkSumError = true;
			return;
		}
		try{
			MSL2Para para = new MSL2Para(data,device);
			if(para.checkCRC_FW()){
				received = true;
				setMSL2SMSTelephone(para);
			}else{
				writeError(this,0,"CheckSum failed");
				checkSumError = true;
			}
		}catch(Exception ex){
			writeError(this,0,"init failed");
			ex.printStackTrace();
			checkSumError = true;
		}
	}

	private void setMSL2SMSTelephone(MSL2Para para) {
		
		MSL2SMSTelephone x = new MSL2SMSTelephone(para);
		device.setMSL2SMSTelephone(x);
		device.dataChanged(this, MSL2Device.CHANGE_MSL2SMSTELEPHONE);
	}
}
