/*
 * Reads the box's eight meter counters. getSequence builds a three-character request with command
 * 18 for this reader's device address. deviceReceive checks the reply's CRC, decodes the counters,
 * stores them on the device and announces CHANGE_METERCOUNT. Every failure ends in stopIt: a bad
 * checksum, a parse exception, or a null or short reply.
 */
package torronex.Device.EABox.Reader;

import torronex.Debug;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxMeterCountReader extends EABoxBasicReader {

	public EABoxMeterCountReader(EABoxDevice device) {
		super(device, "EABoxMeterCountReader_" + device.getName());
		Debug.println("EABoxMeterCountReader" + device);
	}

	@Override
	public byte[] getSequence() {
		Debug.println("EABoxMeterCountReadergetSequence" + device.getName());
		char[] readSequence = new char[3];
		readSequence[0] = 'S'; // Start byte
		readSequence[1] = this.deviceAddress; // master address EABox
		readSequence[2] = 18; // request EABox Meter Count read

		EABoxRequest para = new EABoxRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		Debug.println("deviceReceive" + data);
		// A non-null reply of five bytes or fewer only calls stopIt and writes no message. A null
		// reply is reported as a checksum failure.
		if (data != null && data.length > 5) {
			try {
				EABoxPara para = new EABoxPara(data);
				if (para.checkCRC_FW()) {
					device.setMeterCount(readMeterCount(para));
					this.received = true;
					write("OK\r\n");
					device.dataChanged(this, EABoxDevice.CHANGE_METERCOUNT);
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

	/**
	 * Counters sit at 4-byte strides from offset 7: counter 0 at 7, counter 1 at 11, and counter 7
	 * at 7 + 7 * 4 = 35.
	 */
	public int[] readMeterCount(EABoxPara para) {
		int[] metererCount = new int[8];
		for (int i = 0; i < 8; i++) {
			metererCount[i] = para.getIntHiLo(7 + i * 4);
		}
		return metererCount;
	}

}
