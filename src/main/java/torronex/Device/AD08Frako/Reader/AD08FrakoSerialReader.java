/*
 * Reads a 19-byte serial number string and stores it with setSerialNr(), signalling code 35
 * (20+15). A second constructor takes an explicit address that is written into the request, so the
 * serial number can be asked of an address other than the request's own. Answers are checked for
 * echo, error code and CRC before anything is stored.
 */
package torronex.Device.AD08Frako.Reader;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoSerialReader extends AD08FrakoBasicReader {
	/**
	 * -1, the default, leaves the address set by FrakoReadRequest unchanged; any value of 0 or
	 * more replaces it in getSequence().
	 */
	int address = -1;
	public AD08FrakoSerialReader(AD08FrakoDevice device) {
		super(device, "AD08FrakoSerialReader_" + device.getName());
	}
	
	public AD08FrakoSerialReader(AD08FrakoDevice device, int address) {
		super(device, "AD08FrakoSerialReader_" + device.getName());
		this.address = address;
	}

	/**
	 * read serial
	 */
	@Override
	public FrakoReadRequest getSequence() {
		FrakoReadRequest request = new FrakoReadRequest(device, 4, 3, 19);
		if (address >= 0)
			request.setAddress(address);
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
					// The string is decoded with getString() and stored without trimming.
					String nr = answer.getString();
					device.setSerialNr(nr);
					device.dataChanged(this, 20+15);
					dataOK = true;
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
	}

}
