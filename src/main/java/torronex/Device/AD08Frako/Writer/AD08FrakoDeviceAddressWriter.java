/*
 * Sends the configured device address together with the serial number in one 22-byte write, with
 * the request's address set to 126.
 */
package torronex.Device.AD08Frako.Writer;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.Common.BitTool;

public class AD08FrakoDeviceAddressWriter extends AD08FrakoBasicWriter {

	public AD08FrakoDeviceAddressWriter(AD08FrakoDevice device) {
		super(device, "AD08FrakoDeviceAddressWriter_" + device.getName());
	}

	public FrakoWriteRequest getSequence() {
		// The buffer holds the address at index 0, the fixed bytes 0 and 19 next, then the serial
		// bytes from index 3. Only 19 serial bytes fit, and a longer serial makes arraycopy throw.
		byte[] b = new byte[22];
		for (int i = 0; i < b.length; i++)
			b[i] = 0;
		b[0] = BitTool.convertToByte(device.getDeviceAddress());
		b[1] = 0;
		b[2] = 19;
		byte[] s = device.getSerialNr().getBytes();
		System.arraycopy(s, 0, b, 3, s.length);
		FrakoWriteRequest para = new FrakoWriteRequest(device, 4, 0, b);
		para.setAddress(126);
		return para;
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 2) {
			received = true;
			try {
				FrakoWriteAnswer para = new FrakoWriteAnswer(data);
				if (para.getErrorCode() > 0) {
					lastError = para.getErrorCode();
					// Error code 1 is accepted as success here. lastError still holds 1, which
					// together with dataOK ends startWriting's loop.
					if (lastError == 1) {
						dataOK = true;
						device.dataChanged(this, 0x25);
						write("OK\r\n");
					} else
						writeError(this, 0, "Error: " + para.getErrorCode() + ": " + para.getErrorText() + "\r\n");
				} else if (para.checkCRC()) {
					dataOK = true;
					device.dataChanged(this, 0x25);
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
