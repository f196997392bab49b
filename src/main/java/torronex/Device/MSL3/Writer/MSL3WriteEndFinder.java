/*
 * Uses MSL3EndFinder.frameLength, so a write reply is measured the same way as a read. Function
 * 05, 0x0F or 0x10 replies take 8 bytes, an exception takes 5, and Modbus TCP uses the MBAP
 * length.
 */
package torronex.Device.MSL3.Writer;

import torronex.Device.Common.BasicWriter;
import torronex.Device.MSL3.Reader.MSL3EndFinder;
import torronex.EndFinder;

/**
 * End of the reply to a Modbus write of an MSL 3 (functions 05, 0x0F, 0x10 or an exception), RTU
 * or Modbus TCP.
 */
public class MSL3WriteEndFinder extends EndFinder {
	boolean isModbusTCP = false;

	public MSL3WriteEndFinder(BasicWriter writer, boolean isModbusTCP, long startTimeOut, long dataTimeOut, long maxTimeOut) {
		super(writer);
		this.isModbusTCP = isModbusTCP;
		this.startTimeOut = startTimeOut;
		this.dataTimeOut = dataTimeOut;
		this.maxTimeOut = maxTimeOut;
	}

	@Override
	public boolean isEnd(byte[] data) {
		if (data == null) return false;
		int length = MSL3EndFinder.frameLength(data, isModbusTCP);
		// -1 comes back while fewer than the header bytes are in, or for an unknown function, so
		// the read keeps waiting until a time-out.
		return length > 0 && data.length >= length;
	}
}
