/*
 * Reads the device clock. It requests four bytes, checks the answer for echo, error code and CRC
 * in that order, decodes the bytes with getUTC(), stores the result as the device time, and
 * signals code 1. Any failure is reported through writeError(), and received is set in every case
 * so the base loop can go on.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoDateReader extends AD08FrakoBasicReader {

	public AD08FrakoDateReader(AD08FrakoDevice device) {
		super(device, "AD08FrakoDateReader_" + device.getName());
	}
	
	@Override
	public FrakoReadRequest getSequence() {
		FrakoReadRequest request = new FrakoReadRequest(device, 7, 0, 4);
		return request;
	}

	@Override
	public void deviceReceive(byte[] data) {
		// The port's timeout listener is cleared before the answer is examined.
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 2) {
			try {
				FrakoReadAnswer answer = new FrakoReadAnswer(data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				}
				else if (answer.getErrorCode() > 0) {
					// Keeps the device's error code so the base retry loop stops.
					lastError = answer.getErrorCode();
					writeError(this, 0, "Error: " + lastError + ": " + answer.getErrorText() + "\r\n");
				}
				else if (answer.checkCRC()) {
					device.setTime(answer.getUTC());
					device.dataChanged(this, 1);
					dataOK = true;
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
			writeError(this, 0, "CheckSum failed");
		}
		received = true;
	}

}
