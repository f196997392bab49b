/*
 * Sends two 0xFF bytes to the device without an end finder argument. It counts any reply, even an
 * empty one, as done and signals code 13. Unlike the M-Bus writers, it checks no reply byte, and a
 * timeout only logs an error with no retry.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicWriter;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.EndFinder;

public class StartWriter extends BasicWriter {

	protected MBusSocomecDevice device = null;

	public StartWriter(MBusSocomecDevice device) {
		super(device, "SocomecFirmware");
		this.device = device;
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		device.dataChanged(this, 13);
	}

	@Override
	public void startWriting() {
		try {
			// The maximum timeout of the fresh PauseEndFinder feeds only this message; send below
			// is called without an end finder.
			write("Send sequence. Wait...(max " + getEndFinder().getMaxTimeOut() / 1000 + "sec)\r\n");
			device.send(getSequence());
		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			if (!received) {
				device.dataChanged(this, 9999);
			}
		}
	}

	public void onPortTimeOut() {
		writeError(this, 0, "timeout");
	}

	public byte[] getSequence() {
		byte[] data = new byte[2];
		data[0] = BitTool.convertToByte(0xff);
		data[1] = BitTool.convertToByte(0xff);
		return data;
	}

	@Override
	public EndFinder getEndFinder() {
		return new PauseEndFinder(this);
	}

	public static void main(String[] args) {
		Debug.init();
		try {
			MBusSocomecDevice device = (MBusSocomecDevice) BasicDevice.find("Socomec MBus");
			device.setDeviceAddress(0xfe);
			StartWriter pauseWriter = new StartWriter(device);
			BitTool.show(pauseWriter.getSequence());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
