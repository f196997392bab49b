/*
 * Sends a long frame with an empty payload, C 0x73 and CI 0x51 to the device address. A first
 * reply byte equal to WRITE_OK counts as success, clearing hasError and signalling code 13. An
 * empty or different reply is reported and stops the writer.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;

public class StartBootWriter extends MBusBasicWriter {

	boolean hasError = true;

	public StartBootWriter(MBusSocomecDevice device) {
		super(device, "StartBootWriter" + device.getName());
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 0) {
			try {
				if (BitTool.uInt(data[0]) == WRITE_OK) {
					hasError = false;
					received = true;
					write("");
					device.dataChanged(this, 13);
				} else {
					writeError(this, 0, "");
					stopIt();
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}
	}

	public byte[] getSequence() {
		byte[] request = null;
		// An empty payload gives L = 3 and a 9-byte frame. For address 0xfe, the frame is 68 03 03
		// 68 73 FE 51 C2 16.
		char[] sequence = { };
		request = getLongRequest(0x73, device.getDeviceAddress(), 0x51, sequence);
		return request;
	}

	public static void main(String[] args) {
		Debug.init();
		try {
			MBusSocomecDevice device = (MBusSocomecDevice) BasicDevice.find("Socomec MBus");
			device.setDeviceAddress(0xfe);
			StartBootWriter writer = new StartBootWriter(device);
			writer.getSequence();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public boolean isHasError() {
		return hasError;
	}

}
