/*
 * Stand-in for an EA-Box (EA-Box type 6 of TorroNex): a TCP server on 127.0.0.1 that takes the
 * long frames of the MSL family, [01] 68 L L 68 53 A CMD data CS 16, and answers reads with
 * 68 L L 68 08 A CMD payload CS 16 (payload from byte 7; CMD FF = error with its code in byte 7)
 * and writes with the single byte E5. It holds its state - clock (GMT), 15-minute periods of 8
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

public class EABoxStandIn implements AutoCloseable {

	public static final int ACK = 0xE5;
	static final long PERIOD = 900000L;

	final ServerSocket server;
	volatile boolean running = true;
	final List<Socket> sockets = new ArrayList<>();

	int address = 1;
	long clockOffset = 0L;
	int version = 210;
	String identifier = "EA-Box Stand-in";
	String serial = "00054321";
	int relais = 0;
	int synchron = 0;
	int inputs = 0;
	final long[] countBase = new long[8];
	final long[] countStart = new long[8];
	int[] countRate = {1, 2, 3, 4, 5, 6, 7, 8};
	final int[] temperatures = new int[8];
	boolean saveRelaisState = false;
	final int[] watchdogTimeouts = new int[8];
	final int[] watchdogFallbacks = new int[8];
	final TreeMap<Integer, byte[]> timerPrograms = new TreeMap<>();
	byte[] timerPara = new byte[16];
	final TreeMap<Long, int[]> periods = new TreeMap<>();
	final List<byte[]> events = new ArrayList<>();
	final List<String> metopaCommands = new ArrayList<>();
	byte[] serialArea = new byte[15];
	byte[] firmware = null;
	ByteArrayOutputStream update = null;
	int updateLength = 0;
	int updateCrc = 0;
	int frames = 0;

	/** Listens on 127.0.0.1 at the given port (0 = any free port), with device address 1. */
	public EABoxStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		long now = System.currentTimeMillis();
		for (int i = 0; i < 8; i++) countStart[i] = now;
		Thread t = new Thread(this::accept, "EABoxStandIn");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10006;
		EABoxStandIn s = new EABoxStandIn(port);
		s.fillPeriods(System.currentTimeMillis() - 3 * 86400000L, System.currentTimeMillis());
		System.out.println("EA-Box stand-in on 127.0.0.1:" + s.getPort());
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
	public synchronized int getVersion() { return version; }
	public synchronized String getIdentifier() { return identifier; }
	public synchronized String getSerial() { return serial; }
	public synchronized int getRelais() { return relais; }
	public synchronized void setRelais(int relais) { this.relais = relais; }
	public synchronized int getSynchron() { return synchron; }
	public synchronized void setInputs(int inputs) { this.inputs = inputs; }
	public synchronized boolean isSaveRelaisState() { return saveRelaisState; }
	public synchronized int[] getWatchdogTimeouts() { return watchdogTimeouts.clone(); }
	public synchronized int[] getWatchdogFallbacks() { return watchdogFallbacks.clone(); }
	public synchronized byte[] getTimerPara() { return timerPara.clone(); }
	public synchronized byte[] getSerialArea() { return serialArea.clone(); }
	public synchronized byte[] getFirmware() { return firmware; }
	public synchronized List<String> metopaCommands() { return new ArrayList<>(metopaCommands); }
	public synchronized int getFrameCount() { return frames; }

	public synchronized void setTemperatures(int... t) {
		System.arraycopy(t, 0, temperatures, 0, Math.min(t.length, 8));
	}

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

	// ------------------------------------------------------------------ connection

	void accept() {
		while (running) {
			try {
				Socket s = server.accept();
				synchronized (sockets) {
					sockets.add(s);
				}
				Thread t = new Thread(() -> serve(s), "EABoxStandIn-connection");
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
		int first = data[pos] & 0xFF;
		if (first == '/') {
			int end = pos;
			while (end < data.length && data[end] != '!') end++;
			if (end >= data.length) return 0;
			String cmd = new String(data, pos, end - pos + 1, StandardCharsets.ISO_8859_1);
			metopaCommands.add(cmd);
			out.write(("/" + cmd.substring(1, Math.min(cmd.length(), 4)) + "OK\r\n").getBytes(StandardCharsets.ISO_8859_1));
			return end - pos + 1;
		}
		if (first != 0x68) return 1;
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

	static Calendar cet() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"));
		c.clear();
		return c;
	}

	/** dd MM cc yy hh mm [ss] from d[p], GMT. */
	static long readDate(byte[] d, int p, boolean seconds) {
		Calendar c = gmt();
		c.set((d[p + 2] & 0xFF) * 100 + (d[p + 3] & 0xFF), (d[p + 1] & 0xFF) - 1, d[p] & 0xFF, d[p + 4] & 0xFF,
				d[p + 5] & 0xFF, seconds ? d[p + 6] & 0xFF : 0);
		return c.getTimeInMillis();
	}

	static void writeDate(ByteArrayOutputStream o, Calendar c, long time, boolean seconds) {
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
	static int flags(int old, byte[] d) {
		int mask = d[0] & 0xFF;
		int filter = d.length > 1 ? d[1] & 0xFF : 0;
		return filter == 0 ? mask : (old & ~filter) | (mask & filter);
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
				writeDate(o, gmt(), getTime(), true);
				return reply(cmd, o.toByteArray());
			case 0x02:
				setTime(readDate(d, 0, true));
				return ack();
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
			case 0x06:
				return reply(cmd, new byte[] {(byte) (version >> 8), (byte) version});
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
			case 0x10:
				relais = flags(relais, d);
				return ack();
			case 0x11:
				return reply(cmd, new byte[] {(byte) relais});
			case 0x12:
				for (int i = 0; i < 8; i++) int4(o, getMeterCount(i));
				return reply(cmd, o.toByteArray());
			case 0x13:
				synchron = flags(synchron, d);
				return ack();
			case 0x14:
				return reply(cmd, new byte[] {(byte) synchron});
			case 0x15:
				return reply(cmd, new byte[] {(byte) inputs});
			case 0x16: {
				int mask = d.length > 0 ? d[0] & 0xFF : 0;
				for (int i = 0; i < 8; i++) if (mask == 0 || (mask & (1 << i)) != 0) setMeterCount(i, 0);
				return ack();
			}
			case 0x20:
				identifier = text(d, 0, d.length).trim();
				return ack();
			case 0x21:
				o.writeBytes(ascii(identifier, 32));
				o.writeBytes(ascii(serial, 8));
				return reply(cmd, o.toByteArray());
			case 0x23:
				address = d[0] & 0xFF;
				return ack();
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
			case 0xFD:
				serialArea = d.clone();
				serial = text(d, 0, Math.min(8, d.length));
				return ack();
			case 0xFE:
				if (d.length >= 16 && text(d, 0, 10).equals("djm560aqy8")) {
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
