/*
 * isEnd never reports an end, so the read closes only by time-out. It waits up to 120 s for the
 * first byte, stops after 10 s of silence, and is capped by the caller's timeOut.
 */
package torronex.Device.MSL3.Reader;

import torronex.EndFinder;

/**
 * End of an M-Bus scan through the gateway of an MSL 3: the meters answer one after another, so
 * the answer is complete only when the line stays silent for the data time-out.
 */
public class MBusInitEndFinder extends EndFinder {

	public MBusInitEndFinder(MSL3BasicReader reader, int timeOut) {
		super(reader);
		this.startTimeOut = 120000L;
		this.dataTimeOut = 10000L;
		this.maxTimeOut = timeOut;
	}

	@Override
	public boolean isEnd(byte[] data) {
		return false;
	}
}
