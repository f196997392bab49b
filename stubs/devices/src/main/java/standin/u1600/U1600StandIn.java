/*
 * Stand-in for a U1600 data logger (device type 12 of TorroNex): a TCP server on 127.0.0.1 that
 * speaks the logger's ASCII protocol (reach it over TCP, or as a serial line through a socat
 * pseudo terminal). "<net address>:" CR selects the logger, which answers "<A>" (A = its net
 * address); STX "eidx~/## <from> <till>" LF answers the record indexes of from and till (records
 * counted back from the newest, which is index 1; times "dd.MM.yy;HH:mm:ss", local time), one a
 * line; STX "eint~/## a..b <index> <count>" LF answers count records from index towards the newer
 * ones as "dd.MM.yy;HH:mm:ss;v_a;...;v_b" lines (decimal comma). Any other line is a command: it
 * answers the logger's state (net address, record count, newest record per channel). It holds its
 * quarter-hour records per channel.
 */
package standin.u1600;

import standin.TcpStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class U1600StandIn extends TcpStandIn {

	public static final long PERIOD = 900000L;
	static final String PATTERN = "dd.MM.yy;HH:mm:ss";

	String netAddress = "A";
	int channels = 16;
	boolean selected = false;
	final TreeMap<Long, double[]> records = new TreeMap<>();
	int commands = 0;

	public U1600StandIn(int port) throws IOException {
		super(port);
		start();
	}

	public static void main(String[] args) throws Exception {
		U1600StandIn s = new U1600StandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10012);
		long now = System.currentTimeMillis();
		s.fill(now - 86400000L, now);
		System.out.println("U1600 stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public synchronized void setNetAddress(String netAddress) { this.netAddress = netAddress; }
	public synchronized int getCommandCount() { return commands; }

	/** A record of all channels at time (local quarter hour). */
	public synchronized void addRecord(long time, double[] values) {
		records.put(time - time % 60000L, values.clone());
	}

	/** Quarter-hour records from from till till; channel c counts up by c+1 per record. */
	public synchronized void fill(long from, long till) {
		long t = from - from % PERIOD;
		int n = 0;
		while (t <= till) {
			double[] v = new double[channels];
			for (int c = 0; c < channels; c++) {
				v[c] = n * (c + 1) + 0.25;
			}
			records.put(t, v);
			t += PERIOD;
			n++;
		}
	}

	@Override
	protected void serve(Socket s) {
		try (InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			StringBuilder line = new StringBuilder();
			int b;
			while ((b = in.read()) >= 0) {
				if (b == '\r' || b == '\n') {
					String text = line.toString();
					line.setLength(0);
					if (text.trim().length() > 0) {
						String answer = answer(text);
						if (answer != null) {
							out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
							out.flush();
						}
					}
				} else {
					line.append((char) b);
				}
			}
		} catch (IOException e) {
			// connection closed
		}
	}

	synchronized String answer(String text) {
		String t = text.replace("\u0002", "").trim();
		if (t.endsWith(":") && t.indexOf(' ') < 0) {
			selected = t.substring(0, t.length() - 1).equalsIgnoreCase(netAddress);
			return selected ? "<" + netAddress.toUpperCase() + ">\r\n" : null;
		}
		if (!selected) {
			return null;
		}
		if (t.startsWith("eidx~/## ")) {
			String[] p = t.substring(9).trim().split(" ");
			long from = parse(p[0]);
			long till = parse(p[1]);
			List<Long> times = new ArrayList<>(records.keySet());
			int n = times.size();
			int fromIndex = 0;
			int tillIndex = 0;
			for (int i = 0; i < n; i++) {
				if (fromIndex == 0 && times.get(i) >= from) {
					fromIndex = n - i;
				}
				if (times.get(i) <= till) {
					tillIndex = n - i;
				}
			}
			return fromIndex + "\n" + tillIndex + "\r\n";
		}
		if (t.startsWith("eint~/## ")) {
			String[] p = t.substring(9).trim().split(" ");
			String[] ch = p[0].split("\\.\\.");
			int a = Integer.parseInt(ch[0]);
			int z = Integer.parseInt(ch[1]);
			int index = Integer.parseInt(p[1]);
			int count = Integer.parseInt(p[2]);
			List<Map.Entry<Long, double[]>> list = new ArrayList<>(records.entrySet());
			int n = list.size();
			StringBuilder sb = new StringBuilder();
			for (int k = 0; k < count; k++) {
				int i = n - (index - k);
				if (i < 0 || i >= n) {
					continue;
				}
				Map.Entry<Long, double[]> e = list.get(i);
				sb.append(format(e.getKey()));
				for (int c = a; c <= z; c++) {
					double v = c - 1 < e.getValue().length ? e.getValue()[c - 1] : 0;
					sb.append(';').append(String.valueOf(v).replace('.', ','));
				}
				sb.append("\r\n");
			}
			return sb.length() == 0 ? "\r\n" : sb.toString();
		}
		commands++;
		StringBuilder sb = new StringBuilder();
		sb.append("Befehl ").append(t).append(" Logger ").append(netAddress)
				.append(" Datensaetze ").append(records.size()).append("\r\n");
		if (!records.isEmpty()) {
			Map.Entry<Long, double[]> e = records.lastEntry();
			for (int c = 0; c < e.getValue().length; c++) {
				sb.append("Kanal ").append(c + 1).append(' ').append(format(e.getKey())).append(' ')
						.append(String.valueOf(e.getValue()[c]).replace('.', ',')).append("\r\n");
			}
		}
		return sb.toString();
	}

	static String format(long time) {
		return new SimpleDateFormat(PATTERN).format(new Date(time));
	}

	static long parse(String text) {
		try {
			return new SimpleDateFormat(PATTERN).parse(text).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
