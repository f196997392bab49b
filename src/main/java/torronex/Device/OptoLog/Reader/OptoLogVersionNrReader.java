package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogVersionNrReader extends OptoLogBasicReader {

	public OptoLogVersionNrReader(OptoLogDevice device) {
		super(device,"OptoLogVersionNrReader_"+device.getName());
	}

	
	
	public byte[] getSequence() {
		// start byte, sensor address, command 6 (version number)
		char[] readSequence = new char[]{ 'S', deviceAddress, '\u0006' };
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 5) {
			try {
				OptoLogPara para = new OptoLogPara(device, data);
				if (para.checkCRC_FW()) {
					int versionNr = para.getShort(7);
					device.setVersionNr(versionNr);
					received = true;
					write("OK\r\n");
					device.dataChanged(this, OptoLogDevice.CHANGE_VERSIONNR);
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
	
}
