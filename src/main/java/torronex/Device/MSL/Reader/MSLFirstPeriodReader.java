/*
 * Requests the first-period block with command byte 0x03. Once the reply passes the checksum and
 * error checks, it is handed to device.initFirstPeriod and received is set. A short reply, failed
 * checksum, device error or parse exception each log an error and call stopIt.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLFirstPeriodReader extends MSLBasicReader {

	public MSLFirstPeriodReader(MSLDevice device) {
		super(device,"MSLFirstPeriodReader_"+device.getName());
	}


	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[]{'S',deviceAddress,0x03};
		MSLRequest para = new MSLRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		// Replies of 5 bytes or fewer are logged with the same "CheckSum failed" text as a bad
		// checksum.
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
					device.initFirstPeriod(para);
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
