/*
 * Writes the device serial number to an AD08 Frako device. getSequence builds the request from
 * device.getSerialNr(). deviceReceive validates the reply through FrakoWriteAnswer and, on
 * success, sets dataOK and notifies the device; otherwise it reports the device error text or a
 * checksum failure.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoSerialWriter extends AD08FrakoBasicWriter {
	public AD08FrakoSerialWriter(AD08FrakoDevice device) {
		super(device, "AD08FrakoSerialWriter_" + device.getName());

	}

	@Override
	public FrakoWriteRequest getSequence() {
		FrakoWriteRequest frakoAnswer = new FrakoWriteRequest(device, 4, 3, 
				device.getSerialNr(),20);
		return frakoAnswer;
	}

	@Override
	public void deviceReceive(byte[] theData) {
		// Replies shorter than three bytes are treated as checksum failures without being parsed.
		if (theData != null &&theData.length>2){
			received=true;
			try {
				FrakoWriteAnswer frakoAnswer = new FrakoWriteAnswer(theData);
				if (frakoAnswer.getErrorCode()>0){
					lastError=frakoAnswer.getErrorCode();
					writeError(this, 0,"Error: "+frakoAnswer.getErrorCode()+": "+frakoAnswer.getErrorText()+"\r\n");
				} else if (frakoAnswer.checkCRC()) {
					dataOK=true;
					device.dataChanged(this, 99999);
				} else {
					writeError(this, 0,"CheckSum failed\r\n");
				}
			} catch (Exception e) {
				writeError(this, 0,"init failed\r\n");
				e.printStackTrace();
			}
		}else{
			writeError(this, 0,"CheckSum failed\r\n");
		}
		// The listener is cleared after every reply, whether it succeeded or failed, so no timeout
		// fires for this writer afterwards.
		device.getPort().setTimeOutListener(null);
	}
}
