/*
 * Stand-in for an OptoLog peak-demand logger (device type 9 of TorroNex) on the long-frame
 * stand-in (standin.eabox.LongFrameStandIn): a TCP server on 127.0.0.1 that takes the frames
 * 68 L L 68 53 A CMD data CS 16 and answers reads with a long frame and writes with E5. It holds
 * its state - clock (GMT), the
 * 50-byte system parameter block, eight 47-byte load blocks (load nr, 16-character name, ...),
 * relays, synchron flags, inputs, 8 meters, temperatures (asked at the addresses '!' and '"'),
 * identifier, serial, address, the impulses of input 1 per quarter hour (GMT) and the switch
 * statistics per day - and answers from it. The online value (command 40) is worked out from the
 * clock and the quarter-hour impulses of the current period. The firmware update (CMD FE
 * "ma1c93ko23" crc "2T" length) is acknowledged with E5 and the file, sent raw afterwards, with a
 * second E5.
 */
package standin.optolog;

import standin.eabox.LongFrameStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TreeMap;

public class OptoLogStandIn extends LongFrameStandIn {

	public static final long PERIOD = 900000L;
	static final long DAY = 86400000L;

	final long[] meterCount = new long[8];
	byte[] sysPara = new byte[50];
	final byte[][] loads = new byte[8][47];
	final TreeMap<Long, Integer> periods = new TreeMap<>();
	final TreeMap<Long, int[]> switchDays = new TreeMap<>();

	/** Listens on 127.0.0.1 at the given port (0 = any free port), with device address 1. */
	public OptoLogStandIn(int port) throws IOException {
		super(port, "ma1c93ko23");
		version = 105;
		identifier = "OptoLog Stand-in";
		serial = "00012345";
		// pulse ratio 0.5 (500 thousandths), unit kW, maximum 100/120 kW, factor 10, trend 15 s,
		// basic idle 1 min
		int4(sysPara, 0, 500);
		System.arraycopy(ascii("kW", 10), 0, sysPara, 4, 10);
		int4(sysPara, 14, 100);
		int4(sysPara, 18, 120);
		int4(sysPara, 22, 500);
		int4(sysPara, 26, 600);
		sysPara[30] = 10;
		sysPara[31] = 15;
		sysPara[32] = 1;
		for (int i = 0; i < 8; i++) {
			loads[i][0] = (byte) (i + 1);
			System.arraycopy(ascii("Verbraucher " + (i + 1), 16), 0, loads[i], 1, 16);
			int4(loads[i], 17, 10 * (i + 1));
			int4(loads[i], 21, 10 * (i + 1) * 2 * 10);
			loads[i][25] = (byte) (10 + i);
		}
		start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10009;
		OptoLogStandIn s = new OptoLogStandIn(port);
		s.fillPeriods(System.currentTimeMillis() - 3 * DAY, System.currentTimeMillis());
		System.out.println("OptoLog stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ state

	public synchronized byte[] getSysPara() { return sysPara.clone(); }
	public synchronized byte[] getLoad(int nr) { return loads[nr - 1].clone(); }
	public synchronized long getMeterCount(int i) { return meterCount[i]; }
	public synchronized void setMeterCount(int i, long count) { meterCount[i] = count; }

	/** The impulses of input 1 in the quarter hour that starts at time (GMT). */
	public synchronized void addPeriod(long time, int impulses) {
		periods.put(time - time % PERIOD, impulses);
	}

	/** Every quarter hour from from till till, holding (quarter index % 500). */
	public synchronized void fillPeriods(long from, long till) {
		for (long t = from - from % PERIOD; t <= till; t += PERIOD) {
			periods.put(t, (int) ((t / PERIOD) % 500));
		}
	}

	public synchronized TreeMap<Long, Integer> periods() {
		return new TreeMap<>(periods);
	}

	/**
	 * The switch statistics of the local day that holds time: count and minutes of loads 1-8
	 * (-1 = not switched).
	 */
	public synchronized void setSwitchDay(long time, int[] countAndMinutes) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		switchDays.put(dayKey(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
				countAndMinutes.clone());
	}

	static long dayKey(int year, int month, int day) {
		return year * 10000L + month * 100L + day;
	}

	// ------------------------------------------------------------------ frames

	static void int4(byte[] b, int pos, long v) {
		b[pos] = (byte) (v >> 24);
		b[pos + 1] = (byte) (v >> 16);
		b[pos + 2] = (byte) (v >> 8);
		b[pos + 3] = (byte) v;
	}

	static void short2(ByteArrayOutputStream o, int v) {
		o.write((v >> 8) & 0xFF);
		o.write(v & 0xFF);
	}

	static int int4(byte[] b, int pos) {
		return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
	}

	/**
	 * The current period from the clock: seconds in it, the impulses so far (of the stored period,
	 * in proportion to the elapsed time) as power over the whole period, the maximum 1 of the
	 * system parameters, the trend and the correction value (maximum - trend).
	 */
	byte[] online() {
		long now = getTime();
		long start = now - now % PERIOD;
		int sec = (int) ((now - start) / 1000L);
		Integer impulses = periods.get(start);
		double ratio = int4(sysPara, 0) / 1000.0;
		int work = impulses == null ? 0 : (int) (impulses * ratio * 4 * sec / 900);
		int trend = sec > 0 ? work * 900 / sec : 0;
		int max = int4(sysPara, 14);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		short2(o, sec);
		int4(o, work);
		int4(o, trend);
		int4(o, max);
		int4(o, trend);
		int4(o, max - trend);
		o.write(1);
		o.write(relais);
		o.writeBytes(new byte[10]);
		return o.toByteArray();
	}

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
			case 0x07:
				periods.clear();
				return ack();
			case 0x16:
				for (int i = 0; i < 8; i++) meterCount[i] = 0;
				return ack();
			case '$':
				return reply(cmd, sysPara);
			case '%':
				if (d.length < 50) return error(3);
				sysPara = java.util.Arrays.copyOf(d, 50);
				return ack();
			case '&': {
				int nr = d.length >= 5 ? d[4] & 0xFF : 0;
				if (nr < 1 || nr > 8) return error(4);
				return reply(cmd, loads[nr - 1]);
			}
			case '\'': {
				int nr = d.length >= 47 ? d[0] & 0xFF : 0;
				if (nr < 1 || nr > 8) return error(3);
				loads[nr - 1] = java.util.Arrays.copyOf(d, 47);
				return ack();
			}
			case 40:
				return reply(cmd, online());
			case ')': {
				int[] v = switchDays.get(dayKey((d[2] & 0xFF) * 100 + (d[3] & 0xFF), d[1] & 0xFF, d[0] & 0xFF));
				o.writeBytes(java.util.Arrays.copyOf(d, 4));
				for (int i = 0; i < 16; i++) short2(o, v == null || i >= v.length || v[i] < 0 ? 0xFFFF : v[i]);
				return reply(cmd, o.toByteArray());
			}
			case '+': {
				Calendar c = gmt();
				c.set((d[2] & 0xFF) * 100 + (d[3] & 0xFF), (d[1] & 0xFF) - 1, d[0] & 0xFF);
				long day = c.getTimeInMillis();
				if (periods.subMap(day, day + DAY).isEmpty()) return error(4);
				o.writeBytes(java.util.Arrays.copyOf(d, 4));
				for (long t = day; t < day + DAY; t += PERIOD) {
					Integer v = periods.get(t);
					short2(o, v == null ? 0xFFFF : v);
				}
				return reply(cmd, o.toByteArray());
			}
			case ',':
				for (int i = 0; i < 8; i++) o.write(loads[i], 1, 16);
				return reply(cmd, o.toByteArray());
			default:
				return super.command(cmd, d, o);
		}
	}
}
