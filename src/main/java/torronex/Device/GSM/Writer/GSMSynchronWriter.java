/*
 * Sends the device's synchron flags as a bitmask under command 19, with the filter fixed at 0. A
 * WRITE_OK reply reports change code 24; any other outcome writes the "set relay failed" error.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;

public class GSMSynchronWriter extends GSMBasicWriter {

	public GSMSynchronWriter(GSMDevice d) {
		super(d, "GSMSynchronWriter_" + d.getName());
	}

	@Override
	public byte[] getSequence() {
		char status = 0;
		char filter = 0;
		// Flag i sets bit i of status. For example, flags {false, true} give 2. Only the first 16
		// flags fit in the char.
		for (int i = 0; i < device.getSynchronFlags().length; i++) {
			if (device.getSynchronFlags()[i])
				status |= (1 << i);
		}
		char[] writeSequence = { 'S', deviceAddress, 19, status, filter };
		GSMRequest para = new GSMRequest(writeSequence);
		return (para.getData());
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, 24);
					write("OK\r\n");
				} else
					writeError(this, 0, "set relay failed");
			} catch (Exception ex) {
				writeError(this, 0, "set relay failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else
			writeError(this, 0, "set relay failed");
		stopIt();
	}

}
