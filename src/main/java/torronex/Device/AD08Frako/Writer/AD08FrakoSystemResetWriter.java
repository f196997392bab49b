/*
 * Sends the device serial number in a request whose address is forced to 126, then handles the
 * reply. deviceReceive validates the answer through FrakoWriteAnswer, sets dataOK and notifies the
 * device on success, otherwise reports the device error or a checksum failure, and finally clears
 * the port timeout listener.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoSystemResetWriter extends AD08FrakoBasicWriter {
	public AD08FrakoSystemResetWriter(AD08FrakoDevice device) {
		super(device, "AD08FrakoSystemResetWriter_" + device.getName());

	}

	@Override
	public FrakoWriteRequest getSequence() {
		FrakoWriteRequest frakoAnswer = new FrakoWriteRequest(device, 3, 0, 
				device.getSerialNr(),19);
		// Set after construction, this replaces whatever address the request was built with.
		frakoAnswer.setAddress(126);
		return frakoAnswer;
	}

	@Override
	public void deviceReceive(byte[] theData) {
		// Frames of up to two bytes cannot carry a checksum and are reported as a checksum
		// failure.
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
		// The listener is detached on every outcome.
		device.getPort().setTimeOutListener(null);
	}

}
