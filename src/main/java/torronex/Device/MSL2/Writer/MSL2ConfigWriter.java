/*
 * Sends the device's whole MSL2Config in a single request and reports CHANGE_MSL2CONFIG if it is
 * acknowledged. run replaces the base retry loop with one attempt and relies on deviceReceive
 * setting received while send runs. In every case it clears the port's timeout listener and
 * reports 9999 when no acknowledgement arrived.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Config;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2ConfigWriter extends MSL2BasicWriter {

	MSL2Config msl2Config = null;
	int position = 0;

	public MSL2ConfigWriter(MSL2Device device) {
		super(device, "MSL2ConfigWriter_" + device.getName());
		msl2Config = device.getMSL2Config();

	}
    
	@Override
	public void run() {
		try {

			
				// Reset first so a flag left from an earlier run cannot count as success.
				received = false;
				write("Send sequence. Wait...(max "
						+ (this.getEndFinder().getMaxTimeOut() / 1000)
						+ "sec)\r\n");
				device.send(getSequence(), this.getEndFinder());

				if (received) {
					device.dataChanged(this, MSL2Device.CHANGE_MSL2CONFIG);
					write("OK\r\n");
				}

			

		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			device.getPort().setTimeOutListener(null);

			if (!received) {
				device.dataChanged(this, 9999);
			}
		}
	}

	public byte[] getSequence() {

		// Index 1 is never assigned, so it keeps Java's default char value of zero rather than
		// deviceAddress.
		char[] writeSequence = new char[3];
		writeSequence[0] = 'S';
		writeSequence[2] = 'Q';
		byte[] b = msl2Config.getData();
		
		
		MSL2Request para = new MSL2Request(writeSequence, b.length);
		// The config bytes are placed from request index 7, and the request was sized with
		// b.length to hold them.
		para.setBytes(7, b);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {

		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					write("" + position + ". OK\r\n");
				} else {
					writeError(this, 0, "save config failed");
				}
			} catch (Exception ex) {
				writeError(this, 0, "save config failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "save config failed");
		}

	}

}
