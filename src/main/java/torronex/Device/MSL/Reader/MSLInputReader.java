/*
 * Reads the device's input state with request byte 0x15 and turns byte 7 of a valid reply into
 * eight booleans with readFlags. It stores them on the device and notifies listeners with
 * CHANGE_FLAG_INPUT. Short, corrupt or error replies log an error and call stopIt.
 */
package torronex.Device.MSL.Reader;

import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLPara;
import torronex.Device.MSL.MSLRequest;

public class MSLInputReader extends MSLBasicReader {

	public MSLInputReader(MSLDevice device) {
		super(device,"MSLInputReader_"+device.getName());
	}


	@Override
	public byte[] getSequence() {
		char[] readSequence = new char[]{'S',deviceAddress,0x15};
		MSLRequest para = new MSLRequest(readSequence);
		return para.getData();
	}

	@Override
	public void deviceReceive(byte[] data) {
		device.getPort().setTimeOutListener(null);
		if(data != null  && data.length > 5) {
			try {
				MSLPara para = new MSLPara(data,device);
				if(!para.checkCRC_FW()) {
					writeError(this, 0, "CheckSum failed");
					stopIt();
				} else if(para.isError()){
					writeError(this, 0, para.getErrorText());
					stopIt();
				} else {
					device.setInputFlags(readFlags(para));
					received = true;
					device.dataChanged(this, MSLDevice.CHANGE_FLAG_INPUT);
				}

			} catch (Exception ex) {
				writeError(this, 0, "init failed");
				ex.printStackTrace();
				stopIt();
			}
		} else {
			writeError(this, 0, "CheckSum failed");
			stopIt();
		}

	}

	/**
	 * flags[i] is bit i of byte 7, least significant first; e.g. 0x05 sets flags[0] and flags[2].
	 * Bit 7 works even though the byte is negative: 0x80 is sign-extended to 0xFFFFFF80, and
	 * masking with 0x80 leaves 128, which is greater than 0.
	 */
	public boolean[] readFlags(MSLPara para) {
	    boolean[] flags = new boolean[8];
	    byte b = para.getByte(7);
	    for (int i = 0; i < 8; i++) {
	        if ((b & (1 << i)) > 0) {
	        	 flags[i] = true;
	        } else{
	        	flags[i] = false;
	        }
	    }
		return flags;
	}

}
