/*
 * Sends the frame from getData unchanged and, on a reply, detaches the port timeout listener and
 * writes OK.
 */
package torronex.Device.ZEM.Writer;

import torronex.Device.ZEM.ZEMDevice;
import torronex.Tools.TimeOutListener;

public class ZEMDateWriter extends ZEMBasicWriter implements TimeOutListener {

	public ZEMDateWriter(ZEMDevice device) {
		super(device, "ZEMReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		return getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		// Cleared first so that no further timeout callback arrives through this listener after
		// the reply.
		device.getPort().setTimeOutListener(null);

		try {
			write("OK");
		} catch (Exception ex) {
			writeError(this, 0, "init failed");
			ex.printStackTrace();

			stopIt();
		}
	}
}
