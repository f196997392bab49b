/*
 * Stand-in for an OPC gateway (device type 35 of TorroNex): a TCP server on 127.0.0.1 that takes
 * text commands in braces, {GetList;path}, {GetItemValues;p1;p2...} and
 * {GetValueList;fromMillis;tillMillis;p1;p2...}, and answers JSON from the items it holds:
 * {"opcobjects":[{"name","path","datatype"}...]} with the direct children of the path (folders
 * from the dotted item paths, datatype "" for a folder), {"opcvalues":[{"path","timestamp",
 * "value","type"}...]} with the current value of each known item, and {"opcvalues":[{"timestamp",
 * "values":[...]}...]} with one row per stored time between from and till (null where an item has
 * no value then). Times are local "dd.MM.yyyy HH:mm:ss".
 */
package standin.opc;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class OPCStandIn extends TcpStandIn {

	/** one OPC item: type name, current value and time, stored history */
	public static class Item {
		final String path;
		final String type;
		double value;
		long time;
		final TreeMap<Long, Double> history = new TreeMap<>();

		Item(String path, String type) {
			this.path = path;
			this.type = type;
		}
	}

	final Map<String, Item> items = new LinkedHashMap<>();
	final List<String> requests = new ArrayList<>();

	public OPCStandIn(int port) throws IOException {
		super(port);
		start();
	}

	public static void main(String[] args) throws Exception {
		OPCStandIn s = new OPCStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10035);
		long now = System.currentTimeMillis() / 900000L * 900000L;
		s.addItem("Anlage.Kessel.Temperatur", "VT_R8", 61.5, now);
		s.addItem("Anlage.Kessel.Druck", "VT_R4", 2.25, now);
		s.addItem("Anlage.Zaehler", "VT_I4", 12345, now);
		for (long t = now - 86400000L; t <= now; t += 900000L) {
			s.addHistory("Anlage.Kessel.Temperatur", t, 60 + (t / 900000L) % 5);
			s.addHistory("Anlage.Zaehler", t, (double) ((t / 900000L) % 1000));
		}
		System.out.println("OPC stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public synchronized Item addItem(String path, String type, double value, long time) {
		Item i = new Item(path, type);
		i.value = value;
		i.time = time;
		items.put(path, i);
		return i;
	}

	public synchronized void addHistory(String path, long time, double value) {
		items.get(path).history.put(time, value);
	}

	/** the commands received so far, without the braces */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	@Override
	protected void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream command = new ByteArrayOutputStream();
			boolean inCommand = false;
			int b;
			while ((b = in.read()) >= 0) {
				if (b == '{') {
					inCommand = true;
					command.reset();
				}
				else if (b == '}' && inCommand) {
					inCommand = false;
					String answer = answer(new String(command.toByteArray(), StandardCharsets.UTF_8));
					out.write(answer.getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
				else if (inCommand) {
					command.write(b);
				}
			}
		}
		catch (IOException e) {
		}
	}

	synchronized String answer(String command) {
		requests.add(command);
		String[] p = command.split(";", -1);
		StringBuilder r = new StringBuilder();
		if (p[0].equalsIgnoreCase("GetList")) {
			String root = p.length > 1 ? p[1] : "";
			String prefix = root.isEmpty() ? "" : root + ".";
			TreeSet<String> children = new TreeSet<>();
			r.append("{\"opcobjects\":[");
			boolean first = true;
			for (Item i : items.values()) {
				if (!i.path.startsWith(prefix) || i.path.length() == prefix.length()) continue;
				int dot = i.path.indexOf('.', prefix.length());
				String child = dot < 0 ? i.path : i.path.substring(0, dot);
				if (!children.add(child)) continue;
				if (!first) r.append(',');
				first = false;
				r.append("{\"name\":").append(quote(child.substring(prefix.length())))
						.append(",\"path\":").append(quote(child))
						.append(",\"datatype\":").append(quote(dot < 0 ? i.type : "")).append('}');
			}
			r.append("]}");
		}
		else if (p[0].equalsIgnoreCase("GetItemValues")) {
			r.append("{\"opcvalues\":[");
			boolean first = true;
			for (int k = 1; k < p.length; k++) {
				Item i = items.get(p[k]);
				if (i == null) continue;
				if (!first) r.append(',');
				first = false;
				r.append("{\"path\":").append(quote(i.path))
						.append(",\"timestamp\":").append(quote(time(i.time)))
						.append(",\"value\":").append(i.value)
						.append(",\"type\":").append(quote(i.type)).append('}');
			}
			r.append("]}");
		}
		else if (p[0].equalsIgnoreCase("GetValueList") && p.length >= 3) {
			long from = Long.parseLong(p[1].trim());
			long till = Long.parseLong(p[2].trim());
			TreeSet<Long> times = new TreeSet<>();
			for (int k = 3; k < p.length; k++) {
				Item i = items.get(p[k]);
				if (i != null) times.addAll(i.history.subMap(from, true, till, true).keySet());
			}
			r.append("{\"opcvalues\":[");
			boolean first = true;
			for (long t : times) {
				if (!first) r.append(',');
				first = false;
				r.append("{\"timestamp\":").append(quote(time(t))).append(",\"values\":[");
				for (int k = 3; k < p.length; k++) {
					Item i = items.get(p[k]);
					Double v = i == null ? null : i.history.get(t);
					if (k > 3) r.append(',');
					r.append(v == null ? "null" : v.toString());
				}
				r.append("]}");
			}
			r.append("]}");
		}
		else {
			r.append("{\"error\":").append(quote("unknown command " + p[0])).append('}');
		}
		return r.toString();
	}

	static String time(long time) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(time));
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
