/*
 * Builds the relais-status request for this device's address and handles the reply. A
 * checksum-valid reply is decoded into eight relais flags, stored on the device and announced as a
 * relais change. A bad checksum, a parse exception or a reply of five bytes or fewer writes an
 * error and calls stopIt.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogRelaisReader extends OptoLogBasicReader{
	
	public OptoLogRelaisReader(OptoLogDevice device) {
		super(device,"OptoLogRelaisReader_"+device.getName());
	}

	
	public byte[] getSequence() {
		// start byte, sensor address, command 17 (relais status)
		char[] readSequence = new char[]{ 'S', deviceAddress, '\u0011' };
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 5) {
			try {
				OptoLogPara para = new OptoLogPara(device, data);
				if (para.checkCRC_FW()) {
					device.setRelaisFlags( readFlags(para) );
					received = true;
					// The port's timeout listener is cleared only after a valid answer; the error
					// paths leave it set.
					device.getPort().setTimeOutListener(null);
					write("OK\r\n");
					device.dataChanged(this, OptoLogDevice.CHANGE_FLAG_RELAIS);
				}  else {
					writeError(this,0,"CheckSum failed");
					stopIt();
				} 				
			} catch (Exception ex) {
				writeError(this,0,"init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			writeError(this,0,"CheckSum failed");
			stopIt();
		}

	}



	public boolean[] readFlags(OptoLogPara para) {
		// relais status byte at offset 7, one bit per relais
		boolean[] flags = new boolean[8];
		byte b = para.getByte(7);
		for (int i=0;i<8;i++) {
			// Bit i of the status byte sets flags[i]; for 0x05 only flags[0] and flags[2] are
			// true.
			if ((b&(1<<i))>0) {
				flags[i]=true;
			} else {
				flags[i]=false;
			}
		}
		return flags;
	}
	
}
