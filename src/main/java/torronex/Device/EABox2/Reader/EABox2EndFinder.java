/*
 * Decides when a Modbus reply is complete by computing the expected frame length from the bytes
 * received so far. Diagnosis and file record replies on a serial line are measured here, and every
 * other function code and Modbus TCP frame is passed to MSL3EndFinder.
 */
package torronex.Device.EABox2.Reader;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.Reader.MSL3EndFinder;

/**
 * End of a Modbus reply of an EA-Box 2: the frames of MSL3EndFinder, and the diagnosis reply
 * (0x08, 8 bytes) and the file record reply (0x14, byte count) the EA-Box 2 adds.
 */
public class EABox2EndFinder extends MSL3EndFinder
{
	boolean tcp = false;

	public EABox2EndFinder(BasicReader reader, long startTimeOut, long maxTimeOut, long dataTimeOut)
	{
		super(reader, reader.getDevice().isModbusTCP(), startTimeOut, dataTimeOut, maxTimeOut);
		// Kept so that isEnd can pass the TCP flag to frameLength.
		tcp = reader.getDevice().isModbusTCP();
	}

	public static int frameLength(byte[] data, boolean isModbusTCP)
	{
		// Three bytes are needed before the function code and byte count are read. With fewer
		// bytes, or on TCP, the MSL3EndFinder rule decides.
		if (!isModbusTCP && data.length >= 3) {
			int function = data[1] & 0xFF;
			if (function == 0x08) return 8;
			// Address, function and byte count, then that many data bytes and a 2-byte CRC; byte
			// count 10 gives 15.
			if (function == 0x14) return 3 + (data[2] & 0xFF) + 2;
		}
		return MSL3EndFinder.frameLength(data, isModbusTCP);
	}

	@Override
	public boolean isEnd(byte[] data)
	{
		if (data == null) return false;
		int length = frameLength(data, tcp);
		// A length of zero or less never ends the read, while bytes beyond the computed length
		// still count as an end.
		return length > 0 && data.length >= length;
	}
}
