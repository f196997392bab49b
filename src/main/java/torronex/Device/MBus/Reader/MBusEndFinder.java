/*
 * Decides when the answer to an M-Bus read is complete, using three time-outs fixed at
 * construction.
 */
package torronex.Device.MBus.Reader;

import torronex.EndFinder;

/**
 * End of an M-Bus answer: the single character E5, or a complete long frame 68 L L 68 ... 16
 * (L+6 bytes).
 */
public class MBusEndFinder extends EndFinder {

	long startTimeOut = 5000;
	long maxTimeOut = 10000;
	long dataTimeOut = 500;

	public MBusEndFinder(MBusBasicReader reader, long startTimeOut, long maxTimeOut, long dataTimeOut) {
		super(reader);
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
		return isMBusEnd(data);
	}

	/**
	 * True for a lone E5 or a long frame whose L bytes and stop byte have all arrived.
	 */
	public static boolean isMBusEnd(byte[] data) {
		if (data == null || data.length == 0) return false;
		// Bytes are signed, so the mask is needed to compare with 0xE5.
		if (data.length == 1) return (data[0] & 0xFF) == 0xE5;
		int start = -1;
		// Bytes before the first 0x68 are skipped.
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0x68) {
				start = i;
				break;
			}
		}
		if (start < 0 || start + 1 >= data.length) return false;
		// The frame is L plus 6 bytes: 68 L L 68, then L bytes, the checksum and 16. L=3 gives 9
		// bytes.
		int length = (data[start + 1] & 0xFF) + 6;
		// A frame whose last expected byte is not 0x16 counts as incomplete, and so does a lone
		// 68.
		return data.length - start >= length && data[start + length - 1] == 0x16;
	}
}
