/*
 * Reads the two-byte system offset. It decodes the answer with getShort(), stores the value with
 * setSystemOffset(), and signals code 196 (20+176). The answer must pass the echo, error-code and
 * CRC checks in that order before anything is stored, and received is set on every path.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoSystemOffsetReader extends AD08FrakoBasicReader {

	public AD08FrakoSystemOffsetReader(AD08FrakoDevice device) {
		super(device, "AD08SystemOffsetReader_" + device.getName());
	}
	
	@Override
	public FrakoReadRequest getSequence() {
		FrakoReadRequest request = new FrakoReadRequest(device, 5, 0, 2);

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
					int systemOffset  = answer.getShort();
					device.setSystemOffset(systemOffset);
					// Here dataOK is set before dataChanged() is called, so the base loop can
					// already see success while the change is being signalled.
					dataOK = true;
					device.dataChanged(this, 20+176);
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
