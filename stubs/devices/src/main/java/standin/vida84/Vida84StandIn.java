/*
 * Stand-in for a Vida84 (device type 10 of TorroNex): an HTTP server on 127.0.0.1 that answers
 * GET /logdata.csv?DAYv=d&MONv=m&YEARv=y&DAYb=d&MONb=m&YEARb=y with its logged rows between the
 * two days as CSV lines "dd.MM.yyyy HH:mm:ss;v1;v2;..." (decimal comma) and then closes the
 * connection; other paths get 404. It holds its quarter-hour rows.
 */
package standin.vida84;

import standin.TcpStandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Vida84StandIn extends TcpStandIn {

	public static final long PERIOD = 900000L;

	final TreeMap<Long, double[]> rows = new TreeMap<>();
	int requests = 0;

	public Vida84StandIn(int port) throws IOException {
		super(port);
		start();
	}

	public static void main(String[] args) throws Exception {
		Vida84StandIn s = new Vida84StandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10080);
		long now = System.currentTimeMillis();
		s.fill(now - 2 * 86400000L, now, 2);
		System.out.println("Vida84 stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public synchronized int getRequestCount() { return requests; }

	public synchronized void addRow(long time, double[] values) {
		rows.put(time - time % 1000L, values.clone());
	}

	/** quarter-hour rows; channel c of row n holds n * (c + 1) + 0.5 */
	public synchronized void fill(long from, long till, int channels) {
		long t = from - from % PERIOD;
		int n = 0;
		while (t <= till) {
			double[] v = new double[channels];
			for (int c = 0; c < channels; c++) {
				v[c] = n * (c + 1) + 0.5;
			}
			rows.put(t, v);
			t += PERIOD;
			n++;
		}
	}

	@Override
	protected void serve(Socket s) {
		try (Socket socket = s;
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				OutputStream out = s.getOutputStream()) {
			String request = in.readLine();
			if (request == null) {
				return;
			}
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				// headers are not needed
			}
			String[] parts = request.split(" ");
			String path = parts.length > 1 ? parts[1] : "";
			if (!path.startsWith("/logdata.csv")) {
				out.write("HTTP/1.1 404 Not Found\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			Map<String, Integer> q = new HashMap<>();
			int p = path.indexOf('?');
			if (p > 0) {
				for (String kv : path.substring(p + 1).split("&")) {
					String[] a = kv.split("=");
					if (a.length == 2) {
						q.put(a[0], Integer.parseInt(a[1]));
					}
				}
			}
			long from = day(q.getOrDefault("YEARv", 2000), q.getOrDefault("MONv", 1), q.getOrDefault("DAYv", 1));
			long till = day(q.getOrDefault("YEARb", 2100), q.getOrDefault("MONb", 1), q.getOrDefault("DAYb", 1));
			StringBuilder sb = new StringBuilder();
			SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			synchronized (this) {
				requests++;
				for (Map.Entry<Long, double[]> e : rows.subMap(from, till).entrySet()) {
					sb.append(f.format(new Date(e.getKey())));
					for (double v : e.getValue()) {
						sb.append(';').append(String.valueOf(v).replace('.', ','));
					}
					sb.append("\r\n");
				}
			}
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/csv\r\nConnection: close\r\n\r\n" + sb)
					.getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		} catch (IOException e) {
			// connection closed
		}
	}

	static long day(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}
}
