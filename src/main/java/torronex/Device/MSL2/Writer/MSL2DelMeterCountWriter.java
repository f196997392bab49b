/*
 * Sends command 22 to clear the device's meter count and reports CHANGE_DEL_METERCOUNT once the
 * device acknowledges it. The writer stops after any reply, whether it succeeds or fails.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2DelMeterCountWriter extends MSL2BasicWriter {
	

	public MSL2DelMeterCountWriter(MSL2Device device) {
		super(device, "MSLDelMeterCountWriter_"+device.getName());
		
	}
	/**
	 * Lets the command target an address other than the device's own, replacing the one the base
	 * constructor took from the device.
	 */
	public MSL2DelMeterCountWriter(MSL2Device device, char deviceAddress) {
		super(device, "MSLDelMeterCountWriter_"+device.getName());
		this.deviceAddress = deviceAddress;
	}

	public byte[] getSequence(){
		
		char[] writeSequence ={'S',deviceAddress,22};
		MSL2Request para = new MSL2Request(writeSequence);
		return para.getData();	
	}
	
	
	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, MSL2Device.CHANGE_DEL_METERCOUNT);
					write("OK\r\n");
				} else {
					writeError(this, 0, "del metercount failed" );
				}
			} catch (Exception ex) {
				writeError(this, 0, "del metercount failed" );
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "del metercount failed" );
		}
		stopIt();
	}

}
