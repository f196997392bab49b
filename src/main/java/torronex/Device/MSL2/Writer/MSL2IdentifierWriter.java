/*
 * Writes the device's identifier text with command 32. The request reserves 32 payload bytes and
 * places the string from index 7. An acknowledgement reports CHANGE_IDENTIFIER, and the writer
 * stops after any reply.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2IdentifierWriter extends MSL2BasicWriter {
	

	public MSL2IdentifierWriter(MSL2Device device) {
		super(device, "MSLIdentifierWriter_"+device.getName());
		
	}

	public byte[] getSequence(){
		
		char[] writeSequence ={'S',deviceAddress,32};
		MSL2Request para = new MSL2Request(writeSequence,32);
		para.setStringAbs(7,device.getIdentifier());
		return para.getData();	
	}
	
	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				if (uInt(data[0]) == WRITE_OK) {
					received = true;
					device.dataChanged(this, MSL2Device.CHANGE_IDENTIFIER);
					write("OK\r\n");
				} else {
					writeError(this, 0, "set text failed" );
				}
			} catch (Exception ex) {
				writeError(this, 0, "set text failed" );
				ex.printStackTrace();
			}
		} else {
			writeError(this, 0, "set text failed" );
		}
		stopIt();
	}

}
