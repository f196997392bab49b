/*
 * Stand-in for an EA-Box 2 (device type 34 of TorroNex) on the Modbus stand-in (ModbusStandIn):
 * the register map of its 8 analog channels (names, types, units 100..224), offset 196, slope 197,
 * address 198, identifier 199..207, serial 208..211, version 212, interval 249/2, time-stamp filing
 * 251/2, clock 254/2 (seconds since 1970, running on), meter counts 260/16, states 300/4, interval
 * end 305/2, load-profile range 307/4 and pointers 311/6, memory configuration 317/7, baud 324,
 * start memory 325, relays 326..654 and the message text 555/100; input registers 1000/72; the
 * user requests (0x0101 reset, 0x0202 delete memory, 0x0505 init memory, 0x0606 restart) written
 * to 101; and the load-profile memory read with function 0x14: records of 10 + 16 n registers
 * (n = kinds set in the configuration: 1 max, 2 min, 4 mittel, 8 momentan) - time (seconds, 2
 * registers), 16 event bytes, then 8 floats per kind in the order max, min, mittel, momentan - in
 * files of 10000 registers from file 1. It takes the firmware update with the unlock code
 * "dtn1r4ba0km" (see ModbusSlave.setUpdateCode).
 */
package standin.eabox2;

import standin.modbus.ModbusSlave;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class EABox2Slave extends ModbusSlave {

	public static final int RECORDS_PER_FILE = 10000;
	/** records the memory holds */
	public static final int CAPACITY = 2000;

	final TreeMap<Long, double[][]> records = new TreeMap<>();
	final TreeMap<Long, int[]> events = new TreeMap<>();
	long clockOffset = 0L;
	int restartCount = 0;
	int resetCount = 0;
	List<int[]> userRequests = new ArrayList<>();

	public EABox2Slave(int unit) {
		super(unit);
		setUpdateCode("dtn1r4ba0km");
		defineHolding(100, 560);
		setHolding(198, unit);
		setHoldingText(199, "EA-Box 2 Stand-in", 9);
		setHoldingText(208, "00076543", 4);
		setHolding(212, 110);
		setHoldingInt(249, 900);
		setHolding(317, 15);
		setHoldingInt(318, 0);
		setHoldingInt(320, CAPACITY * recordRegisters(15) * 2 - 2);
		setHolding(325, 1);
		setHoldingText(555, "OK", 100);
		for (int i = 0; i < 8; i++) {
			setHoldingText(100 + 8 * i, "Kanal " + (i + 1), 8);
			setHolding(164 + i, 1);
			setHoldingText(172 + 3 * i, "V", 3);
		}
		for (int i = 0; i < 72; i++) setInput(1000 + i, 0);
		byte[] text = "EA-Box 2 Stand-in".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		byte[] id = new byte[4 + 46];
		id[0] = 34;
		id[1] = (byte) 0xFF;
		id[3] = 110;
		System.arraycopy(text, 0, id, 4, text.length);
		setSlaveId(id);
		buildFiles(0);
	}

	// ------------------------------------------------------------------ state

	/** The device clock in ms. */
	public synchronized long getTime() {
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized void setTime(long time) {
		clockOffset = time - System.currentTimeMillis();
	}

	public synchronized int getConfig() {
		return getHolding(317);
	}

	public synchronized int getRestartCount() {
		return restartCount;
	}

	public synchronized int getResetCount() {
		return resetCount;
	}

	public synchronized int getRecordCount() {
		return records.size();
	}

	static int kinds(int config) {
		return Integer.bitCount(config & 15);
	}

	static int recordRegisters(int config) {
		return 10 + 16 * kinds(config);
	}

	/**
	 * Logs a record at time (ms, on the interval) with the values per kind [max, min, mittel,
	 * momentan][channel] and the event bytes per channel.
	 */
	public synchronized void addRecord(long time, double[][] values, int... channelEvents) {
		records.put(time, values);
		events.put(time, channelEvents.clone());
		while (records.size() > CAPACITY) {
			long first = records.firstKey();
			records.remove(first);
			events.remove(first);
		}
	}

	/** Logs a record every interval from from till till; channel k: mittel k*10 + index % 100. */
	public synchronized void fillRecords(long from, long till) {
		long interval = Math.max(1, getHoldingInt(249)) * 1000L;
		for (long t = from - from % interval; t <= till; t += interval) {
			double[][] v = new double[4][8];
			for (int k = 0; k < 8; k++) {
				double m = k * 10 + (t / interval) % 100;
				v[0][k] = m + 1;
				v[1][k] = m - 1;
				v[2][k] = m;
				v[3][k] = m + 0.5;
			}
			addRecord(t, v);
		}
	}

	// ------------------------------------------------------------------ answering

	@Override
	public synchronized byte[] answer(byte[] pdu) {
		int f = pdu[0] & 0xFF;
		if (f == 0x03 && pdu.length >= 5 && u16(pdu, 1) <= 255 && u16(pdu, 1) + u16(pdu, 3) > 254) {
			setHoldingInt(254, (int) (getTime() / 1000L));
		}
		if (f == 0x10 && pdu.length >= 6) {
			int a = u16(pdu, 1);
			int n = u16(pdu, 3);
			if (a == 101 && n == 2) {
				return userRequest(pdu);
			}
			byte[] r = super.answer(pdu);
			if ((r[0] & 0x80) == 0) written(a, n);
			return r;
		}
		return super.answer(pdu);
	}

	byte[] userRequest(byte[] pdu) {
		int v = u16(pdu, 6);
		userRequests.add(new int[] {v, u16(pdu, 8)});
		switch (v) {
		case 0x0101:
			resetCount++;
			break;
		case 0x0202:
		case 0x0505:
			records.clear();
			events.clear();
			buildFiles(0);
			break;
		case 0x0606:
			restartCount++;
			break;
		default:
			return exception(0x10, ILLEGAL_DATA_VALUE);
		}
		return java.util.Arrays.copyOf(pdu, 5);
	}

	/** After a register write: the clock, the memory configuration and the load-profile range. */
	void written(int a, int n) {
		if (a <= 254 && a + n > 255) {
			setTime(getHoldingInt(254) * 1000L);
		}
		if (a <= 317 && a + n > 317) {
			int config = getHolding(317);
			records.clear();
			events.clear();
			setHoldingInt(320, CAPACITY * recordRegisters(config) * 2 - 2);
			buildFiles(0);
		}
		if (a <= 307 && a + n > 310) {
			long from = (getHoldingInt(307) & 0xFFFFFFFFL) * 1000L;
			buildFiles(from);
		}
	}

	/**
	 * Writes the records into the files (from file 1, record 0) and sets the pointers 311/6 to the
	 * first record at or after from and the last record.
	 */
	void buildFiles(long from) {
		int config = getHolding(317);
		int len = recordRegisters(config);
		int total = CAPACITY * len;
		int fileCount = (total + RECORDS_PER_FILE - 1) / RECORDS_PER_FILE;
		int[][] files = new int[fileCount][];
		for (int i = 0; i < fileCount; i++) {
			files[i] = new int[Math.min(RECORDS_PER_FILE, total - i * RECORDS_PER_FILE)];
		}
		int index = 0;
		int start = -1;
		for (Long t : records.keySet()) {
			if (start < 0 && t >= from) start = index;
			int[] r = record(t, config);
			for (int k = 0; k < r.length; k++) {
				int p = index * len + k;
				files[p / RECORDS_PER_FILE][p % RECORDS_PER_FILE] = r[k];
			}
			index++;
		}
		for (int i = 0; i < fileCount; i++) setFile(i + 1, files[i]);
		if (start < 0) start = index;
		int startPos = start * len;
		int endPos = Math.max(0, index * len - 1);
		setHolding(311, 1 + startPos / RECORDS_PER_FILE, startPos % RECORDS_PER_FILE,
				1 + endPos / RECORDS_PER_FILE, endPos % RECORDS_PER_FILE);
		setHoldingInt(315, (index - start) * len * 2);
	}

	int[] record(long time, int config) {
		int[] r = new int[recordRegisters(config)];
		int s = (int) (time / 1000L);
		r[0] = s >>> 16;
		r[1] = s & 0xFFFF;
		int[] e = events.get(time);
		for (int i = 0; e != null && i < e.length && i < 16; i++) {
			int reg = 2 + i / 2;
			r[reg] |= (e[i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
		}
		double[][] v = records.get(time);
		int p = 10;
		for (int kind = 0; kind < 4; kind++) {
			if ((config & (1 << kind)) == 0) continue;
			for (int k = 0; k < 8; k++) {
				int bits = Float.floatToIntBits((float) v[kind][k]);
				r[p++] = bits >>> 16;
				r[p++] = bits & 0xFFFF;
			}
		}
		return r;
	}
}
