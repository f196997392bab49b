/*
 * Requests the first-period record with command byte 3. A reply that passes checkCRC_FW is handed
 * to initFirstPeriod and marked received; any other outcome stops the reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;
import torronex.Tools.TimeOutListener;

public class OptoLogFirstPeriodReader extends OptoLogBasicReader implements
		TimeOutListener {

	public OptoLogFirstPeriodReader(OptoLogDevice device) {
		super(device, "OptoLogFirstPeriodReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,3};

		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		// A non-null reply of five bytes or fewer stops the reader without a message; a null reply
		// also logs a checksum failure.
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					device.initFirstPeriod(para);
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
