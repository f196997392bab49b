/*
 * Packs the device's array of MBusConfig entries into one request and sends it once; on success
 * listeners get code 42. Each entry fills a fixed five-byte slot, so the payload layout follows
 * the array positions. The port's timeout listener is always cleared, and 9999 is reported
 * whenever no reply counted as success.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.Common.MBusLog.MBusConfig;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Request;

public class MSL2MBusConfigWriter extends MSL2BasicWriter {

	MBusConfig mBusConfig[] = null;
	int position = 0;

	public MSL2MBusConfigWriter(MSL2Device device) {
		super(device, "MSL2ConfigWriter_" + device.getName());
		mBusConfig = device.mBusConfig();

	}
    
	@Override
	public void run() {
		try {

			
				received = false;
				write("Send sequence. Wait...(max "
						+ (this.getEndFinder().getMaxTimeOut() / 1000)
						+ "sec)\r\n");
				device.send(getSequence(), this.getEndFinder());

				if (received) {
					device.dataChanged(this, 42);
					write("OK\r\n");
				}

			

		} catch (Exception e) {
			write("Error:" + e.getMessage() + "\r\n");
			e.printStackTrace();
		} finally {
			device.getPort().setTimeOutListener(null);

			if (!received) {
				device.dataChanged(this, 9999);
			}
		}
	}

	public byte[] getSequence() {

		char[] writeSequence = new char[3];
		writeSequence[0] = 'S';
		writeSequence[2] = 'S';
		
		int dLength = 5;
		
		// Slot i takes bytes 5*i to 5*i+4; for example, three entries give 15 bytes, with entry 1
		// at bytes 5 to 9. A null entry leaves its slot all zero. Each non-null entry's getData
		// must return at least five bytes, or arraycopy throws.
		byte[] b = new byte[mBusConfig.length*dLength ];
		byte[] d = null;
		
		for (int index = 0; 	index < mBusConfig.length; index++){
			
			if (mBusConfig[index] != null ){
				d = mBusConfig[index].getData();
				System.arraycopy(d, 0, b, index*dLength, dLength);
				
			}
			
		}
		
		
		MSL2Request para = new MSL2Request(writeSequence, b.length);
		para.setBytes(7, b);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {

		if (data != null && data.length > 0) {
			try {
				// A reply longer than 20 bytes is also taken as success, even when its first byte
				// is not the acknowledgement code.
				if (uInt(data[0]) == WRITE_OK || data.length > 20) {
					received = true;
					write("" + position + ". OK\r\n");
				} else {
					writeError(this, 0, "save config failed");
				}
			} catch (Exception ex) {
				writeError(this, 0, "save config failed");
				ex.printStackTrace();
			}
			device.getPort().setTimeOutListener(null);
		} else {
			writeError(this, 0, "save config failed");
		}

	}

}
