/*
 * Reads the device's identifier and serial number with request byte 0x21, stores both on the
 * device and notifies listeners with CHANGE_IDENTIFIER. Replies are checked for length, checksum
 * and device error before parsing, and any failure logs an error and calls stopIt.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLIdentifierReader extends MSLBasicReader {

	public MSLIdentifierReader(MSLDevice device) {
		super(device,"MSLIdentifierReader_"+device.getName());
	}


	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[]{'S',deviceAddress, 0x21	};
		MSLRequest para = new MSLRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if(data != null  && data.length > 5) {
			try {
				MSLPara para = new MSLPara(data,device);
				if(!para.checkCRC_FW()) {
					writeError(this, 0, "CheckSum failed");
					stopIt();
				} else if(para.isError()){
					writeError(this, 0, para.getErrorText());
					stopIt();
				} else {
					// The identifier is 31 characters from absolute offset 7, ending at 37; the
					// serial number is 8 characters from offset 39. Both have surrounding
					// whitespace trimmed.
					String id = para.getStringAbs(7,31).trim();
					String nr = para.getStringAbs(39,8).trim();
					device.setIdentifier(id);
					device.setSerialNr(nr);
					// Listeners are notified only after both values are stored, so they see a
					// matching pair.
					device.dataChanged(this, MSLDevice.CHANGE_IDENTIFIER);
					received = true;
					device.getPort().setTimeOutListener(null);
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
