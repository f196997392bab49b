/*
 * Requests the synchron status from this device's address. On a checksum-valid reply it stores the
 * eight decoded flags on the device and announces a synchron change; any short, invalid or
 * unparsable reply writes an error and calls stopIt. Unlike the relais reader, it leaves the
 * port's timeout listener untouched.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogSynchronReader extends OptoLogBasicReader{
	
	
	public OptoLogSynchronReader(OptoLogDevice device) {
		super(device,"OptoLogSynchronReader_"+device.getName());
	}

	
	public byte[] getSequence() {
		// start byte, sensor address, command 20 (synchron status)
		char[] readSequence = new char[]{ 'S', deviceAddress, '\u0014' };
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 5) {
			try {
				OptoLogPara para = new OptoLogPara(device, data);
				if (para.checkCRC_FW()) {
					device.setSynchronFlags( readFlags(para) );
					received = true;
					write("OK\r\n");
					device.dataChanged(this, OptoLogDevice.CHANGE_FLAG_SYNCHRON);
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
		// synchron status byte at offset 7, one bit per flag
		boolean[] flags = new boolean[8];
		byte b = para.getByte(7);
		for (int i=0;i<8;i++) {
			// The byte is widened to a signed int before masking, yet the test still works for bit
			// 7: (byte)0x80 is -128, and -128 & 128 is 128, so flags[7] becomes true.
			if ((b&(1<<i))>0) {
				flags[i]=true;
			} else {
				flags[i]=false;
			}
		}
		return flags;
	}
	
}
