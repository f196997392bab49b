/*
 * Sends command 7 to delete the device's stored period and reports CHANGE_DEL_PERIOD on
 * acknowledgement. A refused or empty reply is reported as 9999 directly in the reply handler,
 * before the writer stops.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2DelPeriodWriter extends MSL2BasicWriter {
	

	public MSL2DelPeriodWriter(MSL2Device device) {
		super(device, "MSLDelPeriodWriter_"+device.getName());
		
	}

	public byte[] getSequence(){
		
		char[] writeSequence ={'S',deviceAddress,7};
		MSL2Request para = new MSL2Request(writeSequence);
		return para.getData();	
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, MSL2Device.CHANGE_DEL_PERIOD);
					write("OK\r\n");
				} else {
					writeError(this, 0, "del period failed" );
					device.dataChanged(this, 9999);
				}
			} catch (Exception ex) {
				writeError(this, 0, "del period failed" );
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "del period failed");
			device.dataChanged(this, 9999);
		}
		stopIt();
	}

}
