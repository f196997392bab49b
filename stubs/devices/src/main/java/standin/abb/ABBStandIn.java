/*
 * Stand-in for an ABB electricity meter speaking IEC 62056-21 mode C (device type 4 of TorroNex):
 * a TCP server on 127.0.0.1. Sign-on "/?address!CRLF" (address empty or the meter's own) is
 * answered with the identification "/ABB5\@ABBSTANDIN CRLF" (baud character '5'); the
 * acknowledgement "ACK 0 Z 0 CRLF" gives the data readout (STX lines "!" CRLF ETX BCC) from the
 * registers it holds, "ACK 0 Z 1 CRLF" opens the programming mode (SOH P0 STX (seed) ETX BCC).
 * In programming mode it takes the password (SOH P1 STX (pwd) ETX BCC -> ACK or NAK), the load
 * profile read (SOH R5 STX P.01(Zyymmddhhmm;Zyymmddhhmm) ETX BCC -> STX P.01 header and rows ETX
 * BCC, times in UTC with flag 2) and the clock set (SOH W5 STX 0.9.1(yymmddhhmmss) ETX BCC ->
 * ACK). A frame with a wrong block check is answered with NAK, "SOH B0 ETX BCC" ends the session.
 */
package standin.abb;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class ABBStandIn implements AutoCloseable {
	public static final int SOH = 1, STX = 2, ETX = 3, ACK = 6, NAK = 0x15;
	public static final long PERIOD = 900000L;

	final ServerSocket server;
	volatile boolean running = true;
	String address = "12345678";
	String password = null;
	long clockOffset = 0;
	double importEnergy = 1234.5;
	double exportEnergy = 12.25;
	double maximum = 17.5;
	long maximumTime = 0;
	/** Quarter-hour values (UTC end of period -> P+ kW, P- kW). */
	final TreeMap<Long, double[]> profile = new TreeMap<>();
	int sessions = 0;

	/** Listens on 127.0.0.1 at the given port (0 = any free port). */
	public ABBStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		maximumTime = (System.currentTimeMillis() / PERIOD - 10) * PERIOD;
		Thread t = new Thread(this::accept, "ABBStandIn");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized void setPassword(String password) {
		this.password = password;
	}

	public synchronized void setAddress(String address) {
		this.address = address;
	}

	/** Sets the meter clock to the given time. */
	public synchronized void setTime(long time) {
		clockOffset = time - System.currentTimeMillis();
	}

	public synchronized long getTime() {
		return System.currentTimeMillis() + clockOffset;
	}

	public synchronized void setEnergy(double importEnergy, double exportEnergy) {
		this.importEnergy = importEnergy;
		this.exportEnergy = exportEnergy;
	}

	/** Fills the load profile with quarter hours from from to till (UTC ms). */
	public synchronized void fillProfile(long from, long till) {
		for (long t = from / PERIOD * PERIOD; t <= till; t += PERIOD) {
			profile.put(t, new double[] { (t / PERIOD) % 97 / 10.0, (t / PERIOD) % 7 / 100.0 });
		}
	}

	public synchronized TreeMap<Long, double[]> profile() {
		return new TreeMap<>(profile);
	}

	public synchronized int getSessions() {
		return sessions;
	}

	void accept() {
		while (running) {
			try (Socket s = server.accept()) {
				serve(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				// next connection
			}
		}
	}

	void serve(InputStream in, OutputStream out) throws IOException {
		boolean programming = false;
		boolean signedOn = false;
		boolean passwordOK = false;
		while (running) {
			byte[] frame = readFrame(in);
			if (frame == null) {
				return;
			}
			String s = new String(frame, StandardCharsets.ISO_8859_1);
			if (s.startsWith("/?")) {
				String a = s.substring(2, s.indexOf('!') < 0 ? 2 : s.indexOf('!'));
				synchronized (this) {
					signedOn = a.isEmpty() || a.equals(address);
					if (signedOn) {
						sessions++;
					}
				}
				programming = false;
				passwordOK = false;
				if (signedOn) {
					write(out, "/ABB5\\@ABBSTANDIN\r\n");
				}
			} else if (frame[0] == ACK && frame.length >= 4 && signedOn) {
				if (frame[3] == '0') {
					write(out, block(STX, "", readout()));
				} else if (frame[3] == '1') {
					programming = true;
					write(out, block(SOH, "P0", "(" + address + ")"));
				}
			} else if (frame[0] == SOH) {
				if (!checkBCC(frame)) {
					out.write(NAK);
				} else if (s.startsWith("B0", 1)) {
					signedOn = false;
					programming = false;
				} else if (!programming) {
					out.write(NAK);
				} else {
					String cmd = s.substring(1, 3);
					String data = s.substring(4, s.lastIndexOf(ETX));
					if (cmd.equals("P1")) {
						synchronized (this) {
							passwordOK = password == null || data.equals("(" + password + ")");
						}
						out.write(passwordOK ? ACK : NAK);
					} else if (!passwordOK && password != null) {
						write(out, block(STX, "", "(ERROR)"));
					} else if (cmd.equals("R5") && data.startsWith("P.01(")) {
						write(out, block(STX, "", loadProfile(data)));
					} else if (cmd.equals("W5") && data.startsWith("0.9.1(")) {
						setTime(parse(data.substring(6, 18), "yyMMddHHmmss", TimeZone.getDefault()));
						out.write(ACK);
					} else {
						write(out, block(STX, "", "(ERROR)"));
					}
				}
			} else {
				out.write(NAK);
			}
			out.flush();
		}
	}

	synchronized String readout() {
		long now = getTime();
		StringBuilder sb = new StringBuilder();
		sb.append("0.0.0(").append(address).append(")\r\n");
		sb.append("0.9.1(").append(format(now, "HHmmss")).append(")\r\n");
		sb.append("0.9.2(").append(format(now, "yyMMdd")).append(")\r\n");
		sb.append("1.8.0(").append(String.format(Locale.ROOT, "%09.2f", importEnergy)).append("*kWh)\r\n");
		sb.append("2.8.0(").append(String.format(Locale.ROOT, "%09.2f", exportEnergy)).append("*kWh)\r\n");
		sb.append("1.6.0(").append(String.format(Locale.ROOT, "%06.2f", maximum)).append("*kW)(")
				.append(format(maximumTime, "yyMMddHHmm")).append(")\r\n");
		sb.append("C.70(0)\r\n");
		sb.append("!\r\n");
		return sb.toString();
	}

	/** P.01(Zyymmddhhmm;Zyymmddhhmm): season flag 1 = summer time, 0 = normal time, 2 = UTC. */
	synchronized String loadProfile(String data) {
		int p = data.indexOf('(');
		int q = data.indexOf(';');
		long from = time(data.substring(p + 1, q));
		long till = time(data.substring(q + 1, data.indexOf(')')));
		Map<Long, double[]> range = profile.subMap(from, true, till, true);
		if (range.isEmpty()) {
			return "P.01(ERROR)\r\n";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("P.01(2").append(format(range.keySet().iterator().next(), "yyMMddHHmmss", TimeZone.getTimeZone("GMT")))
				.append(")(00)(15)(2)(1.5.0)(kW)(2.5.0)(kW)\r\n");
		for (double[] v : range.values()) {
			sb.append(String.format(Locale.ROOT, "(%.3f)(%.3f)\r\n", v[0], v[1]));
		}
		return sb.toString();
	}

	static long time(String t) {
		TimeZone zone = t.charAt(0) == '2' ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault();
		return parse(t.substring(1), "yyMMddHHmm", zone);
	}

	static long parse(String text, String pattern, TimeZone zone) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(pattern);
			f.setTimeZone(zone);
			return f.parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static String format(long time, String pattern) {
		return format(time, pattern, TimeZone.getDefault());
	}

	static String format(long time, String pattern, TimeZone zone) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(zone);
		return f.format(new Date(time));
	}

	/** start cmd STX data ETX BCC; the BCC is the XOR of the bytes after the first up to ETX. */
	static byte[] block(int start, String cmd, String data) {
		byte[] b = (cmd + (start == SOH ? "\u0002" : "") + data + "\u0003").getBytes(StandardCharsets.ISO_8859_1);
		byte[] ret = new byte[b.length + 2];
		ret[0] = (byte) start;
		System.arraycopy(b, 0, ret, 1, b.length);
		int bcc = 0;
		for (byte x : b) {
			bcc ^= x & 0xff;
		}
		ret[ret.length - 1] = (byte) bcc;
		return ret;
	}

	static boolean checkBCC(byte[] frame) {
		int bcc = 0;
		for (int i = 1; i < frame.length - 1; i++) {
			bcc ^= frame[i] & 0xff;
		}
		return (frame[frame.length - 1] & 0xff) == bcc;
	}

	/** One request: a line ending in CR LF, or SOH ... ETX BCC. */
	static byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		boolean soh = false;
		while ((c = in.read()) >= 0) {
			c &= 0x7f;
			if (b.size() == 0 && c == SOH) {
				soh = true;
			}
			b.write(c);
			if (soh && c == ETX) {
				int bcc = in.read();
				if (bcc < 0) {
					return null;
				}
				b.write(bcc & 0x7f);
				return b.toByteArray();
			}
			if (!soh && c == '\n') {
				return b.toByteArray();
			}
		}
		return null;
	}

	static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	static void write(OutputStream out, byte[] b) throws IOException {
		out.write(b);
	}

	@Override
	public void close() throws IOException {
		running = false;
		server.close();
	}
}
