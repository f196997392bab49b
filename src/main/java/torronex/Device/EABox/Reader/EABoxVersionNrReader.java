/*
 * Asks the box for its software version with command 6. From a CRC-checked reply it stores the
 * short at offset 7 as the device's version number and announces CHANGE_VERSIONNR. A null, short,
 * unparseable or CRC-failing reply writes an error and calls stopIt.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxVersionNrReader extends EABoxBasicReader {

	public EABoxVersionNrReader(EABoxDevice device) {
		super(device, "EABoxVersionNrReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = this.deviceAddress; // master address EABox
		readSequence[2] = 6; // request EABox Softwareversion read

		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		// Here a short non-null reply is also logged as a checksum failure before stopping.
		if (data != null && data.length > 5) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					int versionNr = para.getShort(7);
					this.device.setVersionNr(versionNr);
					this.received = true;
					write("OK\r\n");
					device.dataChanged(this, EABoxDevice.CHANGE_VERSIONNR);
				} else {
					writeError(this, 0, "CheckSum failed");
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

}
