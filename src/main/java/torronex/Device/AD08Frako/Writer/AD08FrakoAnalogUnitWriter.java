/*
 * Writes the unit string at a given index to the device and handles the reply like the other
 * analog writers.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;

public class AD08FrakoAnalogUnitWriter extends AD08FrakoBasicWriter {

	int index = 0;

	public AD08FrakoAnalogUnitWriter(AD08FrakoDevice device, int index) {
		super(device, "AD08FrakoAnalogUnitWriter_" + device.getName());
		this.index = index;
	}

	public FrakoWriteRequest getSequence() {
		// The target is 16 + 16*index + 2, so index 0 gives 18. The unit string and 10 are passed
		// to FrakoWriteRequest.
		FrakoWriteRequest para = new FrakoWriteRequest(device, 16 + 16 * index + 2, 0, device.getAnalogValue().getUnit()[index], 10);
		return para;
	}

	/**
	 * On success dataChanged receives 0x1869f. On any failure dataOK stays false, and startWriting
	 * later reports 9999.
	 */
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 2) {
			received = true;
			try {
				FrakoWriteAnswer para = new FrakoWriteAnswer(data);
				if (para.getErrorCode() > 0) {
					lastError = para.getErrorCode();
					writeError(this, 0, "Error: " + para.getErrorCode() + ": " + para.getErrorText() + "\r\n");
				} else if (para.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 0x1869f);
				} else {
					writeError(this, 0, "CheckSum failed\r\n");
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed\r\n");
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "CheckSum failed\r\n");
		}
		device.getPort().setTimeOutListener(null);
	}

}
