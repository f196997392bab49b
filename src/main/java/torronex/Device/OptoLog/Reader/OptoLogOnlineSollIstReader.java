/*
 * Sends command 18, which is the same byte as 0x12, and stores eight counters with setMeterCount.
 * Unlike the 0x12 reader, it sends no dataChanged notification after storing them.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogOnlineSollIstReader extends OptoLogBasicReader {

	public OptoLogOnlineSollIstReader(OptoLogDevice device) {
		super(device, "OptoLogOnlineSollIstReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,18};

		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					// A decode exception falls through to the catch and stops the reader.
					device.setMeterCount(readMeterCount(para));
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

	/**
	 * Eight 4-byte values are read with getIntHiLo, starting at offset 7 and stepping by 4, ending
	 * at offset 35.
	 */
	public int[] readMeterCount(OptoLogPara para){
		int metererCount[] = new int[8];
		for (int i=0; i<8; i++)
			metererCount[i] = para.getIntHiLo(7+i*4);

		return metererCount;
	}
}
