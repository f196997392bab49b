/*
 * Writes the device identifier to an AD08 Frako device and handles the reply. getSequence builds
 * the write request from device.getIdentifier(). deviceReceive parses the answer frame, records
 * success or reports the device error, and then detaches the port timeout listener.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoIdentifierWriter extends AD08FrakoBasicWriter {
	public AD08FrakoIdentifierWriter(AD08FrakoDevice device) {
		super(device, "AD08FrakoIdentifierWriter_" + device.getName());

	}

	@Override
	public FrakoWriteRequest getSequence() {
		FrakoWriteRequest frakoAnswer = new FrakoWriteRequest(device, 2, 0,
				device.getIdentifier(),40);
		return frakoAnswer;
	}

	@Override
	public void deviceReceive(byte[] theData) {
		// A null frame, or one of at most two bytes, cannot hold a length, an error code and a
		// checksum, so it is reported as a checksum failure without being parsed.
		if (theData != null &&theData.length>2){
			received=true;
			try {
				FrakoWriteAnswer frakoAnswer = new FrakoWriteAnswer(theData);
				// The error code is tested first. A frame with a bad checksum leaves errorCode at
				// 0 in FrakoWriteAnswer, so it falls through to the checksum branch below.
				if (frakoAnswer.getErrorCode()>0){
					lastError=frakoAnswer.getErrorCode();
					writeError(this, 0,"Error: "+frakoAnswer.getErrorCode()+": "+frakoAnswer.getErrorText()+"\r\n");
				} else if (frakoAnswer.checkCRC()) {
					dataOK=true;
					device.dataChanged(this, 99999);
				} else {
					writeError(this, 0,"CheckSum failed\r\n");
					// On a checksum mismatch this writer also stops itself through stopIt().
					stopIt();
				}
			} catch (Exception e) {
				writeError(this, 0,"init failed\r\n");
				e.printStackTrace();
			}
		}else{
			writeError(this, 0,"CheckSum failed\r\n");
		}
		// This runs on every path, errors included, so after any reply the port no longer reports
		// timeouts to this writer.
		device.getPort().setTimeOutListener(null);

	}

}
