/*
 * Stand-in for a Vida122 (device type 8 of TorroNex): a TCP server on 127.0.0.1 (as a serial line
 * reach it through a socat pseudo terminal) that speaks the Vida frame [ID][code][length][data]
 * [checksum] (length 0xFF: more than 254 data bytes; checksum = sum of all bytes before it, mod
 * 256). On connect it sends its identification frame (57 bytes, code 1). The password frame (ID
 * 0x12, code 2, text from byte 3) answers [12][0 = accepted / 1 = refused][0]; the protocol frame
 * (code 0) is taken without answer. After the login: data (ID 4, code 4, seconds at 3) answers the
 * records after that time, each [length][time s, 4 bytes][entries: channel, flag 0x70, float]
 * ended by a 0; clock read (ID 7, code 7) answers the seconds at 3; clock set (ID 6, code 6,
 * seconds at 3) sets the clock; gateway (ID 18, code 24) answers the gateway at 4..9. It holds its
 * quarter-hour records, clock and gateway.
 */
package standin.vida;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

public class VidaStandIn extends TcpStandIn {

	public static final long PERIOD = 900000L;

	String password = "vida";
	int deviceID = 5;
	long clockOffset = 0;
	long gateway = 192168001001L;
	final TreeMap<Long, double[]> records = new TreeMap<>();
	int logins = 0;

	public VidaStandIn(int port) throws IOException {
		super(port);
		start();
	}

	public static void main(String[] args) throws Exception {
		VidaStandIn s = new VidaStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10008);
		long now = System.currentTimeMillis();
		s.fill(now - 86400000L, now, 3);
		System.out.println("Vida stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public synchronized void setPassword(String password) { this.password = password; }
	public synchronized int getLoginCount() { return logins; }
	public synchronized long getTime() { return System.currentTimeMillis() + clockOffset; }
	public synchronized void setTime(long time) { clockOffset = time - System.currentTimeMillis(); }

	public synchronized void addRecord(long time, double[] values) {
		records.put(time - time % 1000L, values.clone());
	}

	/** quarter-hour records with channels channels; channel c of record n holds n * (c + 1) + 0.5 */
	public synchronized void fill(long from, long till, int channels) {
		long t = from - from % PERIOD;
		int n = 0;
		while (t <= till) {
			double[] v = new double[channels];
			for (int c = 0; c < channels; c++) {
				v[c] = n * (c + 1) + 0.5;
			}
			records.put(t, v);
			t += PERIOD;
			n++;
		}
	}

	@Override
	protected void serve(Socket s) {
		boolean[] login = new boolean[1];
		try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			byte[] ident = new byte[53];
			byte[] name = "Vida122 Stand-in".getBytes();
			System.arraycopy(name, 0, ident, 0, name.length);
			out.write(frame(deviceID, 1, ident));
			out.flush();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) >= 0) {
				frame.write(b);
				byte[] f = frame.toByteArray();
				if (f.length >= 4 && f.length == (f[2] & 0xFF) + 4) {
					frame.reset();
					if (f[f.length - 1] != checkSum(f, f.length - 1)) {
						continue;
					}
					byte[] answer = answer(f, login);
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

	synchronized byte[] answer(byte[] f, boolean[] login) {
		int id = f[0] & 0xFF;
		int code = f[1] & 0xFF;
		if (code == 0) {
			return null;
		}
		if (id == 0x12 && code == 2) {
			String text = new String(f, 3, f.length - 4).trim();
			login[0] = text.equals(password);
			if (login[0]) {
				logins++;
			}
			return frame(0x12, login[0] ? 0 : 1, new byte[0]);
		}
		if (!login[0]) {
			return frame(id, 1, new byte[0]);
		}
		if (id == 4 && code == 4) {
			long from = long4(f, 3) * 1000L;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			for (Map.Entry<Long, double[]> e : records.tailMap(from, false).entrySet()) {
				double[] v = e.getValue();
				int len = 5 + v.length * 6;
				data.write(len);
				long t = e.getKey() / 1000L;
				data.write((int) (t >> 24));
				data.write((int) (t >> 16));
				data.write((int) (t >> 8));
				data.write((int) t);
				for (int c = 0; c < v.length; c++) {
					int bits = Float.floatToIntBits((float) v[c]);
					data.write(c);
					data.write(0x70);
					data.write(bits >> 24);
					data.write(bits >> 16);
					data.write(bits >> 8);
					data.write(bits);
				}
			}
			data.write(0);
			return frame(4, 0, data.toByteArray());
		}
		if (id == 7 && code == 7) {
			long t = getTime() / 1000L;
			return frame(7, 0, new byte[] { (byte) (t >> 24), (byte) (t >> 16), (byte) (t >> 8), (byte) t });
		}
		if (id == 6 && code == 6) {
			setTime(long4(f, 3) * 1000L);
			return frame(6, 0, new byte[0]);
		}
		if (id == 18 && code == 24) {
			byte[] g = new byte[7];
			for (int i = 0; i < 6; i++) {
				g[1 + i] = (byte) (gateway >> (8 * (5 - i)));
			}
			return frame(18, 0, g);
		}
		return frame(id, 2, new byte[0]);
	}

	static long long4(byte[] f, int pos) {
		return (f[pos] & 0xFFL) << 24 | (f[pos + 1] & 0xFFL) << 16 | (f[pos + 2] & 0xFFL) << 8 | (f[pos + 3] & 0xFFL);
	}

	static byte checkSum(byte[] b, int end) {
		int s = 0;
		for (int i = 0; i < end; i++) {
			s += b[i] & 0xFF;
		}
		return (byte) s;
	}

	static byte[] frame(int id, int code, byte[] data) {
		byte[] f = new byte[data.length + 4];
		f[0] = (byte) id;
		f[1] = (byte) code;
		f[2] = (byte) (data.length > 254 ? 0xFF : data.length);
		System.arraycopy(data, 0, f, 3, data.length);
		f[f.length - 1] = checkSum(f, f.length - 1);
		return f;
	}
}
