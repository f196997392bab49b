/*
 * Asks the device for its time with command byte 1 after 'S' and the address. A reply that passes
 * checkCRC_FW goes to initTime and is marked received; any other outcome stops the reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogDateReader extends OptoLogBasicReader {

	public OptoLogDateReader(OptoLogDevice device) {
		super(device, "OptoLogReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,1};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		// A non-null reply of five bytes or fewer stops the reader silently; only a null reply
		// logs the checksum message.
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					device.initTime(para);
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
			if (data!=null){
				stopIt();
			} else {
				writeError(this,0,"CheckSum failed");
				stopIt();
			}
		}
	}
}
