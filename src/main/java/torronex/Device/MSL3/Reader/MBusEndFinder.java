/*
 * Decides after each received chunk whether the gateway's answer is complete. The caller picks the
 * start time-out, and the total limit is that value plus 10 s.
 */
package torronex.Device.MSL3.Reader;

import torronex.EndFinder;

/**
 * End of the answer of the M-Bus gateway of an MSL 3: one M-Bus long frame (0x68 L L 0x68 ...
 * CS 0x16), a single 0xE5, or a Modbus exception reply.
 */
public class MBusEndFinder extends EndFinder {
	boolean isInit = false;

	public MBusEndFinder(MSL3BasicReader reader, long timeOut, boolean isInit) {
		super(reader);
		this.dataTimeOut = 1500L;
		this.isInit = isInit;
		this.startTimeOut = timeOut;
		this.maxTimeOut = timeOut + 10000L;
	}

	@Override
	public boolean isEnd(byte[] data) {
		if (data == null || data.length == 0) return false;
		if (data.length == 1 && (data[0] & 0xFF) == 0xE5) return true;
		// An exception reply has address, function with its high bit set, code and two CRC bytes,
		// so it needs five bytes. A long frame whose length byte is 0x80 or more would also match,
		// which the first-byte test excludes.
		if (data.length >= 5 && (data[1] & 0x80) != 0 && data[0] != 0x68) return true;
		for (int i = 0; i + 3 < data.length; i++) {
			if (data[i] == 0x68 && data[i + 3] == 0x68 && data[i + 1] == data[i + 2]) {
				// A long frame is four header bytes, L data bytes, checksum and stop byte, so L +
				// 6. With L = 3 at i = 0, end is 9 and data[8] must be 0x16.
				int end = i + (data[i + 1] & 0xFF) + 6;
				// Only the first start pattern found is checked, and any bytes before it are
				// skipped.
				return data.length >= end && data[end - 1] == 0x16;
			}
		}
		return false;
	}
}
