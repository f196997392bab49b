/*
 * Sends the device's Modbus delay as the last of three payload bytes, after 0x01 and 0x7f, in a
 * long frame with C 0x73 and CI 0x51. A first reply byte equal to WRITE_OK counts as success,
 * clearing hasError and signalling code 13. An empty or different reply is reported and stops the
 * writer.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BitTool;
import torronex.Device.MBusSocmec.MBusSocomecDevice;

public class ModbusDelayWriter extends MBusBasicWriter {

	boolean hasError = true;

	public ModbusDelayWriter(MBusSocomecDevice device) {
		super(device, "ModbusDelayWriter" + device.getName());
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
		// The delay is cast to char unchanged. Example: delay 241 and address 0xfe give 68 06 06
		// 68 73 FE 51 01 7F F1 33 16.
		char delay = (char) device.getModbusDelay();
		char[] sequence = {0x01, 0x7f, delay};
		request = getLongRequest(0x73, device.getDeviceAddress(), 0x51, sequence);
		return request;
	}

	public static void main(String[] args) {
		Debug.init();
		try {
			MBusSocomecDevice device = (MBusSocomecDevice) BasicDevice.find("Socomec MBus");
			device.setDeviceAddress(0xfe);
			device.setModbusDelay(241);
			ModbusDelayWriter writer = new ModbusDelayWriter(device);
			BitTool.show(writer.getSequence());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public boolean isHasError() {
		return hasError;
	}

}
