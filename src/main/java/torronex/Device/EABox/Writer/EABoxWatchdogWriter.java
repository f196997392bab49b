/*
 * Builds the request that stores the watchdog settings on the box and handles the box's reply to
 * it. getSequence puts the device's relay-state-save flag and eight timeout/fallback pairs into an
 * EABoxRequest behind an 'S', address, 11 header. deviceReceive treats a first byte equal to
 * WRITE_OK as success, reports CHANGE_DATA_WRITE and always ends with stopIt.
 */
package torronex.Device.EABox.Writer;

import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxPara;
import torronex.Device.EABox.EABoxRequest;

public class EABoxWatchdogWriter extends EABoxBasicWriter {

	char filter = 0;
	
	public EABoxWatchdogWriter(EABoxDevice device) {
		super(device, "EABoxRelaisWriter_"+device.getName());
	}
	/**
	 * Replaces the inherited deviceAddress, so the request goes to this address rather than the
	 * superclass's value.
	 */
	public EABoxWatchdogWriter(EABoxDevice device, char deviceAddress) {
		super(device, "EABoxRelaisWriter_"+device.getName());
		this.deviceAddress = deviceAddress;
	}

	public EABoxWatchdogWriter(EABoxDevice device, char deviceAddress, int filter) {
		super(device, "EABoxRelaisWriter_"+device.getName());
		this.deviceAddress = deviceAddress;
		this.filter = (char)filter;
	}

	
	
	/**
	 * Reads eight values two bytes apart, from start through start+14. This matches getSequence's
	 * interleaved layout: start 9 gives the timeouts at 9, 11 … 23, and start 10 gives the
	 * fallbacks.
	 */
	public int[] readValues(int start, EABoxPara para) {
		int[] values = new int[8];
		int index = start;
		for(int i = 0;i < 8;i++) {
			values[i] = para.getByteAsChar(index);
			index += 2;
		}
		return values;
	}
	
    @Override
    public byte[] getSequence() {
        char[] writeSequence = new char[]{'S', deviceAddress, 11};
        EABoxRequest para = new EABoxRequest(writeSequence, 79);
        // Byte 8 carries the save-relay-state flag as 1 or 0.
        if (device.isSaveRelaisState()) {
            para.setByte(8, 1);
        }
        else {
            para.setByte(8, 0);
        }
        int[] timeouts = device.getWatchdogTimeouts();
        int[] fallbacks = device.getWatchdogFallBacks();
        // Pairs are interleaved from byte 9 on: timeout i goes at 9+2i and fallback i at 10+2i, so
        // the last byte written is 24. Both device arrays need at least eight entries, or the loop
        // throws.
        int index = 9;
        for (int i = 0; i < 8; i++) {
            para.setByte(index++, timeouts[i]);
            para.setByte(index++, fallbacks[i]);
        }
        

        
        return para.getData();
    }

    @Override
    public void deviceReceive(byte[] data) {
        if (data != null && data.length > 0) {
            try {
                if (uInt(data[0]) == WRITE_OK) { // E5
                    received = true;
                    write("OK\r\n");
                    device.dataChanged(this, EABoxDevice.CHANGE_DATA_WRITE);
                }
                else {
                    writeError(this, 0, "set watchdog failed");
                }
            } 
            catch (Exception ex) {
                writeError(this, 0, "set watchdog failed");
                ex.printStackTrace();
            }
        } 
        else {
            writeError(this, 0, "set watchdog failed");
        }
        // Called on every outcome, including an empty reply and a caught exception.
        stopIt();
    }



	
}
