/*
 * Reads the 40-byte identifier string from the device. It checks the answer for echo, error code
 * and CRC, stores the decoded string with setIdentifier(), and signals code 20. Unlike most of the
 * other readers, it leaves the port's timeout listener in place until after the answer has been
 * examined.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoIdentifierReader extends AD08FrakoBasicReader {

	public AD08FrakoIdentifierReader(AD08FrakoDevice device) {
		super(device, "AD08FrakoIdentifierReader_" + device.getName());
	}
	
	@Override
	public FrakoReadRequest getSequence() {
		FrakoReadRequest request = new FrakoReadRequest(device, 2, 0, 40);

		return request;
	}

	@Override
	public void deviceReceive(byte[] data) {
	
		if (data != null && data.length > 2) {
			try {
				FrakoReadAnswer answer = new FrakoReadAnswer(data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				}
				else if (answer.getErrorCode() > 0) {
					// A device error code ends the retry loop through lastError.
					lastError = answer.getErrorCode();
					writeError(this, 0, "Error: " + lastError + ": " + answer.getErrorText() + "\r\n");
				}
				else if (answer.checkCRC()) {
					String id = answer.getString(); 
					device.setIdentifier(id);
					device.dataChanged(this, 20+0);
					dataOK = true;
					// On success the timeout listener is cleared here, and again below whatever
					// the outcome.
					device.getPort().setTimeOutListener(null);

				}
				else {
					writeError(this, 0, "CheckSum failed\r\n");
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		}
		else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		received = true;
		device.getPort().setTimeOutListener(null);
	}

}
