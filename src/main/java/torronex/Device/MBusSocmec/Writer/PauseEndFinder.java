/*
 * Gives the boot loader's start exchange fixed timeouts in milliseconds and never reports an end,
 * so only those timeouts close it.
 */
package torronex.Device.MBusSocmec.Writer;

import torronex.EndFinder;

/**
 * The start characters of the boot loader get no defined answer: the exchange ends after a pause.
 */
public class PauseEndFinder extends EndFinder {

	/**
	 * Fixed values for every device: 1 s to the first byte, a 0.5 s gap between bytes, and 2 s in
	 * total.
	 */
	long startTimeOut = 1000;
	long dataTimeOut = 500;
	long maxTimeOut = 2000;

	public PauseEndFinder(StartWriter writer) {
		super(writer);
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
		return false;
	}
}
