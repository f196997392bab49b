/*
 * Stand-in for an Echelon i.LON 100 web server (device type 17 of TorroNex): an HTTP server on
 * 127.0.0.1 that takes SOAP 1.1 POSTs (any path, HTTP basic auth with its user and password, else
 * 401) and answers the operations the program calls, in the rpc/encoded form of the i.LON message
 * namespace: DataLoggerRead (part Data with <UCPTindex>, <UCPTstart>, <UCPTstop>, <UCPTcount>)
 * returns in part Result the <Element> records of that data logger between start and stop (at
 * most count, oldest first), DataPointRead returns UCPTvalue and UCPTpointStatus of a point and
 * DataPointWrite sets the value of a point and returns its UCPTpointName and UCPTfieldName.
 */
package standin.ilon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ILonStandIn implements AutoCloseable {

	public static final String NAMESPACE = "http://wsdl.echelon.com/web_services_ns/ilon100/v1.0/message/";

	/** one stored data logger record */
	public static class Record {
		final String pointName;
		final long time;
		final String value;
		final String unit;

		Record(String pointName, long time, String value, String unit) {
			this.pointName = pointName;
			this.time = time;
			this.value = value;
			this.unit = unit;
		}
	}

	final HttpServer server;
	String user = "ilon";
	String password = "ilon";
	/** logger index -> records */
	final Map<Integer, List<Record>> loggers = new TreeMap<>();
	/** point name -> value */
	final Map<String, String> points = new TreeMap<>();
	final List<String> operations = new ArrayList<>();

	public ILonStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 10);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		ILonStandIn s = new ILonStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10017);
		long now = System.currentTimeMillis() / 900000L * 900000L;
		for (long t = now - 86400000L; t <= now; t += 900000L) {
			s.addRecord(0, "Zaehler1", t, "" + (t / 900000L) % 1000, "kWh");
			s.addRecord(1, "Temperatur", t, "21.5", "°C");
		}
		s.setPoint("NVL_nvoTemp", "21.5");
		System.out.println("i.LON stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setLogin(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public synchronized void addRecord(int index, String pointName, long time, String value, String unit) {
		loggers.computeIfAbsent(index, k -> new ArrayList<>()).add(new Record(pointName, time, value, unit));
		loggers.get(index).sort((a, b) -> Long.compare(a.time, b.time));
	}

	public synchronized void setPoint(String pointName, String value) {
		points.put(pointName, value);
	}

	public synchronized String getPoint(String pointName) {
		return points.get(pointName);
	}

	/** the names of the operations called so far */
	public synchronized List<String> operations() {
		return new ArrayList<>(operations);
	}

	void handle(HttpExchange x) throws IOException {
		String auth = x.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		if (!expected.equals(auth)) {
			x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"i.LON\"");
			x.sendResponseHeaders(401, -1);
			x.close();
			return;
		}
		// The body is always decoded as UTF-8, whatever charset the Content-Type header or the XML
		// declaration of the request names, though SOAP 1.1 over HTTP allows other encodings.
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<(?:\\w+:)?Body[^>]*>\\s*<(?:(\\w+):)?(\\w+)[^>]*>").matcher(body);
		String operation = m.find() ? m.group(2) : "";
		String result;
		int status = 200;
		synchronized (this) {
			operations.add(operation);
			if (operation.equals("DataLoggerRead")) {
				result = string(dataLoggerRead(unescape(part(body, "Data"))));
			}
			else if (operation.equals("DataPointRead")) {
				String name = unescape(part(body, "UCPTpointName"));
				String value = points.get(name);
				result = "<Result xsi:type=\"ns1:DataPointReadReturnType\">"
						+ "<UCPTvalue xsi:type=\"xsd:string\">" + escape(value == null ? "" : value) + "</UCPTvalue>"
						+ "<UCPTpointStatus xsi:type=\"xsd:string\">" + (value == null ? "AL_NUL" : "AL_NO_CONDITION") + "</UCPTpointStatus>"
						+ "</Result>";
			}
			else if (operation.equals("DataPointWrite")) {
				String name = unescape(part(body, "UCPTpointName"));
				String field = unescape(part(body, "UCPTfieldName"));
				points.put(name, unescape(part(body, "UCPTvalueDef")));
				result = "<Result xsi:type=\"ns1:DataPointWriteReturnType\">"
						+ "<UCPTpointName xsi:type=\"xsd:string\">" + escape(name) + "</UCPTpointName>"
						+ "<UCPTfieldName xsi:type=\"xsd:string\">" + escape(field) + "</UCPTfieldName>"
						+ "</Result>";
			}
			else {
				result = null;
				status = 500;
			}
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body>"
				+ (result != null
						? "<ns1:" + operation + "Response soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\""
								+ NAMESPACE + "\">" + result + "</ns1:" + operation + "Response>"
						: "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>unknown operation "
								+ escape(operation) + "</faultstring></soapenv:Fault>")
				+ "</soapenv:Body></soapenv:Envelope>";
		byte[] out = envelope.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(status, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	String dataLoggerRead(String data) {
		int index = Integer.parseInt(tag(data, "UCPTindex").trim());
		long start = time(tag(data, "UCPTstart"));
		long stop = time(tag(data, "UCPTstop"));
		int count = Integer.parseInt(tag(data, "UCPTcount").trim());
		StringBuilder r = new StringBuilder("<iLONDataLogger><Log><UCPTindex>" + index + "</UCPTindex>");
		int n = 0;
		for (Record rec : loggers.getOrDefault(index, new ArrayList<>())) {
			if (rec.time < start || rec.time > stop) continue;
			if (n++ >= count) break;
			r.append("<Element><UCPTpointName>").append(escape(rec.pointName)).append("</UCPTpointName>")
					.append("<UCPTlogTime>").append(OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(rec.time), ZoneId.systemDefault())
							.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx"))).append("</UCPTlogTime>")
					.append("<UCPTvalue>").append(escape(rec.value)).append("</UCPTvalue>")
					.append("<UCPTunit>").append(escape(rec.unit)).append("</UCPTunit>")
					.append("<UCPTpointStatus>AL_NO_CONDITION</UCPTpointStatus></Element>");
		}
		r.append("</Log></iLONDataLogger>");
		return r.toString();
	}

	/** an xsd:dateTime such as 2026-12-14T10:00:00+01:00 */
	static long time(String text) {
		// OffsetDateTime.parse needs an offset, so an xsd:dateTime without a time zone, which XML
		// Schema allows, throws a DateTimeParseException here instead of being read.
		return OffsetDateTime.parse(text.trim()).toInstant().toEpochMilli();
	}

	static String string(String text) {
		return "<Result xsi:type=\"xsd:string\">" + escape(text) + "</Result>";
	}

	static String part(String body, String name) {
		Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + name + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1) : "";
	}

	static String tag(String data, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(data);
		return m.find() ? m.group(1) : "";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unescape(String s) {
		// Only these entity references are decoded, with &amp; last so that an escaped ampersand
		// is not decoded twice; other numeric character references, which XML allows in any text,
		// stay as written, and a CDATA section comes back with its markers instead of being
		// unwrapped as an XML parser would.
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&#xd;", "\r").replace("&#xD;", "\r").replace("&#13;", "\r").replace("&amp;", "&");
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
