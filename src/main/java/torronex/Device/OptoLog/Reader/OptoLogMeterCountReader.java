package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

/**
 * Requests the eight meter counters with command 0x12. They are decoded from the reply, stored
 * with setMeterCount and announced with CHANGE_METERCOUNT. A short reply, a failed checksum or a
 * parse exception stops the reader.
 */
public class OptoLogMeterCountReader extends OptoLogBasicReader {

	public OptoLogMeterCountReader(OptoLogDevice device) {
		super(device, "OptoLogMeterCountReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,0x12};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					// Any exception thrown while decoding the counters lands in the catch below
					// and stops the reader.
					device.setMeterCount(readMeterCount(para));
					received = true;
					write("OK\r\n");
					device.dataChanged(this, OptoLogDevice.CHANGE_METERCOUNT);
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
	 * Reads eight 4-byte values via getIntHiLo at offsets 7, 11, 15, through 35, one per counter.
	 */
	public int[] readMeterCount(OptoLogPara para){
		int meterCount[] = new int[8];
		for (int i=0; i<8; i++)
			meterCount[i] = para.getIntHiLo(7+i*4);

		return meterCount;
	}	
}
