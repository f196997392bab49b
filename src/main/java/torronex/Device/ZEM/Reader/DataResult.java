/*
 * Wraps one ZEM data reply: the constructor drops a trailing ACK, checkCRC compares the last two
 * bytes with getCRC, and list cuts out 6-byte ZEMData records.
 */
package torronex.Device.ZEM.Reader;

import torronex.Device.Common.BitTool;
import torronex.Device.ZEM.ZEMData;

import java.util.ArrayList;

/**
 * Reply to a data request (0x90): as the init reply, 0x1A, the length of the records, 0, then the
 * 6-byte records, the 16-bit sum of bytes 1..n-3 (low byte first) and an optional ACK 0x06.
 */
public class DataResult
{
	byte[] data = null;

	public DataResult(byte[] data)
	{
		// Any reply ending in 0x06 loses that byte, so the sum bytes are then the last two.
		if (data != null && data.length > 0 && data[data.length - 1] == 0x06)
		{
			this.data = new byte[data.length - 1];
			System.arraycopy(data, 0, this.data, 0, this.data.length);
		}
		else
			this.data = data;
	}

	public boolean checkCRC()
	{
		boolean ret = false;
		if (data.length > 2)
		{
			byte[] crc = getCRC();
			if (data[data.length - 2] == crc[1] && data[data.length - 1] == crc[0])
				ret = true;
		}
		return ret;
	}

	public byte[] getCRC()
	{
		// A char sum wraps at 65536; byte 0 and the last two bytes are left out.
		char sum = 0;
		for (int i = 1; i < data.length - 2; i++)
		{
			sum += BitTool.toChar(data[i]);
		}
		return BitTool.getBytes(sum);
	}

	/**
	 * The records of the reply; records that carry no valid time are left out.
	 */
	public ArrayList<ZEMData> list()
	{
		ArrayList<ZEMData> ret = new ArrayList<ZEMData>();
		// Capped at data.length - 5; example: length 12 yields records at 3 and 9, and any rest
		// under 6 bytes is dropped.
		int len = Math.min(BitTool.uInt(data[1]), data.length - 5);
		for (int pos = 3; pos + 6 <= 3 + len; pos += 6)
		{
			byte[] record = new byte[6];
			System.arraycopy(data, pos, record, 0, 6);
			ZEMData d = new ZEMData(record);
			if (d.isValid())
			{
				ret.add(d);
			}
		}
		return ret;
	}
}
