/*
 * Only the first byte is checked, so anything after 0xE5 is ignored. It waits up to 7 s for a
 * start, ends after 0.8 s of silence, and stops at 10 s overall.
 */
package torronex.Device.MSL3.Writer;

import torronex.EndFinder;

/**
 * End of the answer to the lock light frame (0x64) of an MSL 3: a single 0xE5.
 */
public class MSL3LockLightEndFinder extends EndFinder {

	public MSL3LockLightEndFinder(MSL3LockLightWriter writer) {
		super(writer);
		this.startTimeOut = 7000L;
		this.dataTimeOut = 800L;
		this.maxTimeOut = 10000L;
	}

	@Override
	public boolean isEnd(byte[] data) {
		return data != null && data.length > 0 && (data[0] & 0xFF) == 0xE5;
	}
}
