/*
 * Stand-in for a Sequencer (Vario4 / Vario4.1, device type 22): the Modbus slave with the
 * Sequencer's register map (time, meter counts, identifier, serial, address, version, device
 * state and info, reset box, digital alert and impulse setup, analog setup, net alert, password,
 * GSM, vario and TCP/e-mail blocks; input registers analog values, akku and temperature; coils
 * relays and extern relays), its event memory read through function 0x17 (write the time at 510,
 * read 120 registers at 600), the report-slave-ID reply and the text the reset box sends after
 * its reply. Served by SequencerStandIn.
 */
package standin.sequencer;

import standin.modbus.ModbusSlave;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SequencerSlave extends ModbusSlave {

	/** One event: device time in ms and its code word. */
	public static class Event {
		public final long time;
		public final int code;

		public Event(long time, int code) {
			this.time = time;
			this.code = code;
		}
	}

	/** Device clock minus the host clock, in seconds. */
	long clockOffset = 0;
	final List<Event> events = new ArrayList<>();
	int resetBoxCount = 0;

	public SequencerSlave(int unit, boolean vario41) {
		super(unit);
		defineHolding(300, 51); // time, meter counts, identifier, serial, address, version, state, info, reset box
		setHolding(339, unit);
		defineHolding(400, 150); // digital alert 400-469, digital impulse 470-549
		defineHolding(600, 156); // analog setup 600-755
		defineHolding(800, 16); // net alert
		defineHolding(1015, 16); // password
		defineHolding(1100, 185); // GSM 1100-1284
		defineHolding(1500, 21); // vario 1500-1512 (the vario readers read up to 1517)
		defineHolding(2500, 808); // TCP 2500-2507, e-mail 2508-3307
		setInput(1000, 0, 0, 0, 0, 12800, 215); // analog values, akku (mV), temperature (0.1 C)
		setCoil(100, new boolean[16]); // relays 100-107, extern relays 108-115
		setSlaveId(slaveId(vario41 ? 0x1F : 0x1E, vario41 ? "Vario4.1" : "Vario4", "V1.07"));
	}

	/** Payload of the report-slave-ID reply: id, run, state (2), type text (20), version text (22). */
	public static byte[] slaveId(int id, String type, String version) {
		byte[] b = new byte[46];
		b[0] = (byte) id;
		b[1] = (byte) 0xFF;
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t, 0, b, 4, Math.min(20, t.length));
		byte[] v = version.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(v, 0, b, 24, Math.min(22, v.length));
		return b;
	}

	// ------------------------------------------------------------------ clock

	/** The device counts seconds from 1970 in local time when the zone is UTC+1, else in UTC. */
	static long zoneSeconds(long millis) {
		TimeZone z = TimeZone.getDefault();
		return z.getRawOffset() == 3600000 ? z.getOffset(millis) / 1000 : 0;
	}

	public static long toDeviceSeconds(long millis) {
		return millis / 1000 + zoneSeconds(millis);
	}

	public static long toMillis(long deviceSeconds) {
		long m = deviceSeconds * 1000;
		return m - zoneSeconds(m) * 1000;
	}

	/** The device clock in ms. */
	public synchronized long getTime() {
		return toMillis(toDeviceSeconds(System.currentTimeMillis()) + clockOffset);
	}

	public synchronized void setTime(long millis) {
		clockOffset = toDeviceSeconds(millis) - toDeviceSeconds(System.currentTimeMillis());
	}

	public synchronized void addEvent(long time, int code) {
		events.add(new Event(time, code));
	}

	public synchronized int getResetBoxCount() {
		return resetBoxCount;
	}

	/** Holding registers 300-301 always show the clock; a write to them sets it. */
	void refreshClock(int timeRegister) {
		long s = toDeviceSeconds(System.currentTimeMillis()) + clockOffset;
		setHolding(timeRegister, (int) (s >>> 16), (int) (s & 0xFFFF));
	}

	void clockWritten(int timeRegister) {
		long s = ((long) getHolding(timeRegister) << 16) | getHolding(timeRegister + 1);
		clockOffset = s - toDeviceSeconds(System.currentTimeMillis());
	}

	static boolean writes(byte[] pdu, int register) {
		int f = pdu[0] & 0xFF;
		if (f != 0x10 && f != 0x06) return false;
		int a = u16(pdu, 1);
		int n = f == 0x10 ? u16(pdu, 3) : 1;
		return register >= a && register < a + n;
	}

	/** Up to max records older than the device time t: time (2 registers), code, newest first. */
	static byte[] events(List<Event> list, long t, int registers) {
		List<Event> older = new ArrayList<>();
		for (Event e : list) {
			if (toDeviceSeconds(e.time) < t) older.add(e);
		}
		older.sort((a, b) -> Long.compare(b.time, a.time));
		byte[] r = new byte[2 + 2 * registers];
		r[0] = 0x17;
		r[1] = (byte) (2 * registers);
		for (int i = 0; i < older.size() && (i + 1) * 3 <= registers; i++) {
			long s = toDeviceSeconds(older.get(i).time);
			int p = 2 + 6 * i;
			r[p] = (byte) (s >> 24);
			r[p + 1] = (byte) (s >> 16);
			r[p + 2] = (byte) (s >> 8);
			r[p + 3] = (byte) s;
			r[p + 4] = (byte) (older.get(i).code >> 8);
			r[p + 5] = (byte) older.get(i).code;
		}
		return r;
	}

	@Override
	public synchronized byte[] answer(byte[] pdu) {
		int f = pdu[0] & 0xFF;
		if (f == 0x17 && u16(pdu, 5) == 510 && u16(pdu, 1) == 600) {
			// event memory: the write carries the time, the read window holds the records
			long t = ((long) u16(pdu, 10) << 16) | u16(pdu, 12);
			return events(events, t, u16(pdu, 3));
		}
		refreshClock(300);
		byte[] r = super.answer(pdu);
		if ((r[0] & 0x80) == 0 && writes(pdu, 300)) clockWritten(300);
		if ((r[0] & 0x80) == 0 && writes(pdu, 350) && getHolding(350) == 1) {
			resetBoxCount++;
			setHolding(350, 0);
		}
		return r;
	}

	/** The reset box sends a text line after its reply. */
	@Override
	public synchronized byte[] frame(byte[] pdu, byte[] mbap) {
		int before = resetBoxCount;
		byte[] r = super.frame(pdu, mbap);
		if (r == null || resetBoxCount == before) return r;
		byte[] text = "\r\nReset-Box OK\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = java.util.Arrays.copyOf(r, r.length + text.length);
		System.arraycopy(text, 0, all, r.length, text.length);
		return all;
	}
}
