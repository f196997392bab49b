/*
 * Requests the box's main parameters with command 11. From a reply that passes the CRC check, only
 * the byte at offset 7 is used, and it becomes the device's save-relay state. Change code 30 is
 * then sent and the read is marked received. A failure calls stopIt, with an error message in
 * every case except a non-null reply of five bytes or fewer.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxParaReader extends EABoxBasicReader {

	public EABoxParaReader(EABoxDevice device) {
		super(device, "EABoxParaReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = this.deviceAddress; // master address EABox
		readSequence[2] = 11; // request EABox Mainparameters read
		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 5) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					// getByte returns a Java byte, so raw values 128 to 255 are negative and give
					// false; only 1 to 127 count as set.
					boolean p = para.getByte(7) > 0;
					device.setSaveRelaisState(p);
					device.dataChanged(this,
							30);
					this.received = true;
					write("OK\r\n");
				} else {
					writeError(this, 0, "CheckSum failed");
					stopIt();
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else if (data != null) {
			stopIt();
		} else {
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}
	}
}
