/*
 * isEnd never reports an end, so the answer closes after 0.8 s of silence. It waits up to 7 s for
 * the first byte, with a 10 s limit overall.
 */
package torronex.Device.MSL3.Writer;

import torronex.EndFinder;

/**
 * End of the answer to the reset of an MSL 3 (write 1 to register 390): the reply to the write,
 * which may carry a text after it, so the answer ends when the device stays silent.
 */
public class MSL3ResetBoxEndFinder extends EndFinder {

	public MSL3ResetBoxEndFinder(MSL3ResetBoxWriter writer) {
		super(writer);
		this.startTimeOut = 7000L;
		this.dataTimeOut = 800L;
		this.maxTimeOut = 10000L;
	}

	@Override
	public boolean isEnd(byte[] data) {
		return false;
	}
}
