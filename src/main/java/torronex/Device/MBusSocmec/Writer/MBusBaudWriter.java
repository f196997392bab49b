/*
 * Sends one long frame carrying a code for the chosen baud rate (300, 2400 or 9600) and checks the
 * device's one-byte reply. On acceptance it clears hasError and signals code 13, and any other
 * reply is reported and stops the writer. The change flag is only stored and exposed through
 * isChange and setChange; getSequence does not read it.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;

public class MBusBaudWriter extends MBusBasicWriter {

	char baudChar = 0;
	int baud = 2400;
	boolean hasError = true;
	boolean change = false;

	public MBusBaudWriter(MBusSocomecDevice device, boolean change, int baud) {
		super(device, "MBusBaudWriter" + device.getName());
		this.change = change;
		this.baud = baud;
		// Any other rate leaves baudChar at 0, and that 0 is sent as the last payload byte.
		if (baud == 9600) {
			baudChar = 189;
		} else if (baud == 2400) {
			baudChar = 187;
		} else if (baud == 300) {
			baudChar = 184;
		}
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
		// 0x73 stands first here as well because getLongRequest(char[]) writes 0x73 at index 4
		// anyway. For 9600 and address 0xfe, the frame is 68 03 03 68 73 FE BD 2E 16.
		char[] sequence = {0x73, (char) device.getDeviceAddress(), baudChar};
		request = getLongRequest(sequence);
		return request;
	}

	public static void main(String[] args) {
		Debug.init();
		try {
			MBusSocomecDevice device = (MBusSocomecDevice) BasicDevice.find("Socomec MBus");
			device.setDeviceAddress(0xfe);
			MBusBaudWriter writer = new MBusBaudWriter(device, false, 9600);
			writer.getSequence();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public int getBaud() {
		return baud;
	}

	public boolean isHasError() {
		return hasError;
	}

	public boolean isChange() {
		return change;
	}

	public void setChange(boolean change) {
		this.change = change;
	}

}
