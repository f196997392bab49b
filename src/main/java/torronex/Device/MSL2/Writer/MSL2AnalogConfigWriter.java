/*
 * Configures one analog channel by sending its number and type to the fixed address 160 rather
 * than the device's own address. A reply counts as success when its first byte is the
 * acknowledgement code, or when it parses as a parameter block whose checksum passes. On success,
 * listeners get CHANGE_ANALOGCONFIG and a progress line is written with the one-based channel
 * number.
 */
package torronex.Device.MSL2.Writer;

import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL2.MSL2Para;
import torronex.Device.MSL2.MSL2Request;
import torronex.Device.MSL2.Reader.MSL2EndFinder;
import torronex.EndFinder;

public class MSL2AnalogConfigWriter extends MSL2BasicWriter {
	
	char channelNr = 0;
	char type = 0;

	public MSL2AnalogConfigWriter(MSL2Device device,int channelNr,int type) {
		super(device,"MSL2AnalogConfigWriter_"+device.getName());
		// Overrides the address the base constructor copied from the device.
		deviceAddress  = 160;
		this.channelNr = (char )channelNr;
		this.type = (char )type;
		write("Kanal: "+(channelNr+1));
		
	}

	public byte[] getSequence(){
		
		char[] writeSequence ={'S',deviceAddress,133,channelNr,type,0,0};
		MSL2Request para = new MSL2Request(true,writeSequence);
		return para.getData();	
	}
	
	@Override
	public EndFinder getEndFinder() {
		return new MSL2EndFinder(
				this, 
				device.getStartTimeOut(), 
				device.getDataTimeOut(), 
				device.getMaxTimeOut()
				);
	}
	@Override
	public void deviceReceive(byte[] data) {
		if (data != null && data.length > 0) {
			try {
				try {

					if (uInt(data[0]) == WRITE_OK) {
						device.dataChanged(this, MSL2Device.CHANGE_ANALOGCONFIG);
						received = true;
						device.getPort().setTimeOutListener(null);
						write("OK [" + (channelNr + 1) + "]");
					} else {
						MSL2Para para = new MSL2Para(data,device);
						if (para.checkCRC_FW()) {
							received = true;
							device.getPort().setTimeOutListener(null);
							// the last analog channel completes the configuration
							if (channelNr < 7) {
								write("OK Analog[" + (channelNr + 1) + "]");
							} else {
								write("OK Analog[" + (channelNr + 1) + "] fertig");
							}
							device.dataChanged(this, MSL2Device.CHANGE_ANALOGCONFIG);
						} else {
							writeError(this, 0, "CheckSum failed");
							stopIt();
						}
					}

				} catch (Exception ex) {
					writeError(this, 0, "init failed");
					ex.printStackTrace();
					stopIt();
				}
			} catch (Exception ex) {
				writeError(this, 0, "set address failed");
				ex.printStackTrace();
			}

			device.getPort().setTimeOutListener(null);
		}
		}

	
}
