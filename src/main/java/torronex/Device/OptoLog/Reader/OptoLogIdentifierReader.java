/*
 * Sends command '!' and, from a reply that passes checkCRC_FW, sets the device's identifier and
 * serial number before announcing CHANGE_IDENTIFIER. Any other reply stops the reader.
 */
package torronex.Device.OptoLog.Reader;

import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.OptoLogPara;
import torronex.Device.OptoLog.OptoLogRequest;

public class OptoLogIdentifierReader extends OptoLogBasicReader {

	public OptoLogIdentifierReader(OptoLogDevice device) {
		super(device, "OptoLogIdentifierReader_"+device.getName());
	}

	@Override
	public byte[] getSequence() {
		char readSequence[]={'S',deviceAddress,'!'};
		OptoLogRequest para = new OptoLogRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		if ((data != null) && (data.length>5)){
			try {
				OptoLogPara para = new OptoLogPara(device,data);
				if (para.checkCRC_FW()){
					// The identifier comes from getStringAbs(7,31) and the serial number from
					// getStringAbs(39,8); an exception in either is caught below and stops the
					// reader.
					String id = para.getStringAbs(7,31);
					String nr = para.getStringAbs(39,8);
					device.setIdentifier(id);
					device.setSerialNr(nr);
					device.dataChanged(this, OptoLogDevice.CHANGE_IDENTIFIER);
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
}
