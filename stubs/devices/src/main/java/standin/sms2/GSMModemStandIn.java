/*
 * Stand-in for a GSM modem in SMS text mode, reached over TCP on 127.0.0.1 (or behind a pseudo
 * terminal made with socat). Commands end with CR and are echoed; each answer ends with "OK" or
 * an error. It knows AT+CSNS, AT+CMGF, AT+CNMI, AT+CPMS, AT+CMGL, AT+CMGR, AT+CMGD and AT+CMGS
 * (prompt "> ", then the text up to Ctrl-Z). An SMS sent to the number of a registered SMS2
 * stand-in is handed to that device; the device's reply SMS lands in the modem's store (slots
 * 1-10), sent from the device's number.
 */
package standin.sms2;

import standin.TcpStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GSMModemStandIn extends TcpStandIn {

	public static final int SLOTS = 10;

	final Map<String, SMS2StandIn> devices = new HashMap<>();
	final Map<String, String> deviceNumbers = new HashMap<>();
	final String[] senders = new String[SLOTS + 1];
	final String[] texts = new String[SLOTS + 1];
	final boolean[] read = new boolean[SLOTS + 1];
	final List<String> commands = new ArrayList<>();
	final List<String> sent = new ArrayList<>();
	int reference = 0;

	/**
	 * Listens on 127.0.0.1 at the given port (0 = any free port).
	 */
	public GSMModemStandIn(int port) throws IOException {
		super(port);
		start();
	}

	/**
	 * SMS to number go to device; its replies come from number.
	 */
	public synchronized GSMModemStandIn addDevice(String number, SMS2StandIn device) {
		devices.put(digits(number), device);
		deviceNumbers.put(digits(number), number);
		return this;
	}

	/** The commands received so far (without the CR), in order. */
	public synchronized List<String> commands() {
		return new ArrayList<>(commands);
	}

	/** The texts of the SMS sent so far, in order. */
	public synchronized List<String> sent() {
		return new ArrayList<>(sent);
	}

	/** Puts an SMS from sender into the first free slot; false when the store is full. */
	public synchronized boolean store(String sender, String text) {
		for (int i = 1; i <= SLOTS; i++) {
			if (texts[i] == null) {
				senders[i] = sender;
				texts[i] = text;
				read[i] = false;
				return true;
			}
		}
		return false;
	}

	static String digits(String number) {
		StringBuilder s = new StringBuilder();
		for (char c : number.toCharArray()) {
			if (Character.isDigit(c)) s.append(c);
		}
		return s.toString();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10024;
		GSMModemStandIn m = new GSMModemStandIn(port);
		for (int i = 1; i < args.length; i++) {
			m.addDevice(args[i], new SMS2StandIn(0));
		}
		System.out.println("GSM modem stand-in on 127.0.0.1:" + m.getPort());
		Thread.currentThread().join();
	}

	@Override
	protected void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder line = new StringBuilder();
			String target = null;
			boolean echo = true;
			int b;
			while (running && (b = in.read()) >= 0) {
				if (target != null) {
					// text of the SMS after the "> " prompt, up to Ctrl-Z (ESC drops it)
					if (b == 0x1A) {
						String text = line.toString();
						line.setLength(0);
						int ref = send(target, text);
						target = null;
						answer(out, echo ? text : "", "+CMGS: " + ref + "\r\n\r\nOK");
					}
					else if (b == 0x1B) {
						line.setLength(0);
						target = null;
						answer(out, "", "OK");
					}
					else {
						line.append((char) b);
					}
					continue;
				}
				if (b == '\n') continue;
				if (b != '\r') {
					line.append((char) b);
					continue;
				}
				String command = line.toString().trim();
				line.setLength(0);
				if (command.length() == 0) continue;
				synchronized (this) {
					commands.add(command);
				}
				String e = echo ? command + "\r" : "";
				String c = command.toUpperCase();
				if (c.equals("ATE0")) {
					echo = false;
					answer(out, e, "OK");
				}
				else if (c.equals("ATE1")) {
					echo = true;
					answer(out, e, "OK");
				}
				else if (c.startsWith("AT+CMGS=")) {
					String number = command.substring(8);
					int q = number.indexOf('"', 1);
					target = q > 0 ? number.substring(1, q) : number;
					out.write((e + "\r\n> ").getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				else if (c.startsWith("AT+CMGL")) {
					// Any argument after AT+CMGL, such as a status filter, is ignored and every
					// stored SMS is listed, unlike a GSM modem, which lists only messages of the
					// requested status.
					answer(out, e, list());
				}
				else if (c.startsWith("AT+CMGR=")) {
					answer(out, e, readSlot(number(command.substring(8))));
				}
				else if (c.startsWith("AT+CMGD=")) {
					answer(out, e, delete(number(command.substring(8))));
				}
				else if (c.startsWith("AT+CPMS")) {
					// The storage names in AT+CPMS are ignored and only one used,total pair comes
					// back, where a GSM modem reports used and total for each of its storages.
					answer(out, e, "+CPMS: " + count() + "," + SLOTS + "\r\n\r\nOK");
				}
				else if (c.equals("AT") || c.startsWith("AT+CSNS=") || c.startsWith("AT+CMGF=")
						|| c.startsWith("AT+CNMI=") || c.startsWith("ATZ")) {
					answer(out, e, "OK");
				}
				else {
					answer(out, e, "ERROR");
				}
			}
		}
		catch (IOException e) {
			// line dropped
		}
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
			return -1;
		}
	}

	void answer(OutputStream out, String echo, String text) throws IOException {
		out.write((echo + "\r\n" + text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	synchronized int count() {
		int n = 0;
		for (int i = 1; i <= SLOTS; i++) {
			if (texts[i] != null) n++;
		}
		return n;
	}

	static String time() {
		// Each listing stamps the host's current time with a fixed "+04" zone, not the time the
		// SMS arrived as a modem reports it.
		return new java.text.SimpleDateFormat("yy/MM/dd,HH:mm:ss").format(new java.util.Date()) + "+04";
	}

	synchronized String list() {
		StringBuilder s = new StringBuilder();
		for (int i = 1; i <= SLOTS; i++) {
			if (texts[i] != null) {
				s.append("+CMGL: ").append(i).append(",\"").append(read[i] ? "REC READ" : "REC UNREAD")
						.append("\",\"").append(senders[i]).append("\",,\"").append(time()).append("\"\r\n")
						.append(texts[i]).append("\r\n");
				read[i] = true;
			}
		}
		return s.append("\r\nOK").toString();
	}

	synchronized String readSlot(int i) {
		if (i < 1 || i > SLOTS || texts[i] == null) {
			return "+CMS ERROR: 321";
		}
		String s = "+CMGR: \"" + (read[i] ? "REC READ" : "REC UNREAD") + "\",\"" + senders[i] + "\",,\""
				+ time() + "\"\r\n" + texts[i] + "\r\n\r\nOK";
		read[i] = true;
		return s;
	}

	synchronized String delete(int i) {
		if (i < 1 || i > SLOTS) {
			return "+CMS ERROR: 321";
		}
		senders[i] = null;
		texts[i] = null;
		return "OK";
	}

	/**
	 * Sends text to number: a registered device gets it and its reply is stored from its number.
	 */
	int send(String number, String text) {
		SMS2StandIn device;
		String from;
		synchronized (this) {
			sent.add(text);
			device = devices.get(digits(number));
			from = deviceNumbers.get(digits(number));
			reference++;
		}
		if (device != null) {
			String reply = device.receiveSMS(text);
			if (reply != null) {
				store(from, reply);
			}
		}
		return reference;
	}
}
