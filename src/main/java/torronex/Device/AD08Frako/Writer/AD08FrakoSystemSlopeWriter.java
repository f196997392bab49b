/*
 * Writes the device's system slope as an unsigned 16-bit value and handles the reply.
 * deviceReceive checks the device error code, then the checksum, sets dataOK and notifies the
 * device when both pass, logs the failure otherwise, and clears the port timeout listener in every
 * case.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoSystemSlopeWriter extends AD08FrakoBasicWriter {
	public AD08FrakoSystemSlopeWriter(AD08FrakoDevice device) {
		super(device, "AD08FrakoSystemSlopeWriter_" + device.getName());

	}

	@Override
	public FrakoWriteRequest getSequence() {
		// The char cast keeps the low 16 bits unsigned, so -1 becomes 65535 and 70000 becomes
		// 4464.
		char offset=(char) device.getSystemSlope();
		FrakoWriteRequest frakoAnswer = new FrakoWriteRequest(device, 5, 2, offset);
		return frakoAnswer;
	}

	@Override
	public void deviceReceive(byte[] theData) {
		// A null or too-short reply skips parsing and is logged as a checksum failure.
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
			writeError(this, 0,"CheckSum failed");
		}
		device.getPort().setTimeOutListener(null);
	}

}
