/*
 * Stand-in for an OptoLog peak-demand logger (device type 9 of TorroNex): a TCP server on
 * 127.0.0.1 that takes the long frames of the MSL family, 68 L L 68 53 A CMD data CS 16, and
 * answers reads with 68 L L 68 08 A CMD payload CS 16 (payload from byte 7; CMD FF = error with
 * its code in byte 7) and writes with the single byte E5. It holds its state - clock (GMT), the
 * 50-byte system parameter block, eight 47-byte load blocks (load nr, 16-character name, ...),
 * relays, synchron flags, inputs, 8 meters, temperatures (asked at the addresses '!' and '"'),
 * identifier, serial, address, the impulses of input 1 per quarter hour (GMT) and the switch
 * statistics per day - and answers from it. The online value (command 40) is worked out from the
 * clock and the quarter-hour impulses of the current period. The firmware update (CMD FE
 * "ma1c93ko23" crc "2T" length) is acknowledged with E5 and the file, sent raw afterwards, with a
 * second E5.
 */
package standin.optolog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;

public class OptoLogStandIn implements AutoCloseable {

	public static final int ACK = 0xE5;
	public static final long PERIOD = 900000L;
	static final long DAY = 86400000L;

	final ServerSocket server;
	volatile boolean running = true;
	final List<Socket> sockets = new ArrayList<>();

	int address = 1;
	long clockOffset = 0L;
	int version = 105;
	String identifier = "OptoLog Stand-in";
	String serial = "00012345";
	byte[] serialArea = new byte[15];
	int relais = 0;
	int synchron = 0;
	int inputs = 0;
	final long[] meterCount = new long[8];
	final int[] temperatures = new int[8];
	byte[] sysPara = new byte[50];
	final byte[][] loads = new byte[8][47];
	final TreeMap<Long, Integer> periods = new TreeMap<>();
	final TreeMap<Long, int[]> switchDays = new TreeMap<>();
	byte[] firmware = null;
	ByteArrayOutputStream update = null;
	int updateLength = 0;
	int updateCrc = 0;
	int frames = 0;

	/** Listens on 127.0.0.1 at the given port (0 = any free port), with device address 1. */
	public OptoLogStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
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
		Thread t = new Thread(this::accept, "OptoLogStandIn");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10009;
		OptoLogStandIn s = new OptoLogStandIn(port);
		s.fillPeriods(System.currentTimeMillis() - 3 * DAY, System.currentTimeMillis());
		System.out.println("OptoLog stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	// ------------------------------------------------------------------ state

	public synchronized int getAddress() { return address; }
	public synchronized void setAddress(int address) { this.address = address; }
	public synchronized long getTime() { return System.currentTimeMillis() + clockOffset; }
	public synchronized void setTime(long time) { clockOffset = time - System.currentTimeMillis(); }
	public synchronized String getIdentifier() { return identifier; }
	public synchronized String getSerial() { return serial; }
	public synchronized int getRelais() { return relais; }
	public synchronized int getSynchron() { return synchron; }
	public synchronized void setInputs(int inputs) { this.inputs = inputs; }
	public synchronized byte[] getSysPara() { return sysPara.clone(); }
	public synchronized byte[] getLoad(int nr) { return loads[nr - 1].clone(); }
	public synchronized byte[] getFirmware() { return firmware; }
	public synchronized int getFrameCount() { return frames; }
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

	// ------------------------------------------------------------------ connection

	void accept() {
		while (running) {
			try {
				Socket s = server.accept();
				synchronized (sockets) {
					sockets.add(s);
				}
				Thread t = new Thread(() -> serve(s), "OptoLogStandIn-connection");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e) {
				if (!running) return;
			}
		}
	}

	@Override
	public void close() throws IOException {
		running = false;
		server.close();
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

	void serve(Socket socket) {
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
				out.flush();
			}
		}
		catch (IOException e) {
		}
	}

	/** Handles one unit from data[pos]; returns the bytes used, or 0 while it is incomplete. */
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
		if ((data[pos] & 0xFF) != 0x68) return 1;
		if (rest < 4) return 0;
		int l = data[pos + 1] & 0xFF;
		if (rest < l + 6) return 0;
		byte[] f = new byte[l + 6];
		System.arraycopy(data, pos, f, 0, f.length);
		if (f[3] == 0x68 && (f[f.length - 1] & 0xFF) == 0x16 && checksum(f, 4, f.length - 2) == f[f.length - 2]) {
			frames++;
			byte[] reply = command(f);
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

	byte[] reply(int cmd, byte[] payload) {
		byte[] f = new byte[payload.length + 9];
		f[0] = 0x68;
		f[1] = (byte) (payload.length + 3);
		f[2] = f[1];
		f[3] = 0x68;
		f[4] = 0x08;
		f[5] = (byte) address;
		f[6] = (byte) cmd;
		System.arraycopy(payload, 0, f, 7, payload.length);
		f[f.length - 2] = checksum(f, 4, f.length - 2);
		f[f.length - 1] = 0x16;
		return f;
	}

	byte[] error(int code) {
		return reply(0xFF, new byte[] {(byte) code});
	}

	static byte[] ack() {
		return new byte[] {(byte) ACK};
	}

	/** CRC-16 with polynomial 0x1021 and initial value 0, as the update header carries it. */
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

	static void writeDate(ByteArrayOutputStream o, long time) {
		Calendar c = gmt();
		c.setTimeInMillis(time);
		o.write(c.get(Calendar.DAY_OF_MONTH));
		o.write(c.get(Calendar.MONTH) + 1);
		o.write(c.get(Calendar.YEAR) / 100);
		o.write(c.get(Calendar.YEAR) % 100);
		o.write(c.get(Calendar.HOUR_OF_DAY));
		o.write(c.get(Calendar.MINUTE));
		o.write(c.get(Calendar.SECOND));
	}

	static void int4(byte[] b, int pos, long v) {
		b[pos] = (byte) (v >> 24);
		b[pos + 1] = (byte) (v >> 16);
		b[pos + 2] = (byte) (v >> 8);
		b[pos + 3] = (byte) v;
	}

	static void int4(ByteArrayOutputStream o, long v) {
		o.write((int) (v >> 24) & 0xFF);
		o.write((int) (v >> 16) & 0xFF);
		o.write((int) (v >> 8) & 0xFF);
		o.write((int) v & 0xFF);
	}

	static void short2(ByteArrayOutputStream o, int v) {
		o.write((v >> 8) & 0xFF);
		o.write(v & 0xFF);
	}

	static int int4(byte[] b, int pos) {
		return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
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

	/** Mask and filter: filter 0 sets all flags to the mask, else only the filtered ones. */
	static int flags(int old, byte[] d) {
		int mask = d[0] & 0xFF;
		int filter = d.length > 1 ? d[1] & 0xFF : 0;
		return filter == 0 ? mask : (old & ~filter) | (mask & filter);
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

	byte[] command(byte[] f) {
		int a = f[5] & 0xFF;
		int cmd = f[6] & 0xFF;
		byte[] d = new byte[f.length - 9];
		System.arraycopy(f, 7, d, 0, d.length);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		if (cmd == 0x12 && (a == '!' || a == '"')) {
			for (int i = 0; i < 4; i++) int4(o, temperatures[(a - '!') * 4 + i]);
			return reply(cmd, o.toByteArray());
		}
		if (a != address) return null;
		switch (cmd) {
			case 0x01:
				writeDate(o, getTime());
				return reply(cmd, o.toByteArray());
			case 0x02: {
				Calendar c = gmt();
				c.set((d[2] & 0xFF) * 100 + (d[3] & 0xFF), (d[1] & 0xFF) - 1, d[0] & 0xFF, d[4] & 0xFF, d[5] & 0xFF,
						d[6] & 0xFF);
				setTime(c.getTimeInMillis());
				return ack();
			}
			case 0x03:
			case 0x04:
				if (periods.isEmpty()) return error(4);
				writeDate(o, cmd == 0x03 ? periods.firstKey() : periods.lastKey());
				o.write(0);
				return reply(cmd, o.toByteArray());
			case 0x06:
				return reply(cmd, new byte[] {(byte) (version >> 8), (byte) version});
			case 0x07:
				periods.clear();
				return ack();
			case 0x10:
				relais = flags(relais, d);
				return ack();
			case 0x11:
				return reply(cmd, new byte[] {(byte) relais});
			case 0x12:
				for (int i = 0; i < 8; i++) int4(o, meterCount[i]);
				return reply(cmd, o.toByteArray());
			case 0x13:
				synchron = flags(synchron, d);
				return ack();
			case 0x14:
				return reply(cmd, new byte[] {(byte) synchron});
			case 0x15:
				return reply(cmd, new byte[] {(byte) inputs});
			case 0x16:
				for (int i = 0; i < 8; i++) meterCount[i] = 0;
				return ack();
			case ' ':
				identifier = text(d, 0, d.length).trim();
				return ack();
			case '!':
				o.writeBytes(ascii(identifier, 32));
				o.writeBytes(ascii(serial, 8));
				return reply(cmd, o.toByteArray());
			case '#':
				address = d[0] & 0xFF;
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
			case 0xFD:
				serialArea = d.clone();
				serial = text(d, 0, Math.min(8, d.length));
				return ack();
			case 0xFE:
				if (d.length >= 16 && text(d, 0, 10).equals("ma1c93ko23")) {
					updateCrc = ((d[10] & 0xFF) << 8) | (d[11] & 0xFF);
					updateLength = ((d[14] & 0xFF) << 8) | (d[15] & 0xFF);
					update = new ByteArrayOutputStream();
					return ack();
				}
				return error(4);
			default:
				return error(4);
		}
	}
}
