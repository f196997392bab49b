/*
 * Requests the system parameters from this device's address. On a checksum-valid reply it builds a
 * SysPara from 50 data bytes, stores it on the device and announces a system-parameter change.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;
import torronex.Device.OptoLog.SysPara;

public class OptoLogSysParaReader extends OptoLogBasicReader {

	/**
	 * This flag is static and shared by all instances, and it is true only during this reader's
	 * dataChanged notification.
	 */
	public static boolean sysParaReaderActive = false;
	
	public OptoLogSysParaReader(OptoLogDevice device) {
		super(device,"OptoLogSysParaReader_"+device.getName());
	}

	
	
	public byte[] getSequence() {
		// start byte, sensor address, command 36 (system parameters)
		char[] readSequence = new char[]{ 'S', deviceAddress, '$' };
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 5) {
			try {
				OptoLogPara para = new OptoLogPara(device, data);
				if (para.checkCRC_FW()) {
					byte[] d = new byte[50];
					// The reply must hold at least 57 bytes; a shorter one makes arraycopy throw,
					// which the catch reports as init failed.
					System.arraycopy(data,7,d,0,50);
					SysPara sysPara = new SysPara(device, d);
					device.setSysPara( sysPara );
					
					received = true;
					write("OK\r\n");
					sysParaReaderActive = true;
					device.dataChanged(this, OptoLogDevice.CHANGE_SYSPARA);
					sysParaReaderActive = false;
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
			// A non-null reply of five bytes or fewer stops the reader without writing an error.
			if (data!=null) {
				stopIt();
			} else {
				writeError(this,0,"CheckSum failed");
				stopIt();
			}
		}

	}
	
}
