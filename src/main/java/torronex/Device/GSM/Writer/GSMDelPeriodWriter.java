/*
 * Sends command 7 with the device address to delete a period. A WRITE_OK reply reports change code
 * 16. A rejected or empty reply writes an error and also reports 9999.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;

public class GSMDelPeriodWriter extends GSMBasicWriter {

	public GSMDelPeriodWriter(GSMDevice d) {
		super(d, "GSMDelPeriodWriter_" + d.getName());
	}

	@Override
	public byte[] getSequence() {
		// The request has no payload beyond these three chars.
		char[] writeSequence = { 'S', deviceAddress, 7 };
		GSMRequest para = new GSMRequest(writeSequence);
		return (para.getData());
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, 16);
					write("OK\r\n");
				} else {
					writeError(this, 0, "del period failed");
					device.dataChanged(this, 9999);
				}
			} catch (Exception ex) {
				// On an exception, only the error is written; 9999 is not reported on this path.
				writeError(this, 0, "del period failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "del period failed");
			device.dataChanged(this, 9999);
		}
		stopIt();
	}

}
