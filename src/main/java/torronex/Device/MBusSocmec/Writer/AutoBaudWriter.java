/*
 * Builds one long M-Bus frame whose single payload byte depends on the device's auto-baud flag,
 * sends it, and judges the device's one-byte reply. MBusBasicWriter.startWriting sends
 * getSequence(). deviceReceive then either marks success, clearing hasError and signalling code
 * 13, or reports an error and stops. hasError starts true and stays true unless an accepted reply
 * arrives.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;

import java.io.File;

public class AutoBaudWriter extends MBusBasicWriter {

	boolean hasError = true;

	public AutoBaudWriter(MBusSocomecDevice device) {
		super(device, "AutoBaudWriter" + device.getName());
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
		// The payload is 0xfe unless isAutoBaud() is set, in which case it is 0x01. With address
		// 0xfe and auto-baud off, the frame is 68 04 04 68 73 FE 51 FE C0 16.
		char baud = 0xfe;
		if (device.isAutoBaud()) {
			baud = 0x01;
		}
		char[] sequence = { baud };
		request = getLongRequest(0x73, device.getDeviceAddress(), 0x51, sequence);
		return request;
	}

	public static void main(String[] args) {
		Debug.init();
		try {
			MBusSocomecDevice device = (MBusSocomecDevice) BasicDevice.find("Socomec MBus");
			device.setDeviceAddress(0xfe);
			AutoBaudWriter writer;
			writer = new AutoBaudWriter(device);
			BitTool.show(writer.getSequence());
			File file = new File("N:\\Ricoh SPC420 Treiber\\r59818de 64bit win7");
			Debug.p("" + file.exists());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public boolean isHasError() {
		return hasError;
	}

}
