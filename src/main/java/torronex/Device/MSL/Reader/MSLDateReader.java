/*
 * Asks an MSL device for its date with the request 'S', address, 1, and passes a checked reply to
 * device.initTime. Sending and retrying come from MSLBasicReader.startReading.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

/**
 * <P>Beschreibung: Einlesen Datum</P>
 */
public class MSLDateReader extends MSLBasicReader {

	public MSLDateReader(MSLDevice device) {
		super(device, "MSLDateReader" + "_" + device.getName());
		
	}

	

	public byte[] getSequence() {
		char[] readSequence = { 'S', deviceAddress, 1};

		MSLRequest para = new MSLRequest(readSequence);

		return para.getData();
	}

	/**
	 * Every failure path calls stopIt, and received is set only after initTime succeeds, so the
	 * base loop retries or reports 9999 otherwise.
	 */
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if (data != null && data.length > 5) {
			try {
				MSLPara para = new MSLPara(data, device);
				if (!(para.checkCRC_FW())) {
					writeError(this, 0,
							"CheckSum failed");
					stopIt();
				} else {
					if (para.isError()) {
						writeError(this, 0, para.getErrorText());
						stopIt();
						return;
					}
					device.initTime( para);
					received = true;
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
