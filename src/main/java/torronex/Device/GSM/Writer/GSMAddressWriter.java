/*
 * Sends a set-address request to the device. The first reply byte decides the result. If it equals
 * WRITE_OK, the new address is stored on the device and change code 23 is reported. A different
 * byte, an exception or an empty reply writes an error instead, and stopIt ends the writer in
 * every case.
 */
package torronex.Device.GSM.Writer;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSM.GSMRequest;

public class GSMAddressWriter extends GSMBasicWriter {

	char newAddress = 0;

	public GSMAddressWriter(GSMDevice d, char newAddress) {
		super(d, "GSMAddressWriter_" + d.getName());
		this.newAddress = newAddress;
	}

	@Override
	public byte[] getSequence() {
		// The request is addressed with the address captured at construction, and the new address
		// follows the '#' char.
		char[] writeSequence = { 'S', deviceAddress, '#', newAddress };
		GSMRequest para = new GSMRequest(writeSequence);
		return (para.getData());
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					// The device's stored address changes only after the acknowledgement, so a
					// failed write leaves it as it was.
					device.setDeviceAddress(newAddress);
					write("OK\r\n");
					device.dataChanged(this, 23);
				} else
					writeError(this, 0, "set address failed");
			} catch (Exception ex) {
				writeError(this, 0, "set address failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else
			writeError(this, 0, "set address failed");
		stopIt();
	}
}
