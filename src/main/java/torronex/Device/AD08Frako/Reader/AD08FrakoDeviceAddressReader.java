/*
 * Reads the device's one-byte address. It checks the answer for echo, error code and CRC, stores
 * the value with setDeviceAddress(), and signals code 37 (20+17). Readers built earlier keep the
 * address they copied from the device in their constructor, so only readers created after this
 * read see the new value.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoDeviceAddressReader extends AD08FrakoBasicReader {

	public AD08FrakoDeviceAddressReader(AD08FrakoDevice device) {
		super(device, "AD08FrakoDeviceAddressReader_" + device.getName());
	}
	
	@Override
	public FrakoReadRequest getSequence() {
		FrakoReadRequest request = new FrakoReadRequest(device, 4, 0, 1);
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
					// The single answer byte is read as an int and becomes the device's address.
					device.setDeviceAddress(answer.getByteAsInt());
					device.dataChanged(this, 20+17);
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
			writeError(this, 0, "CheckSum failed\r\n");
		}
		received = true;
		// The timeout listener is cleared a second time, after received is set.
		device.getPort().setTimeOutListener(null);

	}
}
