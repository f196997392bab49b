/*
 * Stand-in for the MSL 3 data logger (device type 25) on top of the Modbus stand-in: the register
 * map of the MSL 3 (settings, names, logging lists, GSM/TCP settings, trace log), its input
 * registers (analog, akku, power values) and relay coils, the events (function 0x17 with the
 * start time at 510), the load profile (0x65), the memory dump (0x66), the lock light (0x64), the
 * firmware update (raw start frame "PLACEHOLDER", and Modbus from 8192 on), the TCP test (2499) and the
 * M-Bus gateway at 346 that answers with the RSP_UD frame of the stand-in meters behind it. All
 * answers come from the state held here; writes change it.
 */
package standin.msl3;

import standin.modbus.ModbusSlave;
import standin.modbus.ModbusStandIn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MSL3Slave extends ModbusSlave {

	/** One event of the event memory: time (epoch s) and the three flag words. */
	public static class Event {
		public long time;
		public int d1;
		public int d2;
		public int d3;

		public Event(long time, int d1, int d2, int d3) {
			this.time = time;
			this.d1 = d1;
			this.d2 = d2;
			this.d3 = d3;
		}
	}

	/** An M-Bus meter behind the gateway: primary address, identification number and records. */
	public static class Meter {
		public int address;
		public int id;
		public int baud = 2400;
		public final List<long[]> records = new ArrayList<>();

		public Meter(int address, int id) {
			this.address = address;
			this.id = id;
		}

		/** A record DIF (4-byte integer: 0x04), DIFE (0 = none), VIF, VIFE (0 = none), value. */
		public Meter addRecord(int dif, int dife, int vif, int vife, long value) {
			records.add(new long[] { dif, dife, vif, vife, value });
			return this;
		}

		/** The value of the record with these codes, 0 when there is none. */
		public long value(int dif, int dife, int vif, int vife) {
			for (long[] r : records) {
				if (r[0] == dif && r[1] == dife && r[2] == vif && r[3] == vife) return r[4];
			}
			return 0;
		}

		/** RSP_UD: 68 L L 68 08 A 72, identification (BCD), manufacturer, version, medium,
		 * access number, status, signature, records, checksum, 16. */
		public byte[] rspUd() {
			ByteArrayOutputStream u = new ByteArrayOutputStream();
			u.write(0x08);
			u.write(address);
			u.write(0x72);
			int v = id;
			for (int i = 0; i < 4; i++) {
				int two = v % 100;
				v /= 100;
				u.write(((two / 10) << 4) | (two % 10));
			}
			u.write(0x2D);
			u.write(0x2C);
			u.write(1);
			u.write(4);
			// The access number is 0 in every answer, whereas an M-Bus meter counts it up by one
			// with each RSP_UD it sends.
			u.write(0);
			u.write(0);
			u.write(0);
			u.write(0);
			for (long[] r : records) {
				// Each record is written with exactly four value bytes, whatever data field its
				// DIF names; in M-Bus the low four bits of the DIF set the length and coding of
				// the value, so any record that is not a 4-byte integer does not come out the way
				// a meter would send it.
				u.write((int) r[0] | (r[1] != 0 ? 0x80 : 0));
				if (r[1] != 0) u.write((int) r[1]);
				u.write((int) r[2] | (r[3] != 0 ? 0x80 : 0));
				if (r[3] != 0) u.write((int) r[3]);
				for (int i = 0; i < 4; i++) u.write((int) (r[4] >> (8 * i)));
			}
			byte[] user = u.toByteArray();
			int cs = 0;
			for (byte b : user) cs += b & 0xFF;
			byte[] f = new byte[user.length + 6];
			f[0] = 0x68;
			f[1] = (byte) user.length;
			f[2] = (byte) user.length;
			f[3] = 0x68;
			System.arraycopy(user, 0, f, 4, user.length);
			f[f.length - 2] = (byte) cs;
			f[f.length - 1] = 0x16;
			return f;
		}
	}

	public static final int TIME = 300;
	public static final int METER_COUNT = 302;
	public static final int GATEWAY = 346;
	public static final int UPDATE_HEADER = 8192;

	final List<Event> events = new ArrayList<>();
	final List<Meter> meters = new ArrayList<>();
	long clockOffset = 0;
	boolean lockLight = false;
	int resetCount = 0;
	final ByteArrayOutputStream update = new ByteArrayOutputStream();
	int updateLength = -1;
	int updateStarts = 0;

	public MSL3Slave(int unit) {
		super(unit);
		defineHolding(0, 16700);
		for (int i = 1000; i <= 1016; i++) setInput(i, 0);
		for (int i = 100; i < 116; i++) setCoil(i, false);
		setHolding(379, unit);
		setHolding(380, 1);
		setHolding(1700, 15);
		setHolding(GATEWAY, 2400, 0x45, 0);
		setHoldingText(360, "MSL3 stand-in", 15);
		setHoldingText(375, "00012345", 4);
		setSlaveId(slaveIdBytes());
	}

	byte[] slaveIdBytes() {
		byte[] id = new byte[45];
		id[0] = (byte) getUnit();
		byte[] type = "MSL3".getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(type, 0, id, 4, type.length);
		byte[] build = "stand-in".getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(build, 0, id, 24, build.length);
		return id;
	}

	// ------------------------------------------------------------------ state for tests and runs

	public synchronized MSL3Slave addEvent(long timeSeconds, int d1, int d2, int d3) {
		events.add(new Event(timeSeconds, d1, d2, d3));
		return this;
	}

	public synchronized Meter addMeter(int address, int id) {
		Meter m = new Meter(address, id);
		meters.add(m);
		return m;
	}

	public synchronized List<Meter> meters() {
		return new ArrayList<>(meters);
	}

	/** The clock of the MSL 3 in epoch seconds. */
	public synchronized long getClock() {
		return System.currentTimeMillis() / 1000 + clockOffset;
	}

	/** Sets the clock of the MSL 3 (epoch seconds); it runs on from there. */
	public synchronized MSL3Slave setClock(long seconds) {
		clockOffset = seconds - System.currentTimeMillis() / 1000;
		return this;
	}

	public synchronized boolean isLockLight() {
		return lockLight;
	}

	public synchronized int getResetCount() {
		return resetCount;
	}

	/** How many raw update start frames were acknowledged. */
	public synchronized int getUpdateStarts() {
		return updateStarts;
	}

	/** The firmware received so far over Modbus. */
	public synchronized byte[] getUpdate() {
		return update.toByteArray();
	}

	/** The 20 meter counters (32 bit each) from register 302. */
	public synchronized long getMeterCount(int index) {
		return (long) getHoldingInt(METER_COUNT + 2 * index) & 0xFFFFFFFFL;
	}

	public synchronized MSL3Slave setMeterCount(int index, long value) {
		setHolding(METER_COUNT + 2 * index, (int) (value >> 16), (int) value);
		return this;
	}

	// ------------------------------------------------------------------ answering

	@Override
	public synchronized byte[] frame(byte[] pdu, byte[] mbap) {
		int f = pdu[0] & 0xFF;
		if (f == 0x65) return loadProfile(pdu);
		if (f == 0x66) return memoryDump(pdu);
		if (f == 0x64) {
			lockLight = pdu.length > 10 && pdu[10] == '1';
			return new byte[] { (byte) 0xE5 };
		}
		if (f == 'P' && new String(pdu, 0, Math.min(11, pdu.length), StandardCharsets.ISO_8859_1).equals("PLACEHOLDER")) {
			// the raw firmware blocks that follow carry no CRC; the line does not pass them on
			updateStarts++;
			return new byte[] { (byte) 0xE5 };
		}
		if (f == 0x10) {
			int a = ModbusSlave.u16(pdu, 1);
			int n = ModbusSlave.u16(pdu, 3);
			if (a == GATEWAY) return gateway(pdu, n);
			if (a == UPDATE_HEADER) {
				update.reset();
				updateLength = ModbusSlave.u16(pdu, 10);
				return super.frame(pdu, mbap);
			}
			if (updateLength >= 0 && update.size() < updateLength && a == update.size()) {
				// a block of the Modbus update: the address is the byte offset in the file
				update.write(pdu, 6, Math.min(2 * n, updateLength - update.size()));
				return raw(java.util.Arrays.copyOf(pdu, 5), mbap);
			}
		}
		if (f == 0x03 || f == 0x04 || f == 0x10 || f == 0x17) {
			// the device clock runs on; a write of 300 sets it
			int a = ModbusSlave.u16(pdu, 1);
			if (f == 0x10 && a == TIME) {
				clockOffset = ((long) ModbusSlave.u16(pdu, 6) << 16 | ModbusSlave.u16(pdu, 8)) - System.currentTimeMillis() / 1000;
			} else {
				long t = getClock();
				setHolding(TIME, (int) (t >> 16), (int) t);
			}
		}
		if (f == 0x17) prepareEvents(pdu);
		byte[] r = super.frame(pdu, mbap);
		if (f == 0x10) afterWrite(ModbusSlave.u16(pdu, 1));
		return r;
	}

	/** Wraps a reply PDU for the line: unit, PDU, Modbus CRC (RTU) or MBAP header (TCP). */
	byte[] raw(byte[] reply, byte[] mbap) {
		if (mbap == null) {
			byte[] r = new byte[reply.length + 3];
			r[0] = (byte) getUnit();
			System.arraycopy(reply, 0, r, 1, reply.length);
			int crc = ModbusStandIn.crc(r, 0, r.length - 2);
			r[r.length - 2] = (byte) crc;
			r[r.length - 1] = (byte) (crc >> 8);
			return r;
		}
		byte[] r = new byte[reply.length + 7];
		r[0] = mbap[0];
		r[1] = mbap[1];
		r[4] = (byte) ((reply.length + 1) >> 8);
		r[5] = (byte) (reply.length + 1);
		r[6] = (byte) getUnit();
		System.arraycopy(reply, 0, r, 7, reply.length);
		return r;
	}

	/** What a write of the program changes beyond the registers. */
	void afterWrite(int address) {
		if (address == 381) {
			// writing the state clears it
			setHolding(381, 0);
		} else if (address == 390 && getHolding(390) == 1) {
			resetCount++;
			setHolding(390, 0);
		} else if (address == 2499 && getHolding(2499) == 1) {
			setHoldingText(4788, "TCP-Test " + getHoldingText(2508, 100) + " OK\n", 122);
			setHolding(2499, 0);
		}
	}

	/**
	 * Function 0x17: before the read of 600.., the event rows older than the time written to 510
	 * are put there, newest first, 5 registers a row (time(2), d1, d2, d3), time 0 = empty.
	 */
	void prepareEvents(byte[] pdu) {
		int wa = ModbusSlave.u16(pdu, 5);
		if (wa != 510 || pdu.length < 14) return;
		long before = (long) ModbusSlave.u16(pdu, 10) << 16 | ModbusSlave.u16(pdu, 12);
		List<Event> older = new ArrayList<>();
		for (Event e : events) {
			if (e.time < before) older.add(e);
		}
		older.sort((a, b) -> Long.compare(b.time, a.time));
		for (int row = 0; row < 24; row++) {
			int r = 600 + 5 * row;
			if (row < older.size()) {
				Event e = older.get(row);
				setHolding(r, (int) (e.time >> 16), (int) e.time, e.d1, e.d2, e.d3);
			} else {
				setHolding(r, 0, 0, 0, 0, 0);
			}
		}
	}

	/**
	 * The M-Bus gateway: 346/3 (baud, parity, address) or 346/5 reads a meter (address 0xFD or
	 * 0x1FD: every meter; with 0xFD and a BCD identification in 349-350: the meter with that
	 * number); 346/5 with a new baud rate or address gives the meter that address and answers
	 * E5. No meter: exception 4.
	 */
	byte[] gateway(byte[] pdu, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n; i++) r[i] = ModbusSlave.u16(pdu, 6 + 2 * i);
		setHolding(GATEWAY, r[0], r[1], r[2]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (r[2] == 0xFD && n == 5) {
			String want = String.format("%04X%04X", r[3], r[4]);
			for (Meter m : meters) {
				if (String.format("%08d", m.id).equals(want)) out.writeBytes(m.rspUd());
			}
		} else if (r[2] == 0xFD || r[2] == 0x1FD) {
			for (Meter m : meters) out.writeBytes(m.rspUd());
		} else {
			Meter m = meter(r[2]);
			if (m != null && n == 5 && (r[3] != r[0] || r[4] != r[2])) {
				m.address = r[4];
				m.baud = r[3];
				return new byte[] { (byte) 0xE5 };
			}
			if (m != null) out.writeBytes(m.rspUd());
		}
		if (out.size() == 0) return raw(ModbusSlave.exception(0x10, 4), null);
		return out.toByteArray();
	}

	Meter meter(int address) {
		for (Meter m : meters) {
			if (m.address == address) return m;
		}
		return null;
	}

	/** Function 0x66: 128 bytes of the register memory from the given register on. */
	byte[] memoryDump(byte[] pdu) {
		int start = ModbusSlave.u16(pdu, 1);
		byte[] d = new byte[128];
		for (int i = 0; i < 64; i++) {
			Integer v = getHolding(start + i);
			int value = v == null ? 0 : v;
			d[2 * i] = (byte) (value >> 8);
			d[2 * i + 1] = (byte) value;
		}
		return d;
	}

	/**
	 * Function 0x65: the load profile from..till (epoch s). Head: period (2 bytes), the 32 slots
	 * of the digital/analog logging list (type, position), the M-Bus definitions of the logging
	 * list at 1750 (address, period, DIF, DIFE, VIF, VIFE), a 6-byte end; then one record per
	 * period up to the device clock: time (4), length (2), per counter 4 bytes, per analog input 2
	 * bytes, per M-Bus value 6 bytes (value in bytes 2-5). Counters run back one per period from
	 * their register value, analog values are the current input registers. CRC-16 (0x1021, high
	 * byte first) at the end.
	 */
	byte[] loadProfile(byte[] pdu) {
		long from = (long) ModbusSlave.u16(pdu, 1) << 16 | ModbusSlave.u16(pdu, 3);
		long till = (long) ModbusSlave.u16(pdu, 5) << 16 | ModbusSlave.u16(pdu, 7);
		int period = getHolding(1700);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(period >> 8);
		out.write(period);
		List<int[]> da = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			int v = getHolding(1701 + i);
			if (v == 0) break;
			da.add(new int[] { v >> 8, v & 0xFF });
		}
		for (int i = 0; i < 32; i++) {
			if (i < da.size()) {
				out.write(da.get(i)[0]);
				out.write(da.get(i)[1]);
			} else {
				out.write(0);
				out.write(0);
			}
		}
		List<int[]> mbus = new ArrayList<>();
		for (int i = 0; i + 2 < 122; i += 3) {
			int a = getHolding(1750 + i);
			if (a == 0) break;
			int dif = getHolding(1751 + i);
			int vif = getHolding(1752 + i);
			mbus.add(new int[] { a >> 8, a & 0xFF, dif >> 8, dif & 0xFF, vif >> 8, vif & 0xFF });
		}
		for (int[] m : mbus) {
			for (int b : m) out.write(b);
		}
		out.writeBytes(new byte[6]);
		long now = getClock();
		long periodSeconds = Math.max(1, period) * 60L;
		for (long t = (from / periodSeconds + 1) * periodSeconds; t <= till && t <= now; t += periodSeconds) {
			ByteArrayOutputStream rec = new ByteArrayOutputStream();
			long back = (now - t) / periodSeconds;
			for (int[] c : da) {
				if (c[0] == 'E') {
					long v = Math.max(0, getMeterCount(c[1]) - back);
					for (int s = 24; s >= 0; s -= 8) rec.write((int) (v >> s));
				} else {
					Integer v = getInput(1000 + c[1]);
					int value = v == null ? 0 : v;
					rec.write(value >> 8);
					rec.write(value);
				}
			}
			for (int[] m : mbus) {
				Meter meter = meter(m[0]);
				long v = meter == null ? 0 : meter.value(m[2], m[3], m[4], m[5]);
				rec.write(0);
				rec.write(0);
				for (int s = 24; s >= 0; s -= 8) rec.write((int) (v >> s));
			}
			for (int s = 24; s >= 0; s -= 8) out.write((int) (t >> s));
			out.write(rec.size() >> 8);
			out.write(rec.size());
			out.writeBytes(rec.toByteArray());
		}
		byte[] d = out.toByteArray();
		int crc = crc1021(d);
		byte[] r = java.util.Arrays.copyOf(d, d.length + 2);
		r[d.length] = (byte) (crc >> 8);
		r[d.length + 1] = (byte) crc;
		return r;
	}

	/** CRC-16 with polynomial 0x1021, start 0, high bit first. */
	static int crc1021(byte[] d) {
		int crc = 0;
		for (byte b : d) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
				crc &= 0xFFFF;
			}
		}
		return crc;
	}

	/**
	 * Runs the stand-in: an MSL 3 with device address 1 and one M-Bus meter (address 5) on
	 * 127.0.0.1, RTU frames over TCP. Argument: the port (default 5025).
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5025;
		ModbusStandIn standIn = new ModbusStandIn(port, false);
		MSL3Slave msl3 = standIn.add(new MSL3Slave(1));
		msl3.addMeter(5, 12345678).addRecord(0x04, 0, 0x06, 0, 1234).addRecord(0x04, 0, 0x13, 0, 5678);
		System.out.println("MSL3 stand-in (RTU over TCP) on " + standIn.getAddress());
		Thread.currentThread().join();
	}
}
