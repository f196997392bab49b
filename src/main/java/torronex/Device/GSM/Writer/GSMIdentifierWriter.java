/*
 * Writes the device's identifier text with the ' ' command char. A WRITE_OK reply reports change
 * code 22; any other outcome writes an error, and stopIt always follows.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;

public class GSMIdentifierWriter extends GSMBasicWriter {
	public GSMIdentifierWriter(GSMDevice d) {
		super(d, "GSMIdentifierWriter_" + d.getName());
	}

	@Override
	public byte[] getSequence() {
		char[] writeSequence = { 'S', deviceAddress, ' ' };
		// The request reserves 30 payload bytes, and the identifier is placed at absolute offset 7
		// of the request data.
		GSMRequest para = new GSMRequest(writeSequence, 30);
		para.setStringAbs(7, device.getIdentifier());
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, 22);
					write("OK\r\n");
				} else
					writeError(this, 0, "set text failed");
			} catch (Exception ex) {
				writeError(this, 0, "set text failed");
				ex.printStackTrace();
			}
		} else
			writeError(this, 0, "set text failed");
		stopIt();
	}
}
