/*
 * Reads the two-byte system slope. Its request uses the same first number as the system offset
 * reader, with 2 instead of 0 as the second. The value is decoded with getChar() rather than
 * getShort(), stored with setSystemSlope(), and code 197 (20+177) is signalled. The echo,
 * error-code and CRC checks run before anything is stored.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoSystemSlopeReader extends AD08FrakoBasicReader {

	public AD08FrakoSystemSlopeReader(AD08FrakoDevice device) {
		super(device, "AD08FrakoSystemSteigungReader_" + device.getName());
	}
	
	@Override
	public FrakoReadRequest getSequence() {
		FrakoReadRequest request = new FrakoReadRequest(device, 5, 2, 2);
		return request;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 2) {
			try {
				FrakoReadAnswer answer = new FrakoReadAnswer(data);
				if (isEcho(data)) {
					writeError(this, 0, "Error echo!\r\n");
				}
				else if (answer.getErrorCode() > 0) {
					lastError = answer.getErrorCode();
					writeError(this, 0, "Error: " + lastError + ": " + answer.getErrorText() + "\r\n");
				}
				else if (answer.checkCRC()) {
					// getChar() is used here, while the offset reader decodes its two bytes with
					// getShort().
					int systemSlope  = answer.getChar();
					device.setSystemSlope(systemSlope);
					dataOK = true;
					device.dataChanged(this, 20+177);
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
	}

}
