/*
 * Ends the answer to a write after its first byte, using time-outs fixed at construction.
 */
package torronex.Device.MBus.Writer;

import torronex.EndFinder;

/**
 * End of the answer to an M-Bus write: the single character (E5 on success).
 */
public class MBusWriteEndFinder extends EndFinder {

	long startTimeOut = 5000;
	long maxTimeOut = 10000;
	long dataTimeOut = 500;

	public MBusWriteEndFinder(MBusBasicWriter writer, long startTimeOut, long maxTimeOut, long dataTimeOut) {
		super(writer);
		this.startTimeOut = startTimeOut;
		this.maxTimeOut = maxTimeOut;
		this.dataTimeOut = dataTimeOut;
	}

	@Override
	public long getStartTimeOut() {
		return startTimeOut;
	}

	@Override
	public long getDataTimeOut() {
		return dataTimeOut;
	}

	@Override
	public long getMaxTimeOut() {
		return maxTimeOut;
	}

	@Override
	public boolean isEnd(byte[] data) {
		// Any single byte ends the read, and whether it is E5 is not checked here.
		return data != null && data.length >= 1;
	}
}
