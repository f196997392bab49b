/*
 * isEnd never reports an end, so the dump closes after 1 s of silence. It waits up to 7 s for the
 * first byte and stops after 60 s overall.
 */
package torronex.Device.MSL3.Reader;

import torronex.EndFinder;

/**
 * End of a memory dump of an MSL 3 (function 0x66): the dump has no length, so it ends when the
 * device stays silent for the data time-out.
 */
public class MemDumpEndFinder extends EndFinder {

	public MemDumpEndFinder(MSL3MemDumpReader reader) {
		super(reader);
		this.startTimeOut = 7000L;
		this.dataTimeOut = 1000L;
		this.maxTimeOut = 60000L;
	}

	@Override
	public boolean isEnd(byte[] data) {
		return false;
	}
}
