/*
 * Sends the device's relay flags as a bitmask, together with a filter value, under command 16. A
 * WRITE_OK reply reports change code 24; any other outcome writes an error.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;

public class GSMRelaisWriter extends GSMBasicWriter {

	char filter = 0;

	public GSMRelaisWriter(GSMDevice d, int filter) {
		super(d, "GSMRelaisWriter_" + d.getName());
		// The int filter is narrowed to a char, keeping its low 16 bits.
		this.filter = (char) filter;
	}

	/**
	 * This constructor replaces the address taken from the device, so the request goes to the
	 * given address.
	 */
	public GSMRelaisWriter(GSMDevice d, char deviceAddress, int filter) {
		super(d, "GSMRelaisWriter_" + d.getName());
		this.deviceAddress = deviceAddress;
		this.filter = (char) filter;
	}

	@Override
	public byte[] getSequence() {
		char status = 0;
		// Flag i sets bit i of status. For example, flags {true, false, true} give 5. Because
		// status is a char, only the first 16 flags can set a bit.
		for (int i = 0; i < device.getRelaisFlags().length; i++) {
			if (device.getRelaisFlags()[i])
				status |= (1 << i);
		}
		char[] writeSequence = { 'S', deviceAddress, 16, status, filter };
		GSMRequest para = new GSMRequest(writeSequence);
		return (para.getData());
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					write("OK\r\n");
					device.dataChanged(this, 24);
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
