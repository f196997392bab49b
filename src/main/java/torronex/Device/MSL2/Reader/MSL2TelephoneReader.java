/*
 * Reads up to four telephone entries from an MSL2 device. getSequence builds the request, and
 * deviceReceive checks the reply. It then either passes the entries split by readData to
 * initTelephone or reports the device's error code. onPortTimeOut retries once after a pause.
 * Failed replies only set checkSumError and leave the reader running.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Tools.Toolbox;

public class MSL2TelephoneReader extends MSL2BasicReader {

	boolean checkSumError = false;
	int currentPos = 0;
	MSL2Device device = null;
	
	public MSL2TelephoneReader(MSL2Device device) {
		super(device,"MSLTelephoneReader_"+device.getName());
		this.device = device;
	}
	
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
		if(data == null || data.length <= 5){ 
			writeError(this,0,"no data received");
			checkSumError = true;
			return;
		}
		try{
			MSL2Para para = new MSL2Para(data,device);
			if(para.checkCRC_FW()){
				int type = para.getByteAsChar(6);
				received = true;
				// A type byte of 0xFF marks an error reply whose code sits in byte 7; codes 0x03
				// and 0x04 get their own messages and all others are printed as numbers, with
				// received already set.
				if(type != 0xFF){
					device.initTelephone(readData(para));
					device.dataChanged(this, MSL2Device.CHANGE_TELEPHONE);
				}else{
					int error = para.getByteAsChar(7);
					switch(error){
					case 0x03:
						write("Zeitstempel nicht plausibel");
						break;
					case 0x04:
						write("Kein Wert vorhanden");
						break;
					default:
						write("Fehlernr.:"+error);
						break;
					}
						
					
				}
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

	/**
	 * Each text running from byte 7 up to a ';' becomes the next entry, text after the last ';' is
	 * dropped and unused slots stay null; for example "A;B;" starting at byte 7 yields A, B, null,
	 * null.
	 */
	private String[] readData(MSL2Para para){
		String[] list = new String[4];
		String text = null;
		int length = para.getDataLength()-4;
		
		if(length >0){
			byte[] data = para.getData();
			byte[] chunk = new byte[16];
			int end = 0;
			int len = 0;
			int index = 0;
			// fields are separated by ';'
			for(int start=7;(end=find(start,data))>0;start=end+1){
				len = end-start;
				chunk = new byte[len];
				System.arraycopy(data,start,chunk,0,len);
				text = new String(chunk,0,len,Toolbox.getDefaultCharset());
				list[index] = text;
				index++;
			}
			return list;
		
		}
		return list;
	}
	
	/**
	 * Returns the index of the first ';' at or after start, or -1 when there is none, which ends
	 * the loop in readData.
	 */
	public int find(int start,byte[] data){
	        int ret = -1;
        for(int i=start;i<data.length;i++){
            if(data[i] == ';'){
                ret = i;
                break;
            }
        }
        return ret;
	}
}
