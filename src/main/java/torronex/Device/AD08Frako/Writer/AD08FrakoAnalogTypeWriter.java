/*
 * Writes the analog type at a given index to the device as a single byte and confirms success on
 * the writer output.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.Common.BitTool;

public class AD08FrakoAnalogTypeWriter extends AD08FrakoBasicWriter {
	int index = 0;

	public AD08FrakoAnalogTypeWriter(AD08FrakoDevice device, int index) {
		super(device, "AD08FrakoAnalogTypeWriter_" + device.getName());
		this.index = index;
	}

	public FrakoWriteRequest getSequence(){
		// BitTool.convertToByte narrows the int type value to one byte before the request is
		// built; the target is 16 + 16*index + 9, which is 25 for index 0.
		byte b = BitTool.convertToByte(device.getAnalogValue().getType()[index]);
		FrakoWriteRequest para = new FrakoWriteRequest(device, 16 + 16 * index + 9, 0, b);
		return para;
	}
	public void deviceReceive(byte[] data){
		if(data != null && data.length >2){
			received = true;
			try{
				FrakoWriteAnswer para = new FrakoWriteAnswer(data);
				if(para.getErrorCode()>0){
					lastError = para.getErrorCode();
					writeError(this,0,"Error: "+para.getErrorCode() +": "+para.getErrorText() +"\r\n");
				}else if(para.checkCRC()){
					dataOK = true;
					device.dataChanged(this,0x1869f);
					// This message is written here in addition to the OK line that startWriting
					// prints once dataOK is set.
					write("OK");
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
		device.getPort().setTimeOutListener(null);
	}	
}
