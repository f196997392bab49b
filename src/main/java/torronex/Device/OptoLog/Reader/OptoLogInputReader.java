/*
 * Reads the device's eight input flags with command 21. The flags are decoded from one reply byte
 * and stored on the device, followed by a CHANGE_FLAG_INPUT notification. Any other outcome stops
 * the reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogInputReader extends OptoLogBasicReader {
	
	public OptoLogInputReader(OptoLogDevice device) {
		super(device, "OptoLogInputReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,21};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}


	@Override
	public void deviceReceive(byte[] data) {
		// Any reply, good or bad, detaches this reader from the port's timeout callback, so a
		// later timeout cannot rerun it.
		device.getPort().setTimeOutListener(null);
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					device.setInputFlags(readFlags(para));
					received = true;
					write("OK\r\n");
					device.dataChanged(this, OptoLogDevice.CHANGE_FLAG_INPUT);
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
	
	/**
	 * Bit i of byte 7 becomes flags[i]. For example 0x05 sets flags 0 and 2; bit 7 still reads
	 * true because the sign-extended mask result is 0x80.
	 */
	public boolean[] readFlags(OptoLogPara para){
		boolean flags[] = new boolean[8];
		byte b = para.getByte(7);
		for (int i=0; i<8; i++)
			if ((b & (1<<i))>0) flags[i] = true; else flags[i] = false;

		return flags;
	}

}
