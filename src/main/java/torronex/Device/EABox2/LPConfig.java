/*
 * Holds the load-profile config bits and the memory bounds, and from them derives the size of one
 * record and the last file and record of the ring. The config can be set alone or together with
 * the addresses and memory in one call. The derived values are computed from the current fields on
 * every call, so they change as soon as a setter runs.
 */
package torronex.Device.EABox2;

/**
 * Load-profile memory configuration of an EA-Box 2, AD08 or AD44 (registers 317..323): the config bits
 * (1 max, 2 min, 4 mittel, 8 momentan), the first and last byte address of the memory and the
 * memory in use. The memory is a ring of Modbus file records (registers) of 10000 records per
 * file from file 1.
 */
public class LPConfig
{
	public static final int MAX = 1;
	public static final int MIN = 2;
	public static final int MITTEL = 4;
	public static final int MOMENTAN = 8;
	public static final int RECORDS_PER_FILE = 10000;

	EABox2BasicDevice device = null;
	int config = 0;
	long firstAddress = 0;
	long lastAddress = 0;
	long memory = 0;

	public LPConfig(EABox2BasicDevice device)
	{
		this.device = device;
	}

	public LPConfig(EABox2BasicDevice device, int config, long memory)
	{
		this.device = device;
		this.config = config;
		this.memory = memory;
	}

	public void setConfig(int config)
	{
		this.config = config;
	}

	public void setConfig(int config, long first, long last, long memory)
	{
		this.config = config;
		this.firstAddress = first;
		this.lastAddress = last;
		this.memory = memory;
	}

	public int getConfig()
	{
		return config;
	}

	public boolean isMax()
	{
		// A plain bit test: config 5 (1 + 4) makes isMax and isMittel true and isMin and
		// isMomentan false.
		return (config & MAX) > 0;
	}

	public boolean isMin()
	{
		return (config & MIN) > 0;
	}

	public boolean isMittel()
	{
		return (config & MITTEL) > 0;
	}

	public boolean isMomentan()
	{
		return (config & MOMENTAN) > 0;
	}

	public long getFirstAddress()
	{
		return firstAddress;
	}

	public long getLastAddress()
	{
		return lastAddress;
	}

	public long getMemory()
	{
		return memory;
	}

	/** Bytes of the memory from the first to the last address. */
	public long getMemorySize()
	{
		return lastAddress - firstAddress;
	}

	/** Bytes of one record: 10 registers and 16 per enabled kind of value. */
	public int getByteCount()
	{
		int n = 0;
		if (isMax()) n++;
		if (isMin()) n++;
		if (isMittel()) n++;
		if (isMomentan()) n++;
		// Config 15 enables all four kinds, so n is 4 and a record is (10 + 64) * 2 = 148 bytes;
		// config 0 still gives 20 bytes.
		return (10 + 16 * n) * 2;
	}

	/** The number of the last file of the ring. */
	public int getMaxFileNr()
	{
		// The byte span plus 2, halved, gives the register count. First 0 and last 39998 give
		// 20000 registers, and the rounded-up division gives 2 files.
		long registers = (getMemorySize() + 2) / 2;
		int n = (int) ((registers + RECORDS_PER_FILE - 1) / RECORDS_PER_FILE);
		// A zero or negative memory size still yields file 1; for example, a span of -10 gives -4
		// registers and 0 files before this clamp.
		return Math.max(1, n);
	}

	/** The last record number of the last file. */
	public int getMaxRecNr()
	{
		long registers = (getMemorySize() + 2) / 2;
		// With no registers, the last file is taken as full. Otherwise 20000 registers give (20000
		// - 1) % 10000 = 9999, and 15000 registers give 4999.
		if (registers <= 0) return RECORDS_PER_FILE - 1;
		return (int) ((registers - 1) % RECORDS_PER_FILE);
	}
}
