/*
 * Sends command ',' and builds a LoadName from the reply. The name is stored on the device and the
 * read is marked received; any other outcome stops the reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.LoadName;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogLoadNameReader extends OptoLogBasicReader {

	public OptoLogLoadNameReader(OptoLogDevice device) {
		super(device, "OptoLogLoadNameReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,','};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					byte d[] = new byte[128];
					// The 128 bytes from offset 7 are copied, so the reply needs at least 135
					// bytes. Shorter replies make arraycopy throw, which is caught below as "init
					// failed".
					System.arraycopy(data,7,d,0,d.length);
					LoadName loadName = new LoadName(device,d);
					device.setLoadName(loadName);
					received = true;
					write("OK\r\n");

				} else {
					writeError(this,0,"CheckSum failed");
					stopIt();
				}
			} catch (Exception ex){
				writeError(this,0,"init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			// Short non-null replies stop quietly; only null logs an error.
			if (data!=null){
				stopIt();
			} else {
				writeError(this,0,"CheckSum failed");
				stopIt();
			}
		}
	}
}
