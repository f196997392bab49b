/*
 * Reads the input flags with command 0x15 and stores two eight-entry boolean arrays on the device:
 * the state flags from reply byte 8 and the input flags from byte 7. Both bytes are decoded bit by
 * bit, with entry i holding bit i. The array order is the bit order, least significant bit first.
 * Both arrays are set before CHANGE_FLAG_INPUT is signalled.
 */
package torronex.Device.MSL2.Reader;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;


public class MSL2InputReader extends MSL2BasicReader {

	

	public MSL2InputReader(MSL2Device device) {
		super(device, "MSLInputReader_" + device.getName());
	}

	public byte[] getSequence() {
		char[] readSequence = new char[] { 'S', deviceAddress,
				(char) 0x15 };
		MSL2Request para = new MSL2Request(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data) {

		device.getPort().setTimeOutListener(null);

		if (data != null && data.length > 5) {
			try {
				MSL2Para para = new MSL2Para(data, device);
				if (para.checkCRC_FW()) {

					device.setInputStateFlags(readStateFlags(para));
					device.setInputFlags(readFlags(para));

					
					received = true;

					device.dataChanged(this, MSL2Device.CHANGE_FLAG_INPUT);
				} else {
					writeError(this, 0, "CheckSum failed");
					stopIt();
				}
			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		}
		else {
			writeError(this, 0, "CheckSum failed");
			stopIt();

		}

	}

	/**
	 * bits is a signed byte and is sign-extended before the AND, but the shifted mask keeps only
	 * bit i, so bit 7 still reads as true: 0x80 & 128 gives 128. For example, 0x05 sets entries 0
	 * and 2.
	 */
	public boolean[] readStateFlags(MSL2Para para){

		boolean[] flags = new boolean[8];
		byte bits = para.getByte(8);
		byte mask = 1;
		for (int i = 0; i < 8; i++) {
			if ((bits & (mask << i)) > 0) {
				flags[i]=true;
			} else {
				flags[i]=false;
			}

			
		}
		return flags;
	}

	/**
	 * Decodes byte 7 the same way: 0x81, for example, gives entries 0 and 7 true and the rest
	 * false.
	 */
	public boolean[] readFlags(MSL2Para para) {

		boolean[] flags = new boolean[8];
		byte bits = para.getByte(7);
		byte mask = 1;
		for (int i = 0; i < 8; i++) {
			if ((bits & (mask << i)) > 0) {
				flags[i]=true;
			} else {
				flags[i]=false;
			}
		}
		return flags;
	}

}
