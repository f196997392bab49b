/*
 * Stand-in for a ZEM meter data logger (device type 43 of TorroNex): a TCP server on 127.0.0.1
 * that takes the ZEM frames 1B group address password[4] length ... sum_lo sum_hi (sum = 16-bit
 * sum of bytes 1..n-3). The init request (measured-data type at 8, channel at 9, start day/month
 * at 10/11, end day/month at 12/13) selects the records of that channel inside the days and
 * answers 1A 04 00 count_lo count_hi handle_lo handle_hi sum_lo sum_hi 06; a data request (0x90 at
 * 8, channel at 9, type at 10, count at 11-12, position at 13-14, low byte first) answers
 * 1A 6*n 00 records sum_lo sum_hi 06 with the 6-byte records (value low/high, then seconds,
 * minutes, hour, day, HT, type, power fail, internal, month packed in 4 bytes). A wrong
 * password or group/address gets no answer. It holds its quarter-hour values per channel.
 */
package standin.zem;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ZEMStandIn extends TcpStandIn {

	public static final long PERIOD = 900000L;

	int group = 0x40;
	int address = 1;
	/** an empty password is sent as four zero bytes */
	byte[] password = new byte[4];
	int type = 0x80;
	/** channel -> time -> value */
	final TreeMap<Integer, TreeMap<Long, Integer>> channels = new TreeMap<>();
	List<Map.Entry<Long, Integer>> selection = new ArrayList<>();
	int initCount = 0;

	public ZEMStandIn(int port) throws IOException {
		super(port);
		start();
	}

	public static void main(String[] args) throws Exception {
		ZEMStandIn s = new ZEMStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10043);
		long now = System.currentTimeMillis();
		s.fill(1, now - 2 * 86400000L, now);
		System.out.println("ZEM stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	/** the password as the logger keeps it: four characters, shorter ones filled with '0' in front */
	public synchronized void setPassword(String p) {
		if (p.length() == 0) {
			password = new byte[4];
			return;
		}
		while (p.length() < 4) {
			p = "0" + p;
		}
		password = p.substring(0, 4).getBytes();
	}

	public synchronized void setAddress(int group, int address) {
		this.group = group;
		this.address = address;
	}

	public synchronized int getInitCount() { return initCount; }

	public synchronized void addValue(int channel, long time, int value) {
		channels.computeIfAbsent(channel, k -> new TreeMap<>()).put(time - time % 1000L, value);
	}

	/** quarter-hour values of the channel from from till till, counting 1, 2, 3, ... */
	public synchronized void fill(int channel, long from, long till) {
		long t = from - from % PERIOD;
		int n = 1;
		while (t <= till) {
			addValue(channel, t, n++);
			t += PERIOD;
		}
	}

	@Override
	protected void serve(Socket s) {
		try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				if (frame.size() == 0 && b != 0x1B) {
					continue;
				}
				frame.write(b);
				byte[] f = frame.toByteArray();
				if (f.length >= 8 && f.length >= (f[7] & 0xFF) + 10) {
					frame.reset();
					byte[] answer = answer(f);
					if (answer != null) {
						out.write(answer);
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	static int sum(byte[] f, int end) {
		int s = 0;
		for (int i = 1; i < end; i++) {
			s += f[i] & 0xFF;
		}
		return s & 0xFFFF;
	}

	synchronized byte[] answer(byte[] f) {
		int n = f.length;
		int s = sum(f, n - 2);
		if ((f[n - 2] & 0xFF) != (s & 0xFF) || (f[n - 1] & 0xFF) != (s >> 8)) {
			return null;
		}
		if ((f[1] & 0xFF) != group || (f[2] & 0xFF) != address) {
			return null;
		}
		if ((f[8] & 0xFF) == 0x90 && n >= 17) {
			int channel = f[9] & 0xFF;
			int count = (f[11] & 0xFF) | (f[12] & 0xFF) << 8;
			int pos = (f[13] & 0xFF) | (f[14] & 0xFF) << 8;
			ByteArrayOutputStream records = new ByteArrayOutputStream();
			for (int i = pos; i < pos + count && i < selection.size(); i++) {
				Map.Entry<Long, Integer> e = selection.get(i);
				records.writeBytes(record(e.getKey(), e.getValue(), type >> 7 & 7));
			}
			byte[] r = records.toByteArray();
			byte[] a = new byte[3 + r.length + 3];
			a[0] = 0x1A;
			a[1] = (byte) r.length;
			System.arraycopy(r, 0, a, 3, r.length);
			close(a);
			return a;
		}
		for (int i = 0; i < 4; i++) {
			if (f[3 + i] != password[i]) {
				return null;
			}
		}
		initCount++;
		int channel = f[9] & 0xFF;
		Calendar c = Calendar.getInstance();
		long from = dayStart(c, f[11] & 0xFF, f[10] & 0xFF);
		long till = dayStart(c, f[13] & 0xFF, f[12] & 0xFF) + 86400000L;
		selection = new ArrayList<>(channels.getOrDefault(channel, new TreeMap<>()).subMap(from, till).entrySet());
		byte[] a = new byte[] { 0x1A, 4, 0, (byte) selection.size(), (byte) (selection.size() >> 8), 0, 0, 0, 0, 6 };
		close(a);
		return a;
	}

	/** writes the sum before the closing ACK */
	static void close(byte[] a) {
		int s = sum(a, a.length - 3);
		a[a.length - 3] = (byte) s;
		a[a.length - 2] = (byte) (s >> 8);
		a[a.length - 1] = 6;
	}

	/** the start of the day (month 1..12) in the current year, or the last one if it lies ahead */
	static long dayStart(Calendar now, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(now.get(Calendar.YEAR), month - 1, day);
		if (month > now.get(Calendar.MONTH) + 1) {
			c.add(Calendar.YEAR, -1);
		}
		return c.getTimeInMillis();
	}

	static byte[] record(long time, int value, int messtyp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int sec = c.get(Calendar.SECOND);
		int min = c.get(Calendar.MINUTE);
		int h = c.get(Calendar.HOUR_OF_DAY);
		int d = c.get(Calendar.DAY_OF_MONTH);
		int m = c.get(Calendar.MONTH) + 1;
		byte[] b = new byte[6];
		b[0] = (byte) value;
		b[1] = (byte) (value >> 8);
		b[2] = (byte) (sec & 63 | (min & 3) << 6);
		b[3] = (byte) (min >> 2 & 15 | (h & 15) << 4);
		b[4] = (byte) (h >> 4 & 1 | (d & 31) << 1 | (messtyp & 1) << 7);
		b[5] = (byte) (messtyp >> 1 & 3 | (m & 15) << 4);
		return b;
	}
}
