/*
 * Ends on 0xE5 as the first byte, or on an exception reply whose position depends on the
 * transport. The caller supplies all three time-outs.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.EndFinder;

/**
 * End of the gateway's answer when an M-Bus meter behind an MSL 3 gets a new address or baud
 * rate: a single 0xE5, or a Modbus exception reply.
 */
public class MSL3WriteMBusEndFinder extends EndFinder {

	private final boolean isModbusTCP;

	public MSL3WriteMBusEndFinder(BasicWriter writer, boolean isModbusTCP, long startTimeOut, long dataTimeOut, long maxTimeOut) {
		super(writer);
		this.isModbusTCP = isModbusTCP;
		this.startTimeOut = startTimeOut;
		this.dataTimeOut = dataTimeOut;
		this.maxTimeOut = maxTimeOut;
	}

	@Override
	public boolean isEnd(byte[] data) {
		if (data == null || data.length == 0) return false;
		if ((data[0] & 0xFF) == 0xE5) return true;
		// The 7-byte MBAP header comes first, so the function byte is at index 7, and header,
		// function and code make at least 9 bytes.
		if (isModbusTCP) return data.length >= 9 && (data[7] & 0x80) != 0;
		// RTU exception: address, function, code and two CRC bytes make five.
		return data.length >= 5 && (data[1] & 0x80) != 0;
	}
}
