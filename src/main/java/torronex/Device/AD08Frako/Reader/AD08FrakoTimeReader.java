/*
 * Reads the device clock over the Frako protocol: getSequence builds the read request, and
 * deviceReceive turns the reply into a timestamp stored on the device. A reply is checked first
 * for an echo, then for a device error code, then for its checksum. Only a frame that passes all
 * three sets the time and dataOK.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoTimeReader extends AD08FrakoBasicReader{

	public AD08FrakoTimeReader(AD08FrakoDevice device) {
		super(device,"AD08FrakoTimeReader_"+device.getName());
	}
	public FrakoReadRequest getSequence(){
		FrakoReadRequest request = new FrakoReadRequest(device,6,0,7);
		return request;
	}
	public void deviceReceive(byte[] data){
		device.getPort().setTimeOutListener(null);
		if(data != null && data.length >2){
			try{
				FrakoReadAnswer answer = new FrakoReadAnswer(data);
				if(isEcho(data)){
					writeError(this,0,"Error echo!\r\n");
				}					
				else if(answer.getErrorCode()>0){
					lastError = answer.getErrorCode();
					writeError(this,0,"Error: "+lastError +": "+answer.getErrorText() +"\r\n");
				}					
				else if(answer.checkCRC()){
					device.setTime(answer.getTimeUTC());
					device.dataChanged(this,1);
					dataOK = true;
				}else{
					writeError(this,0,"CheckSum failed\r\n");
				}
			}catch(Exception ex){
				writeError(this,0,"init failed\r\n");
				ex.printStackTrace();
			}
		}else{
			writeError(this,0,"CheckSum failed\r\n");
		}
		// Set on every path, including null or short frames and parse exceptions.
		received = true;
	}
}
