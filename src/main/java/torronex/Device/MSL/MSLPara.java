/*
 * Wraps one raw reply frame and reads its fields at absolute byte positions: header checks,
 * checksum, error code, and big- or little-endian numbers and strings. For the memory dump,
 * frameLength takes the total size from bytes 7..10. parseDump walks the payload once in fixed
 * order (firmware and serial, day blocks, M-Bus frames, event records) and caches the pieces for
 * dayBlocks, eventRecords and getMBusParser.
 */
package torronex.Device.MSL;

import torronex.Device.Common.MBus.MBusParser;

import java.util.ArrayList;

/**
 * Reply of an MSL, E-Box, MSL2, EDL or GSM device: an M-Bus long frame
 * 68 L L 68 C A CI payload CS 16, the payload from byte 7, CS the sum of bytes 4..n-3.
 * CI 0xFF marks an error reply with its code in byte 7.
 * The memory dump (command 0xFC) has L = 0; bytes 7..10 then hold the payload length N
 * (big-endian), the payload runs from byte 11: firmware (2 bytes), serial (8 characters),
 * day blocks ([count][dd][MM][cc][yy][hh][mm] + count records) ended by a count of 0,
 * the number of M-Bus frames (1 byte) and the frames, then the number of 10-byte event
 * records (2 bytes) and the records.
 */
public class MSLPara
{
	public static final int ERROR_TYPE = 0xFF;
	/**
	 * The dump payload starts after the header and the 4-byte length.
	 */
	public static final int DUMP_START = 11;

	protected byte[] data = null;
	protected MSLDevice device = null;
	ArrayList<MSLPeriodBlock> dayBlockList = null;
	ArrayList<byte[]> mBusFrames = null;
	ArrayList<byte[]> eventRecords = null;

	public MSLPara(byte[] data, MSLDevice device)
	{
		this(data);
		this.device = device;
	}

	protected MSLPara(byte[] data)
	{
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}

	/**
	 * Frame length as the frame's own header gives it, or -1 while the header is incomplete.
	 */
	public static int frameLength(byte[] d)
	{
		if(d == null || d.length < 4) return -1;
		int l = d[1] & 0xFF;
		if(l == 0)
		{
			if(d.length < DUMP_START) return -1;
			// For example, n = 100 gives 11 + 100 + 2 = 113 bytes including the checksum and end
			// byte.
			long n = ((d[7] & 0xFFL) << 24) | ((d[8] & 0xFFL) << 16) | ((d[9] & 0xFFL) << 8) | (d[10] & 0xFFL);
			return (int)(DUMP_START + n + 2);
		}
		// 6 bytes surround the L counted bytes (68 L L 68 … CS 16): L = 3 gives a 9-byte frame.
		return l + 6;
	}

	public static boolean isCompleteFrame(byte[] d)
	{
		// This checks only the start byte, the length and the end byte. The checksum is tested by
		// checkCRC_FW.
		if(d == null || d.length < 6 || (d[0] & 0xFF) != 0x68) return false;
		int n = frameLength(d);
		return n > 0 && d.length >= n && (d[n - 1] & 0xFF) == 0x16;
	}

	public boolean checkCRC_FW()
	{
		boolean ret = false;
		if(data != null && data.length >= 6 && (data[0] & 0xFF) == 0x68 && (data[3] & 0xFF) == 0x68
				&& data[1] == data[2])
		{
			int n = frameLength(data);
			if(n > 0 && data.length >= n && (data[n - 1] & 0xFF) == 0x16)
			{
				int sum = 0;
				// The sum runs from C up to the byte before CS. Casting to byte keeps it modulo
				// 256, so C 08, A 01, CI 72 sum to 7B.
				for(int i = 4; i < n - 2; i++) sum += data[i] & 0xFF;
				ret = (byte)sum == data[n - 2];
			}
		}
		return ret;
	}

	public boolean isError()
	{
		// At least 8 bytes are required so that getErrorText can read the code in byte 7.
		return data != null && data.length > 7 && getByteAsChar(6) == ERROR_TYPE;
	}

	public String getErrorText()
	{
		int error = getByteAsChar(7);
		switch(error)
		{
			case 3: return "Zeitstempel nicht plausibel";
			case 4: return "Kein Wert vorhanden";
			default: return "Fehlernr.:" + error;
		}
	}

	/** The L field of the frame. */
	public int getDataLength()
	{
		return data[1] & 0xFF;
	}

	public byte getByte(int pos)
	{
		return data[pos];
	}

	public char getByteAsChar(int pos)
	{
		return (char)(data[pos] & 0xFF);
	}

	/** Two bytes, high byte first. */
	public int getShort(int pos)
	{
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	/** Two bytes, high byte first. */
	public char getChar(int pos)
	{
		return (char)getShort(pos);
	}

	/** Four bytes, high byte first. */
	public int getIntHiLo(int pos)
	{
		return ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
				| ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
	}

	/** Four bytes, high byte first, unsigned. */
	public long getLong(int pos)
	{
		// Masking keeps the value unsigned: FF FF FF FF gives 4294967295, not -1.
		return getIntHiLo(pos) & 0xFFFFFFFFL;
	}

	/** A signed temperature of four bytes, low byte first. */
	public int getIntLoHiTemp(int pos)
	{
		// The top byte lands in the sign bit, so FF in byte pos+3 yields a negative value.
		return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8)
				| ((data[pos + 2] & 0xFF) << 16) | ((data[pos + 3] & 0xFF) << 24);
	}

	/** Characters from start to end (inclusive), both counted from the first payload byte 7. */
	public String getString(int start, int end)
	{
		// For example, getString(0, 3) reads absolute bytes 7..10, which is 4 characters.
		return getStringAbs(7 + start, end - start + 1);
	}

	/** len characters from the absolute position start, never past the checksum. */
	public String getStringAbs(int start, int len)
	{
		// Stopping at length - 2 keeps CS and the end byte out of every string, so a string near
		// the end comes back shorter rather than failing.
		int max = data.length - 2;
		StringBuilder b = new StringBuilder();
		for(int i = start; i < start + len && i < max; i++)
		{
			b.append((char)(data[i] & 0xFF));
		}
		return b.toString();
	}

	protected int dumpLength()
	{
		// The position just past the dump payload, before CS and the end byte.
		return frameLength(data) - 2;
	}

	/** Bytes of one 15-minute record: 8 channels of 2 bytes and a status byte. */
	protected int recordLength()
	{
		return 8 * 2 + 1;
	}

	public int getFirmeWare()
	{
		return getShort(DUMP_START);
	}

	public String getSerial()
	{
		return getStringAbs(DUMP_START + 2, 8).trim();
	}

	/**
	 * Splits the dump into day blocks, M-Bus frames and event records.
	 */
	protected void parseDump()
	{
		// The dump is split only once; later calls reuse the cached lists.
		if(dayBlockList != null) return;
		dayBlockList = new ArrayList<MSLPeriodBlock>();
		mBusFrames = new ArrayList<byte[]>();
		eventRecords = new ArrayList<byte[]>();
		int end = dumpLength();
		// Skips the 2 firmware bytes and the 8 serial characters.
		int pos = DUMP_START + 10;
		int rec = recordLength();
		while(pos < end && (data[pos] & 0xFF) > 0)
		{
			// A 7-byte header plus count records. With 8 channels, a count of 4 gives 7 + 4·17 =
			// 75 bytes.
			int len = 7 + (data[pos] & 0xFF) * rec;
			// A block that would run past the payload ends the scan and is not kept.
			if(pos + len > end) break;
			byte[] b = new byte[len];
			System.arraycopy(data, pos, b, 0, len);
			addDayBlock(b);
			pos += len;
		}
		// Skips the zero count that ends the day blocks.
		pos++;
		int frames = pos < end ? data[pos++] & 0xFF : 0;
		for(int i = 0; i < frames && pos + 6 <= end; i++)
		{
			// Each M-Bus frame's length comes from its own L byte, just as in frameLength.
			int len = (data[pos + 1] & 0xFF) + 6;
			if(pos + len > end) break;
			byte[] b = new byte[len];
			System.arraycopy(data, pos, b, 0, len);
			mBusFrames.add(b);
			pos += len;
		}
		// A 2-byte big-endian count. If fewer than 2 bytes remain, no events are read.
		int events = pos + 1 < end ? getShort(pos) : 0;
		pos += 2;
		for(int i = 0; i < events && pos + 10 <= end; i++)
		{
			byte[] b = new byte[10];
			System.arraycopy(data, pos, b, 0, 10);
			eventRecords.add(b);
			pos += 10;
		}
	}

	protected void addDayBlock(byte[] b)
	{
		dayBlockList.add(new MSLPeriodBlock(b, 8));
	}

	public ArrayList<? extends MSLPeriodBlock> dayBlocks()
	{
		parseDump();
		return dayBlockList;
	}

	protected ArrayList<byte[]> eventRecords()
	{
		parseDump();
		return eventRecords;
	}

	/** The parser of the i-th M-Bus frame of the dump, or null past the last one. */
	public MBusParser getMBusParser(int i)
	{
		parseDump();
		if(i < 0 || i >= mBusFrames.size()) return null;
		byte[] f = mBusFrames.get(i);
		// Byte 5 is the A field in the frame layout 68 L L 68 C A.
		return new MBusParser(f[5] & 0xFF, f);
	}
}
