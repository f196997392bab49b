/*
 * Stand-in for the devices that speak the MSL long frame - MSL, E-Box, MSL2, EDL and GSM alarm
 * unit: a TCP server on 127.0.0.1 that takes requests 68 L L 68 53 A CMD data CS 16 and answers
 * reads with 68 L L 68 08 A CMD payload CS 16 (payload from byte 7; CMD FF = error with its code
 * in byte 7) and writes with the single byte E5. It holds its state - clock, 15-minute periods of
 * its channels, identifier, address, flags, meter counts, temperatures, tanks, parameter and SMS
 * texts, SMS list and counters, telephones, events, the MSL2 configuration, analog values, M-Bus
 * slots and transparent settings, and M-Bus meters behind its gateway - and answers from it.
 * The memory dump (command FC) has L = 0 and its payload length in bytes 7..10: firmware (2),
 * serial (8), day blocks [count dd MM cc yy hh mm] + records ended by a 0, the number of M-Bus
 * frames and the frames, the number of event records (2) and the records. A record holds 2 bytes
 * per channel (high byte first; an MSL2's logged digital inputs without impulses low byte first)
 * and a status byte (2 = stored). Times are GMT.
 * In transparent mode (CMD 10 with 02 03, or MSL2 'T') it passes M-Bus frames to its meters.
 * The firmware update (CMD FE "kq0m2fg754" crc "2T" length) is acknowledged with E5 and the
 * file, sent raw afterwards, with a second E5.
 */
package standin.msl;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class MSLStandIn extends TcpStandIn {

	public static final int ACK = 0xE5;
	static final long PERIOD = 900000L;
	/** Time base of the event records: 1901-01-01 00:00 GMT+01:00. */
	static final long EVENT_BASE = -2177456400000L;

	int address = 1;
	long clockOffset = 0L;
	int version = 155;
	String identifier = "MSL Stand-in";
	String serial = "00012345";
	int relais = 0;
	int synchron = 0;
	int inputs = 0;
	int inputState = 0;
	final Map<Integer, int[]> meterCounts = new HashMap<>();
	final int[] temperatures = new int[8];
	final TreeMap<Long, int[]> periods = new TreeMap<>();
	int channelCount = 8;
	final String[] paraTexts = new String[32];
	byte[] smsList = new byte[16 * 15];
	int smsDayCount = 5;
	int smsSendCount = 0;
	boolean sms19Z = false;
	final Map<Integer, byte[]> sms19ZRecords = new HashMap<>();
	String telephones = ";;;;";
	final long[][] tanks = new long[8][3];
	final List<byte[]> events = new ArrayList<>();
	final List<MSLMeter> meters = new ArrayList<>();
	boolean transparent = false;
	int resetCount = 0;
	byte[] msl2Config = new byte[12];
	final int[][] analogValues = new int[8][3];
	byte[] mBusSlots = new byte[40];
	byte[] tranz = new byte[4];
	final Map<Integer, byte[]> smsSlots = new HashMap<>();
	byte[] serialArea = new byte[15];
	byte[] firmware = null;
	ByteArrayOutputStream update = null;
	int updateLength = 0;
	int updateCrc = 0;

	/**
	 * Listens on 127.0.0.1 at the given port (0 = any free port), with device address 1 and
	 * 8 channels.
	 */
	public MSLStandIn(int port) throws IOException {
		super(port);
		for (int i = 0; i < paraTexts.length; i++) paraTexts[i] = "";
		start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10002;
		MSLStandIn s = new MSLStandIn(port);
		s.fillPeriods(System.currentTimeMillis() - 3 * 86400000L, System.currentTimeMillis());
		s.addMeter(new MSLMeter(1, 12345678, 4711000, 123456, 652));
		System.out.println("MSL stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ state

	public synchronized int getAddress() {
		return address;
	}

	public synchronized void setAddress(int address) {
		this.address = address;
	}

	public synchronized long getTime() {
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized void setTime(long time) {
		clockOffset = time - System.currentTimeMillis();
	}

	public synchronized int getVersion() {
		return version;
	}

	public synchronized void setVersion(int version) {
		this.version = version;
	}

	public synchronized String getIdentifier() {
		return identifier;
	}

	public synchronized void setIdentifier(String identifier, String serial) {
		this.identifier = identifier;
		this.serial = serial;
	}

	public synchronized int getRelais() {
		return relais;
	}

	public synchronized int getSynchron() {
		return synchron;
	}

	public synchronized void setInputs(int inputs, int inputState) {
		this.inputs = inputs;
		this.inputState = inputState;
	}

	public synchronized void setMeterCounts(int address, int... counts) {
		meterCounts.put(address, counts.clone());
	}

	public synchronized int[] getMeterCounts(int address) {
		return meterCounts.getOrDefault(address, new int[4]).clone();
	}

	public synchronized void setTemperatures(int... t) {
		System.arraycopy(t, 0, temperatures, 0, Math.min(t.length, 8));
	}

	public synchronized void setChannelCount(int channelCount) {
		this.channelCount = channelCount;
	}

	/** Stores a period (its start, GMT, on a quarter hour) with one value per channel. */
	public synchronized void addPeriod(long time, int... values) {
		periods.put(time - time % PERIOD, values.clone());
	}

	/** Stores every quarter hour from from till till, channel k holding (quarter index * (k+1)) % 65536. */
	public synchronized void fillPeriods(long from, long till) {
		for (long t = from - from % PERIOD; t <= till; t += PERIOD) {
			int[] v = new int[channelCount];
			for (int k = 0; k < channelCount; k++) v[k] = (int) ((t / PERIOD) * (k + 1) % 65536);
			periods.put(t, v);
		}
	}

	public synchronized TreeMap<Long, int[]> periods() {
		return new TreeMap<>(periods);
	}

	public synchronized String getParaText(int index) {
		return paraTexts[index];
	}

	public synchronized void setParaText(int index, String text) {
		paraTexts[index] = text;
	}

	public synchronized String getTelephones() {
		return telephones;
	}

	public synchronized void setTank(int tank, long limit1, long limit2, long current) {
		tanks[tank - 1] = new long[] {limit1, limit2, current};
	}

	public synchronized long[] getTank(int tank) {
		return tanks[tank - 1].clone();
	}

	public synchronized void setSms19Z(boolean sms19Z) {
		this.sms19Z = sms19Z;
	}

	public synchronized int getSmsDayCount() {
		return smsDayCount;
	}

	public synchronized byte[] getSmsList() {
		return smsList.clone();
	}

	/** Adds an event at the given time (t1..t4, input state, state). */
	public synchronized void addEvent(long time, int t1, int t2, int t3, int t4, int inState, int state) {
		long s = (time - EVENT_BASE) / 1000L;
		events.add(new byte[] {(byte) (s >> 24), (byte) (s >> 16), (byte) (s >> 8), (byte) s, (byte) t1, (byte) t2,
				(byte) t3, (byte) t4, (byte) inState, (byte) state});
	}

	public synchronized MSLStandIn addMeter(MSLMeter meter) {
		meters.add(meter);
		return this;
	}

	public synchronized boolean isTransparent() {
		return transparent;
	}

	public synchronized int getResetCount() {
		return resetCount;
	}

	public synchronized byte[] getMSL2Config() {
		return msl2Config.clone();
	}

	public synchronized void setMSL2Config(byte[] config) {
		msl2Config = config.clone();
	}

	public synchronized void setAnalogValue(int index, int info, int type, int value) {
		analogValues[index] = new int[] {info, type, value};
	}

	public synchronized int[] getAnalogValue(int index) {
		return analogValues[index].clone();
	}

	public synchronized byte[] getMBusSlots() {
		return mBusSlots.clone();
	}

	public synchronized byte[] getTranz() {
		return tranz.clone();
	}

	public synchronized void setTranz(int baud, int bits, int parity) {
		tranz = new byte[] {(byte) (baud >> 8), (byte) baud, (byte) bits, (byte) parity};
	}

	public synchronized byte[] getSmsSlot(int nr) {
		return smsSlots.get(nr);
	}

	public synchronized byte[] getSerialArea() {
		return serialArea.clone();
	}

	public synchronized byte[] getFirmware() {
		return firmware;
	}

	// ------------------------------------------------------------------ connection

	@Override
	protected void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(200);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			while (running) {
				int n;
				try {
					n = in.read(b);
				}
				catch (SocketTimeoutException e) {
					continue;
				}
				if (n < 0) return;
				buffer.write(b, 0, n);
				byte[] data = buffer.toByteArray();
				int used;
				int pos = 0;
				while (pos < data.length && (used = handle(data, pos, out)) > 0) pos += used;
				buffer.reset();
				buffer.write(data, pos, data.length - pos);
			}
		}
		catch (IOException e) {
		}
	}

	/**
	 * Handles one unit from data[pos]; returns the bytes used, or 0 while it is incomplete.
	 */
	synchronized int handle(byte[] data, int pos, OutputStream out) throws IOException {
		int rest = data.length - pos;
		if (update != null) {
			int n = Math.min(rest, updateLength - update.size());
			update.write(data, pos, n);
			if (update.size() >= updateLength) {
				byte[] f = update.toByteArray();
				update = null;
				if (crc16(f) == updateCrc) {
					firmware = f;
					out.write(ACK);
				}
			}
			return n;
		}
		int first = data[pos] & 0xFF;
		if (first == 0x10) {
			if (rest < 5) return 0;
			byte[] f = new byte[5];
			System.arraycopy(data, pos, f, 0, 5);
			if (transparent) shortFrame(f, out);
			return 5;
		}
		if (first != 0x68) return 1;
		if (rest < 4) return 0;
		int l = data[pos + 1] & 0xFF;
		if (rest < l + 6) return 0;
		byte[] f = new byte[l + 6];
		System.arraycopy(data, pos, f, 0, f.length);
		if (f[3] == 0x68 && (f[f.length - 1] & 0xFF) == 0x16 && checksum(f, 4, f.length - 2) == f[f.length - 2]) {
			byte[] reply = transparent ? transparentFrame(f) : command(f);
			if (reply != null) out.write(reply);
		}
		return f.length;
	}

	// ------------------------------------------------------------------ frames

	static byte checksum(byte[] b, int from, int to) {
		int cs = 0;
		for (int i = from; i < to; i++) cs += b[i] & 0xFF;
		return (byte) cs;
	}

	/** 68 L L 68 user data CS 16. */
	static byte[] longFrame(byte[] user) {
		byte[] f = new byte[user.length + 6];
		f[0] = 0x68;
		f[1] = (byte) user.length;
		f[2] = (byte) user.length;
		f[3] = 0x68;
		System.arraycopy(user, 0, f, 4, user.length);
		f[f.length - 2] = checksum(f, 4, 4 + user.length);
		f[f.length - 1] = 0x16;
		return f;
	}

	byte[] reply(int cmd, byte[] payload) {
		byte[] u = new byte[payload.length + 3];
		u[0] = 0x08;
		u[1] = (byte) address;
		u[2] = (byte) cmd;
		System.arraycopy(payload, 0, u, 3, payload.length);
		return longFrame(u);
	}

	byte[] error(int code) {
		return reply(0xFF, new byte[] {(byte) code});
	}

	static byte[] ack() {
		return new byte[] {(byte) ACK};
	}

	/** CRC-16 with polynomial 0x1021 and initial value 0, as the firmware header carries it. */
	static int crc16(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			crc &= 0xFFFF;
		}
		return crc;
	}

	static Calendar gmt() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.clear();
		return c;
	}

	/** dd MM cc yy hh mm ss from data[p]. */
	static long readDate(byte[] d, int p, boolean seconds) {
		Calendar c = gmt();
		c.set((d[p + 2] & 0xFF) * 100 + (d[p + 3] & 0xFF), (d[p + 1] & 0xFF) - 1, d[p] & 0xFF, d[p + 4] & 0xFF,
				d[p + 5] & 0xFF, seconds ? d[p + 6] & 0xFF : 0);
		return c.getTimeInMillis();
	}

	static void writeDate(ByteArrayOutputStream o, long time, boolean seconds) {
		Calendar c = gmt();
		c.setTimeInMillis(time);
		o.write(c.get(Calendar.DAY_OF_MONTH));
		o.write(c.get(Calendar.MONTH) + 1);
		o.write(c.get(Calendar.YEAR) / 100);
		o.write(c.get(Calendar.YEAR) % 100);
		o.write(c.get(Calendar.HOUR_OF_DAY));
		o.write(c.get(Calendar.MINUTE));
		if (seconds) o.write(c.get(Calendar.SECOND));
	}

	static void int4(ByteArrayOutputStream o, long v) {
		o.write((int) (v >> 24) & 0xFF);
		o.write((int) (v >> 16) & 0xFF);
		o.write((int) (v >> 8) & 0xFF);
		o.write((int) v & 0xFF);
	}

	static long int4(byte[] d, int p) {
		return ((d[p] & 0xFFL) << 24) | ((d[p + 1] & 0xFFL) << 16) | ((d[p + 2] & 0xFFL) << 8) | (d[p + 3] & 0xFFL);
	}

	static byte[] ascii(String s, int length) {
		byte[] b = new byte[length];
		byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t, 0, b, 0, Math.min(t.length, length));
		return b;
	}

	static String text(byte[] d, int from, int to) {
		int end = from;
		while (end < to && d[end] != 0) end++;
		return new String(d, from, end - from, StandardCharsets.ISO_8859_1);
	}

	/**
	 * The records of the periods of count quarter hours from start. The first channels are the
	 * digital inputs the MSL2 configuration logs; channel k of them without the impulse flag of
	 * input k is written low byte first.
	 */
	void records(ByteArrayOutputStream o, long start, int count) {
		int digital = Integer.bitCount(msl2Config[1] & 0x0F);
		for (int i = 0; i < count; i++) {
			int[] v = periods.get(start + i * PERIOD);
			for (int k = 0; k < channelCount; k++) {
				int x = v != null && k < v.length ? v[k] : 0;
				boolean loHi = k < digital && (msl2Config[0] & (1 << k)) == 0;
				o.write(loHi ? x & 0xFF : (x >> 8) & 0xFF);
				o.write(loHi ? (x >> 8) & 0xFF : x & 0xFF);
			}
			o.write(v != null ? 2 : 0);
		}
	}

	MSLMeter meter(int primaryAddress) {
		for (MSLMeter m : meters) if (m.getPrimaryAddress() == primaryAddress) return m;
		return null;
	}

	// ------------------------------------------------------------------ commands

	byte[] command(byte[] f) {
		int a = f[5] & 0xFF;
		int cmd = f[6] & 0xFF;
		byte[] d = new byte[f.length - 9];
		System.arraycopy(f, 7, d, 0, d.length);
		boolean own = a == address || a == 0;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		switch (cmd) {
			case 0x01:
				if (!own) return null;
				writeDate(o, getTime(), true);
				return reply(cmd, o.toByteArray());
			case 0x02:
				if (!own) return null;
				setTime(readDate(d, 0, true));
				return ack();
			case 0x03:
			case 0x04:
				if (!own) return null;
				if (periods.isEmpty()) return error(4);
				writeDate(o, cmd == 0x03 ? periods.firstKey() : periods.lastKey(), true);
				o.write(0);
				return reply(cmd, o.toByteArray());
			case 0x05: {
				if (!own) return null;
				long start = readDate(d, 0, false);
				int parts = d[6] & 0xFF;
				o.write(parts);
				writeDate(o, start, false);
				records(o, start, parts);
				return reply(cmd, o.toByteArray());
			}
			case 0x06:
				if (!own) return null;
				return reply(cmd, new byte[] {(byte) (version >> 8), (byte) version});
			case 0x07:
				if (!own) return null;
				periods.clear();
				return ack();
			case 0x0A: {
				int slot = a * 4 + (d[0] & 0xFF);
				if (slot >= paraTexts.length) return error(4);
				paraTexts[slot] = new String(d, 1, d.length - 1, StandardCharsets.ISO_8859_1);
				return ack();
			}
			case 0x0D: {
				int slot = a * 4 + (d[0] & 0xFF);
				if (slot >= paraTexts.length) return error(4);
				o.write(slot);
				o.writeBytes(paraTexts[slot].getBytes(StandardCharsets.ISO_8859_1));
				return reply(cmd, o.toByteArray());
			}
			case 0x0E:
				if (d.length == 0) return reply(cmd, new byte[] {(byte) smsDayCount, (byte) smsSendCount});
				if (d.length == 1 && !sms19Z) {
					smsDayCount = d[0] & 0xFF;
					return ack();
				}
				if (d.length == 1) {
					byte[] r = sms19ZRecords.getOrDefault(d[0] & 0xFF, new byte[36]);
					r[0] = d[0];
					return reply(cmd, r);
				}
				sms19ZRecords.put(d[0] & 0xFF, d.clone());
				return ack();
			case 0x0F:
				if (!own) return null;
				resetCount++;
				return ack();
			case 0x10:
				if (d.length == 2 && d[1] == 3) {
					transparent = d[0] == 2;
					return ack();
				}
				if (!own) return null;
				relais = flags(relais, d);
				return ack();
			case 0x11:
				if (!own) return null;
				return reply(cmd, new byte[] {(byte) relais});
			case 0x12: {
				if (a == 0x15 || a == 0x16) {
					for (int i = 0; i < 4; i++) {
						int t = temperatures[(a - 0x15) * 4 + i];
						o.write(t & 0xFF);
						o.write((t >> 8) & 0xFF);
						o.write((t >> 16) & 0xFF);
						o.write((t >> 24) & 0xFF);
					}
				}
				else {
					for (int c : getMeterCounts(a)) int4(o, c);
				}
				return reply(cmd, o.toByteArray());
			}
			case 0x13:
				if (!own) return null;
				synchron = flags(synchron, d);
				return ack();
			case 0x14:
				if (!own) return null;
				return reply(cmd, new byte[] {(byte) synchron});
			case 0x15:
				if (!own) return null;
				return reply(cmd, new byte[] {(byte) inputs, (byte) inputState});
			case 0x16:
				meterCounts.put(a, new int[4]);
				return ack();
			case 0x20:
				if (!own) return null;
				identifier = text(d, 0, d.length).trim();
				return ack();
			case 0x21:
				if (!own) return null;
				o.writeBytes(ascii(identifier, 32));
				o.writeBytes(ascii(serial, 8));
				return reply(cmd, o.toByteArray());
			case 0x23:
				if (a != address) return null;
				address = d[0] & 0xFF;
				return ack();
			case 0x2D: {
				int tank = d[0] & 0xFF;
				if (tank >= tanks.length) return error(4);
				if (d.length >= 9) {
					tanks[tank][0] = int4(d, 1);
					tanks[tank][1] = int4(d, 5);
					return ack();
				}
				o.write(tank);
				for (long v : tanks[tank]) int4(o, v);
				return reply(cmd, o.toByteArray());
			}
			case 0x30:
				if (d.length >= smsList.length) {
					smsList = java.util.Arrays.copyOf(d, smsList.length);
					return ack();
				}
				for (int i = 0; i < 16; i++) {
					int p = i * 15;
					int e = p;
					while (e < p + 10 && smsList[e] != ';') e++;
					if (smsList[e] != ';') continue;
					o.write(smsList, p, e - p + 5);
				}
				return reply(cmd, o.toByteArray());
			case 0x31:
				if (d.length > 0) {
					telephones = text(d, 0, d.length);
					return ack();
				}
				return reply(cmd, telephones.getBytes(StandardCharsets.ISO_8859_1));
			case 0x33:
				for (int[] v : analogValues) {
					o.write(v[0]);
					o.write(v[1]);
					o.write((v[2] >> 8) & 0xFF);
					o.write(v[2] & 0xFF);
				}
				return reply(cmd, o.toByteArray());
			case 0x50:
				if (d.length > 1) {
					smsSlots.put(d[0] & 0xFF, java.util.Arrays.copyOfRange(d, 1, d.length));
					return ack();
				}
				o.write(d[0]);
				o.writeBytes(smsSlots.getOrDefault(d[0] & 0xFF, new byte[0]));
				return reply(cmd, o.toByteArray());
			case 0x51:
				if (d.length > 0) {
					msl2Config = java.util.Arrays.copyOf(d, msl2Config.length);
					return ack();
				}
				return reply(cmd, msl2Config);
			case 0x53:
				if (d.length > 0) {
					mBusSlots = java.util.Arrays.copyOf(d, mBusSlots.length);
					return ack();
				}
				return reply(cmd, mBusSlots);
			case 0x54:
				if (d.length > 0) {
					boolean on = false;
					for (byte x : d) on |= x != 0;
					if (on) tranz = java.util.Arrays.copyOf(d, 4);
					transparent = on;
					return ack();
				}
				return reply(cmd, tranz);
			case 0x55: {
				MSLMeter m = a >= 1 && a <= meters.size() ? meters.get(a - 1) : null;
				return m == null ? error(4) : m.rspUd();
			}
			case 0x85:
				if ((d[0] & 0xFF) < 8) analogValues[d[0] & 0xFF][1] = d[1] & 0xFF;
				return ack();
			case 0xFA: {
				int p = (d[0] & 0xFF) * 10;
				for (int i = p; i < p + 10; i++) o.writeBytes(i < events.size() ? events.get(i) : new byte[10]);
				return reply(cmd, o.toByteArray());
			}
			case 0xFC:
				return dump();
			case 0xFD:
				serialArea = d.clone();
				return ack();
			case 0xFE:
				if (d.length >= 16 && text(d, 0, 10).equals("kq0m2fg754")) {
					updateCrc = ((d[10] & 0xFF) << 8) | (d[11] & 0xFF);
					updateLength = ((d[14] & 0xFF) << 8) | (d[15] & 0xFF);
					update = new ByteArrayOutputStream();
					return ack();
				}
				return error(4);
			default:
				return own ? error(4) : null;
		}
	}

	/** Mask and filter: filter 0 sets all flags to the mask, else only the filtered ones. */
	static int flags(int old, byte[] d) {
		int mask = d[0] & 0xFF;
		int filter = d.length > 1 ? d[1] & 0xFF : 0;
		return filter == 0 ? mask : (old & ~filter) | (mask & filter);
	}

	byte[] dump() {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write((version >> 8) & 0xFF);
		o.write(version & 0xFF);
		o.writeBytes(ascii(serial, 8));
		if (!periods.isEmpty()) {
			long day = periods.firstKey() - periods.firstKey() % 86400000L;
			for (; day <= periods.lastKey(); day += 86400000L) {
				o.write(96);
				writeDate(o, day, false);
				records(o, day, 96);
			}
		}
		o.write(0);
		o.write(meters.size());
		for (MSLMeter m : meters) o.writeBytes(m.rspUd());
		o.write((events.size() >> 8) & 0xFF);
		o.write(events.size() & 0xFF);
		for (byte[] e : events) o.writeBytes(e);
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

	// ------------------------------------------------------------------ transparent mode

	void shortFrame(byte[] f, OutputStream out) throws IOException {
		// The checksum and the stop byte of a short frame are never checked here. An M-Bus slave
		// differs: it ignores a short frame whose checksum (C + A, modulo 256) or stop byte 16 is
		// wrong.
		int c = f[1] & 0xFF;
		// A short frame to primary address 254 finds a meter here only when a meter has that
		// address, so otherwise nothing is sent back. On the M-Bus, every slave answers at address
		// 254 whatever its primary address.
		MSLMeter m = meter(f[2] & 0xFF);
		if (m == null) return;
		if (c == 0x40) {
			m.init();
			out.write(ACK);
		}
		else if (c == 0x5B || c == 0x7B) {
			out.write(m.rspUd());
		}
	}

	byte[] transparentFrame(byte[] f) {
		int cmd = f[6] & 0xFF;
		byte[] d = new byte[f.length - 9];
		System.arraycopy(f, 7, d, 0, d.length);
		if ((cmd == 0x10 && d.length == 2 && d[1] == 3) || cmd == 0x54) return command(f);
		if (cmd == 0x51) {
			MSLMeter m = (f[5] & 0xFF) == 0xFE && meters.size() == 1 ? meters.get(0) : meter(f[5] & 0xFF);
			if (m != null && d.length > 0 && (d[0] & 0xFF) == 0x0F) return m.engelmann(d);
			if (m != null && m.write(d)) return ack();
		}
		return null;
	}
}
