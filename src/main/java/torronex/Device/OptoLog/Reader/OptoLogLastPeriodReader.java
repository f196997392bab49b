/*
 * Requests the last-period record with command byte 4. A reply that passes checkCRC_FW goes to
 * initLastPeriod and is marked received; any other outcome stops the reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;
import torronex.Tools.TimeOutListener;

public class OptoLogLastPeriodReader extends OptoLogBasicReader implements TimeOutListener {

	public OptoLogLastPeriodReader(OptoLogDevice device) {
		super(device, "OptoLogLastPeriodReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,4};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		// A non-null reply of five bytes or fewer only stops the reader; a null one also logs a
		// checksum failure.
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					device.initLastPeriod(para);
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
