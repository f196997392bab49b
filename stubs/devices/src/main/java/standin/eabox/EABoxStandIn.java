/*
 * Stand-in for an EA-Box (EA-Box type 6 of TorroNex) on the long-frame stand-in (LongFrameStandIn):
 * a TCP server on 127.0.0.1 that takes the frames [01] 68 L L 68 53 A CMD data CS 16 and answers
 * reads with a long frame and writes with E5. It holds its state - clock (GMT), 15-minute periods of 8
 * channels, identifier, serial, address, relays, synchron flags, inputs, 8 meters whose counts
 * advance with time, watchdog, timer programs and timer parameters, events - and answers from it.
 * Block headers of the periods and event times are in GMT+01:00, the clock and the requests in GMT.
 * The memory dump (command FC) has the MSL dump layout (L = 0, payload length in bytes 7..10).
 * The firmware update (CMD FE "djm560aqy8" crc "2T" length) is acknowledged with E5 and the file,
 * sent raw afterwards, with a second E5. ASCII frames "/...!" for attached Metopa meters are
 * answered with a line ending in LF.
 */
package standin.eabox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

public class EABoxStandIn extends LongFrameStandIn {

	static final long PERIOD = 900000L;

	final long[] countBase = new long[8];
	final long[] countStart = new long[8];
	int[] countRate = {1, 2, 3, 4, 5, 6, 7, 8};
	boolean saveRelaisState = false;
	final int[] watchdogTimeouts = new int[8];
	final int[] watchdogFallbacks = new int[8];
	final TreeMap<Integer, byte[]> timerPrograms = new TreeMap<>();
	byte[] timerPara = new byte[16];
	final TreeMap<Long, int[]> periods = new TreeMap<>();
	final List<byte[]> events = new ArrayList<>();
	final List<String> metopaCommands = new ArrayList<>();

	/** Listens on 127.0.0.1 at the given port (0 = any free port), with device address 1. */
	public EABoxStandIn(int port) throws IOException {
		super(port, "djm560aqy8");
		version = 210;
		identifier = "EA-Box Stand-in";
		serial = "00054321";
		long now = System.currentTimeMillis();
		for (int i = 0; i < 8; i++) countStart[i] = now;
		start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10006;
		EABoxStandIn s = new EABoxStandIn(port);
		s.fillPeriods(System.currentTimeMillis() - 3 * 86400000L, System.currentTimeMillis());
		System.out.println("EA-Box stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ state

	public synchronized boolean isSaveRelaisState() { return saveRelaisState; }
	public synchronized int[] getWatchdogTimeouts() { return watchdogTimeouts.clone(); }
	public synchronized int[] getWatchdogFallbacks() { return watchdogFallbacks.clone(); }
	public synchronized byte[] getTimerPara() { return timerPara.clone(); }
	public synchronized List<String> metopaCommands() { return new ArrayList<>(metopaCommands); }

	/** The count of meter i now: its base plus rate[i] per second since it was set or reset. */
	public synchronized long getMeterCount(int i) {
		return countBase[i] + (System.currentTimeMillis() - countStart[i]) / 1000L * countRate[i];
	}

	public synchronized void setMeterCount(int i, long count) {
		countBase[i] = count;
		countStart[i] = System.currentTimeMillis();
	}

	/** Counts per second of each meter. */
	public synchronized void setRates(int... rates) {
		for (int i = 0; i < 8; i++) {
			countBase[i] = getMeterCount(i);
			countStart[i] = System.currentTimeMillis();
		}
		countRate = rates.clone();
	}

	/** The timer program nr (11 bytes: nr, start h/m, end h/m, year, month, day, weekday, channel, on/off), or null. */
	public synchronized byte[] getTimerProgram(int nr) {
		byte[] p = timerPrograms.get(nr);
		return p == null ? null : p.clone();
	}

	public synchronized void setTimerProgram(byte[] program) {
		timerPrograms.put(program[0] & 0xFF, program.clone());
	}

	public synchronized int getTimerProgramCount() {
		return timerPrograms.size();
	}

	/** Stores a period (its start, GMT, on a quarter hour) with one value per channel. */
	public synchronized void addPeriod(long time, int... values) {
		periods.put(time - time % PERIOD, values.clone());
	}

	/** Stores every quarter hour from from till till, channel k holding (quarter index * (k+1)) % 65536. */
	public synchronized void fillPeriods(long from, long till) {
		for (long t = from - from % PERIOD; t <= till; t += PERIOD) {
			int[] v = new int[8];
			for (int k = 0; k < 8; k++) v[k] = (int) ((t / PERIOD) * (k + 1) % 65536);
			periods.put(t, v);
		}
	}

	public synchronized TreeMap<Long, int[]> periods() {
		return new TreeMap<>(periods);
	}

	/** Adds an event at the given time with the relay states. */
	public synchronized void addEvent(long time, int relais) {
		Calendar c = cet();
		c.setTimeInMillis(time);
		events.add(new byte[] {(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) relais});
	}

	// ------------------------------------------------------------------ frames

	/** An ASCII frame "/...!" for an attached Metopa meter: answered with a line ending in LF. */
	@Override
	protected int other(byte[] data, int pos, OutputStream out) throws IOException {
		if ((data[pos] & 0xFF) != '/') return 1;
		int end = pos;
		while (end < data.length && data[end] != '!') end++;
		if (end >= data.length) return 0;
		String cmd = new String(data, pos, end - pos + 1, StandardCharsets.ISO_8859_1);
		metopaCommands.add(cmd);
		out.write(("/" + cmd.substring(1, Math.min(cmd.length(), 4)) + "OK\r\n").getBytes(StandardCharsets.ISO_8859_1));
		return end - pos + 1;
	}

	static Calendar cet() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"));
		c.clear();
		return c;
	}

	/** count quarter-hour records from start: 8 channels of 2 bytes and a status byte (2 = stored). */
	void records(ByteArrayOutputStream o, long start, int count) {
		for (int i = 0; i < count; i++) {
			int[] v = periods.get(start + i * PERIOD);
			for (int k = 0; k < 8; k++) {
				int x = v != null && k < v.length ? v[k] : 0;
				o.write((x >> 8) & 0xFF);
				o.write(x & 0xFF);
			}
			o.write(v != null ? 2 : 0);
		}
	}

	/** Mask and filter: filter 0 sets all flags to the mask, else only the filtered ones. */
	// ------------------------------------------------------------------ commands

	@Override
	protected byte[] command(int cmd, byte[] d, ByteArrayOutputStream o) {
		switch (cmd) {
			case 0x03:
			case 0x04:
				if (periods.isEmpty()) return error(4);
				writeDate(o, gmt(), cmd == 0x03 ? periods.firstKey() : periods.lastKey(), true);
				o.write(0);
				return reply(cmd, o.toByteArray());
			case 0x05: {
				long start = readDate(d, 0, false);
				int parts = d[6] & 0xFF;
				if (parts > 12) return error(3);
				o.write(parts);
				writeDate(o, cet(), start, false);
				records(o, start, parts);
				return reply(cmd, o.toByteArray());
			}
			case 0x07:
				periods.clear();
				return ack();
			case 0x0B:
				if (d.length > 0) {
					saveRelaisState = d[0] != 0;
					for (int i = 0; i < 8; i++) {
						watchdogTimeouts[i] = d[1 + 2 * i] & 0xFF;
						watchdogFallbacks[i] = d[2 + 2 * i] & 0xFF;
					}
					return ack();
				}
				o.write(saveRelaisState ? 1 : 0);
				for (int i = 0; i < 8; i++) {
					o.write(watchdogTimeouts[i]);
					o.write(watchdogFallbacks[i]);
				}
				return reply(cmd, o.toByteArray());
			case 0x16: {
				int mask = d.length > 0 ? d[0] & 0xFF : 0;
				for (int i = 0; i < 8; i++) if (mask == 0 || (mask & (1 << i)) != 0) setMeterCount(i, 0);
				return ack();
			}
			case '@': {
				if (d.length >= 11) {
					int nr = d[0] & 0xFF;
					boolean empty = true;
					for (int i = 1; i < 11; i++) empty &= d[i] == 0;
					if (nr == 255 && empty) timerPrograms.clear();
					else if (empty) timerPrograms.remove(nr);
					else timerPrograms.put(nr, java.util.Arrays.copyOf(d, 11));
					return ack();
				}
				int nr = d.length > 0 ? d[0] & 0xFF : 0;
				byte[] p = timerPrograms.get(nr);
				if (p == null) {
					p = new byte[11];
					p[0] = (byte) nr;
				}
				return reply(cmd, p);
			}
			case 'A':
				if (d.length >= 16) {
					timerPara = java.util.Arrays.copyOf(d, 16);
					return ack();
				}
				return reply(cmd, timerPara);
			case 0xFA: {
				int p = (d.length > 0 ? d[0] & 0xFF : 0) * 10;
				for (int i = p; i < p + 10; i++) o.writeBytes(i < events.size() ? events.get(i) : new byte[6]);
				return reply(cmd, o.toByteArray());
			}
			case 0xFC:
				return dump();
			default:
				return super.command(cmd, d, o);
		}
	}

	/** The memory dump: firmware, serial, one day block per day, no M-Bus frames, no event records. */
	byte[] dump() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write((version >> 8) & 0xFF);
		o.write(version & 0xFF);
		o.writeBytes(ascii(serial, 8));
		if (!periods.isEmpty()) {
			long day = periods.firstKey() - periods.firstKey() % 86400000L;
			for (; day <= periods.lastKey(); day += 86400000L) {
				o.write(96);
				writeDate(o, cet(), day, false);
				records(o, day, 96);
			}
		}
		o.write(0);
		o.write(0);
		o.write(0);
		o.write(0);
		byte[] payload = o.toByteArray();
		byte[] f = new byte[payload.length + 13];
		f[0] = 0x68;
		f[3] = 0x68;
		f[4] = 0x08;
		f[5] = (byte) address;
		f[6] = (byte) 0xFC;
		f[7] = (byte) (payload.length >> 24);
		f[8] = (byte) (payload.length >> 16);
		f[9] = (byte) (payload.length >> 8);
		f[10] = (byte) payload.length;
		System.arraycopy(payload, 0, f, 11, payload.length);
		f[f.length - 2] = checksum(f, 4, f.length - 2);
		f[f.length - 1] = 0x16;
		return f;
	}
}
