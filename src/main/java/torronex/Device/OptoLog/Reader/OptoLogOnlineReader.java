/*
 * Requests the current online values with command 40. A full reply that passes checkCRC_FW becomes
 * an OnlineValue stored on the device. A shorter valid reply is accepted as "wait for first sync",
 * and anything else stops the reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OnlineValue;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogOnlineReader  extends OptoLogBasicReader {

	public OptoLogOnlineReader(OptoLogDevice device) {
		super(device, "OptoLogOnlineReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,40};

		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					// Replies of 31 bytes or more take the 34 bytes from offset 7, needing 41
					// bytes. Those of 31 to 40 bytes make arraycopy throw and end in "init
					// failed".
					if (data.length > 30) {
						byte d[] = new byte[34];	
						System.arraycopy(data, 7, d, 0, d.length);
						OnlineValue onlineValue = new OnlineValue(device, d);
						device.setOnlineValue(onlineValue);
						received = true;
						write("OK\r\n");
					}
					else {
						// Setting received here keeps startReading from reporting code 9999 while
						// there are no values yet.
						received = true;
						write("Wait for first sync...\r\n");
					}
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
