/*
 * Reads eight relay flags with command 17. A CRC-checked reply's byte at offset 7 is split into
 * bits and stored on the device. The port's time-out listener is then cleared, OK is written and
 * CHANGE_FLAG_RELAIS is announced. Every failure writes a checksum or init error and calls stopIt,
 * including a reply of five bytes or fewer.
 */
package torronex.Device.EABox.Reader;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxRelaisReader extends EABoxBasicReader {

	public EABoxRelaisReader(EABoxDevice device) {
		super(device, "EABoxRelaisReader_" + device.getName());
	}

	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = this.deviceAddress; // master address EABox
		readSequence[2] = 17; // request EABox Relais read

		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 5) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					device.setRelaisFlags(readFlags(para));
					this.received = true;
					device.getPort().setTimeOutListener(null);
					write("OK\r\n");
					device.dataChanged(this, EABoxDevice.CHANGE_FLAG_RELAIS);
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

	/**
	 * Bit i becomes flags[i], least significant first: 0x05 sets flags 0 and 2. Bit 7 works
	 * despite the signed byte, because the sign-extended value ANDed with 128 is still 128.
	 */
	public boolean[] readFlags(EABoxPara para) {
		boolean[] flags = new boolean[8];
		byte b = para.getByte(7);

		for (int i = 0; i < 8; i++) {
			if ((b & (1 << i)) > 0) {
				flags[i] = true;
			} else
				flags[i] = false;
		}
		return flags;
	}

}
