/*
 * Reads the device version number: getSequence builds the read request, and deviceReceive stores
 * the decoded value on the device and reports change code 38.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.Common.Modbus.ModbusResponseRegister;

public class AD08FrakoVersionNrReader extends AD08FrakoBasicReader{

	public AD08FrakoVersionNrReader(AD08FrakoDevice device) {
		super(device,"AD08VersionNrReader_"+device.getName());
	}

	public FrakoReadRequest getSequence(){
		FrakoReadRequest request = new FrakoReadRequest(device,1,2,2);
		return  request;
	}
	/**
	 * Checks run in the same order as in the other readers: echo, then a nonzero device error code
	 * (kept in lastError), then the checksum. Anything thrown while parsing is caught and logged
	 * as an init failure.
	 */
	public void deviceReceive(byte[] data){
		device.getPort().setTimeOutListener(null);
		if(data != null && data.length >2){
			try{
				new ModbusResponseRegister(device,data);	
				FrakoReadAnswer answer = new FrakoReadAnswer(data);
				if(isEcho(data)){
					writeError(this,0,"Error echo!\r\n");
				}					
				else if(answer.getErrorCode()>0){
					lastError = answer.getErrorCode();
					writeError(this,0,"Error: "+lastError +": "+answer.getErrorText() +"\r\n");
				}					
				else if(answer.checkCRC()){
					// getChar decodes the payload bytes that follow the length and error-code
					// bytes.
					int versionNr = answer.getChar();
					device.setVersion(versionNr);
					dataOK = true;
					device.dataChanged(this,38);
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
		received = true;
	}

}
