/*
 * Decides when a received Modbus reply is complete, for either RTU or Modbus TCP framing. It also
 * carries the three timeouts the reader waits with.
 */
package torronex.Device.ModBus.Reader;

import torronex.EndFinder;

/**
 * End of a Modbus answer: RTU by the function code (read answers 5 + byte count, exceptions 5,
 * write answers 8 bytes), Modbus TCP by the length in the MBAP header.
 */
public class ModBusEndFinder extends EndFinder {

	boolean isModbusTCP = false;
	long startTimeOut = 3000;
	long dataTimeOut = 500;
	long maxTimeOut = 4000;

	public ModBusEndFinder(Thread owner, boolean isModbusTCP, long startTimeOut, long dataTimeOut, long maxTimeOut) {
		super(owner);
		this.isModbusTCP = isModbusTCP;
		this.startTimeOut = startTimeOut;
		this.dataTimeOut = dataTimeOut;
		this.maxTimeOut = maxTimeOut;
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
		if (data == null) return false;
		if (isModbusTCP) {
			if (data.length < 6) return false;
			// Bytes 4-5 of the MBAP header count the bytes after byte 5, so a header length of 6
			// completes at 12 bytes.
			int length = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
			return data.length >= 6 + length;
		}
		if (data.length < 3) return false;
		int function = data[1] & 0xFF;
		// Exception replies have the high bit set on the function code: address, function,
		// exception code and a 2-byte CRC make 5 bytes.
		if ((function & 0x80) != 0) return data.length >= 5;
		// Read replies are 3 header bytes, the data bytes counted in byte 2, and a 2-byte CRC; a
		// byte count of 4 gives 9 bytes.
		if (function >= 1 && function <= 4) return data.length >= 5 + (data[2] & 0xFF);
		if (function == 0x17 || function == 0x14 || function == 0x11) return data.length >= 5 + (data[2] & 0xFF);
		// Every other function, such as a write echo, is treated as a fixed 8-byte frame.
		return data.length >= 8;
	}
}
