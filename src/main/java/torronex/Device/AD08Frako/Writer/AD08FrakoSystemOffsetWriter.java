/*
 * Writes the device's system offset as a 16-bit signed value and handles the reply. deviceReceive
 * validates the answer through FrakoWriteAnswer, sets dataOK and notifies the device on success,
 * reports the error text or checksum failure otherwise, and always clears the port timeout
 * listener.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoSystemOffsetWriter extends AD08FrakoBasicWriter {
	public AD08FrakoSystemOffsetWriter(AD08FrakoDevice device) {
		super(device, "AD08FrakoSystemOffsetWriter_" + device.getName());

	}

	@Override
	public FrakoWriteRequest getSequence() {
		// The cast keeps only the low 16 bits as a signed value, so 70000 becomes 4464 and -1
		// stays -1.
		short offset=(short) device.getSystemOffset();
		FrakoWriteRequest frakoAnswer = new FrakoWriteRequest(device, 5, 0, offset);
		return frakoAnswer;
	}

	@Override
	public void deviceReceive(byte[] theData) {
		// A null reply or one of two bytes or fewer is reported as a checksum failure and is not
		// parsed.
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
		// This is reached on success and on every failure alike, ending timeout tracking for this
		// writer.
		device.getPort().setTimeOutListener(null);
	}

}
