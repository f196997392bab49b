/*
 * Works out the full reply length from its first bytes and reports the end once that many have
 * arrived. The static frameLength is shared with MSL3WriteEndFinder so reads and writes measure
 * replies the same way.
 */
package torronex.Device.MSL3.Reader;

import torronex.Device.Common.BasicReader;
import torronex.EndFinder;

/**
 * End of a Modbus reply of an MSL 3. RTU: address, function, then by function a byte count and
 * data (01-04, 0x11, 0x17), four fixed bytes (05, 06, 0x0F, 0x10) or an exception code, then the
 * CRC. Modbus TCP: the MBAP header gives the length.
 */
public class MSL3EndFinder extends EndFinder {
	boolean isModbusTCP = false;

	public MSL3EndFinder(BasicReader reader, boolean isModbusTCP, long startTimeOut, long dataTimeOut, long maxTimeOut) {
		super(reader);
		this.isModbusTCP = isModbusTCP;
		this.startTimeOut = startTimeOut;
		this.dataTimeOut = dataTimeOut;
		this.maxTimeOut = maxTimeOut;
	}

	/** Length of the whole reply, or -1 while it cannot be told yet. */
	public static int frameLength(byte[] data, boolean isModbusTCP) {
		if (isModbusTCP) {
			if (data.length < 6) return -1;
			// Bytes 4–5 of the MBAP header count the bytes after them, so a value of 6 gives 12
			// bytes in all.
			return 6 + (((data[4] & 0xFF) << 8) | (data[5] & 0xFF));
		}
		if (data.length < 3) return -1;
		int function = data[1] & 0xFF;
		// Exception reply: address, function, code and two CRC bytes.
		if ((function & 0x80) != 0) return 5;
		switch (function) {
		case 0x01:
		case 0x02:
		case 0x03:
		case 0x04:
		case 0x11:
		case 0x17:
			// Three header bytes, the counted data and the CRC; a byte count of 4 gives 9.
			return 3 + (data[2] & 0xFF) + 2;
		case 0x05:
		case 0x06:
		case 0x0F:
		case 0x10:
			// These replies echo a fixed four bytes after address and function: 1 + 1 + 4 + 2 = 8.
			return 8;
		default:
			// An unknown function never yields a length, so isEnd stays false and only a time-out
			// ends the read.
			return -1;
		}
	}

	@Override
	public boolean isEnd(byte[] data) {
		if (data == null) return false;
		int length = frameLength(data, isModbusTCP);
		return length > 0 && data.length >= length;
	}
}
