/*
 * Stand-in for an SMS2 alarm unit. By SMS (handed in by GSMModemStandIn) it answers "PARA*<n>;"
 * with data module n (1: basic data, 2: digital inputs, 3: analog inputs and battery) and takes
 * "PARA*<n><fields>" as a write of module n, answering with the module as now stored. Over its
 * device link (TCP on 127.0.0.1) it answers frames 0x02 cmd ... CRC CRC 0x03 (CRC-16 0x1021 over
 * all bytes before the CRC): cmd 3 reads the MQTT settings, cmd 4 writes them, cmd 1 is one block
 * of a firmware file, acknowledged by the frame 02 02 CRC CRC 03.
 */
package standin.sms2;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SMS2StandIn extends TcpStandIn {

	// data module 1
	public int version = 1;
	public String serialNr = "00000001";
	public String password = "0000";
	public String uniqueName = "";
	public String[] answerCall = {"", "", "", ""};
	public String quitSignal = "";
	public int statusPeriod = 0;
	public int timeDif = 0;
	public int relais = 0;
	public String relaisOnText = "";
	public String relaisOffText = "";
	// data module 2, per input
	public int[] modus = new int[2];
	public int[] state = new int[2];
	public int[] alertDelay = new int[2];
	public String[] alertText = {"", ""};
	public int[] switchRelay = new int[2];
	// data module 3, per analog input, then battery and mains failure
	public int[] analogType = new int[2];
	public int[] analogValue = new int[2];
	public int[] analogMax = new int[2];
	public int[] analogMin = new int[2];
	public int[] analogDelay = new int[2];
	public String[] analogText = {"", ""};
	public int[] analogRelais = new int[2];
	public int akku = 0;
	public int alertDelayNet = 0;
	public String alertNetText = "";
	// MQTT settings
	public int rat = 0;
	public int ipVersion = 0;
	public String apn = "";
	public String broker = "";
	public String mqttPort = "";
	public String clientId = "";
	public String user = "";
	public String mqttPassword = "";
	public String publishTopic = "";
	public String subscribeTopic = "";
	public int qos = 0;
	public int retain = 0;
	public String modemInfo = "";
	public String ipAddress = "";

	final TreeMap<Integer, byte[]> firmwareBlocks = new TreeMap<>();
	int firmwareBlockCount = 0;
	final List<String> smsReceived = new ArrayList<>();

	/**
	 * The device link listens on 127.0.0.1 at the given port (0 = any free port).
	 */
	public SMS2StandIn(int port) throws IOException {
		super(port);
		start();
	}

	/** The SMS received so far, in order. */
	public synchronized List<String> smsReceived() {
		return new ArrayList<>(smsReceived);
	}

	/** The firmware received so far: the blocks joined in index order. */
	public synchronized byte[] firmware() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte[] d : firmwareBlocks.values()) {
			b.writeBytes(d);
		}
		return b.toByteArray();
	}

	/** The block count the firmware blocks announced. */
	public synchronized int firmwareBlockCount() {
		return firmwareBlockCount;
	}

	// ------------------------------------------------------------------ SMS

	/**
	 * An SMS to the device; returns its reply SMS, or null when it does not answer.
	 */
	public synchronized String receiveSMS(String text) {
		smsReceived.add(text);
		String t = text.trim();
		if (!t.startsWith("PARA*") || t.length() < 6) {
			return null;
		}
		char n = t.charAt(5);
		String body = t.substring(6);
		try {
			if (!body.equals(";")) {
				Fields f = new Fields(body);
				if (n == '1') write1(f);
				else if (n == '2') write2(f);
				else if (n == '3') write3(f);
			}
		}
		catch (RuntimeException e) {
			return null;
		}
		if (n == '1') return "*1" + module1();
		if (n == '2') return "*2" + module2();
		if (n == '3') return "*3" + module3();
		return null;
	}

	static String fix(int value, int length) {
		return fix("" + value, length);
	}

	static String fix(String text, int length) {
		String s = text == null ? "" : text.trim();
		while (s.length() < length) s = "0" + s;
		return s.substring(0, length);
	}

	static String flex(String text) {
		return (text == null ? "" : text.trim()) + ";";
	}

	String module1() {
		return fix(version, 4) + fix(serialNr, 8) + fix(password, 4) + flex(uniqueName) + flex(answerCall[0])
				+ flex(answerCall[1]) + flex(answerCall[2]) + flex(answerCall[3]) + flex(quitSignal)
				+ fix(statusPeriod, 2) + fix(timeDif, 2) + "0" + fix(relais, 1) + flex(relaisOnText)
				+ flex(relaisOffText);
	}

	void write1(Fields f) {
		int v = f.number(4);
		String s = f.text(8);
		String p = f.text(4);
		String u = f.next();
		String[] a = {f.next(), f.next(), f.next(), f.next()};
		String q = f.next();
		int sp = f.number(2);
		int td = f.number(2);
		f.number(1);
		int r = f.number(1);
		String on = f.next();
		String off = f.next();
		version = v;
		serialNr = s;
		password = p;
		uniqueName = u;
		answerCall = a;
		quitSignal = q;
		statusPeriod = sp;
		timeDif = td;
		relais = r;
		relaisOnText = on;
		relaisOffText = off;
	}

	String module2() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			s.append(fix(modus[i], 1)).append(fix(state[i], 1)).append(fix(alertDelay[i], 3))
					.append(flex(alertText[i])).append(fix(switchRelay[i], 1));
		}
		return s.toString();
	}

	void write2(Fields f) {
		for (int i = 0; i < 2; i++) {
			modus[i] = f.number(1);
			state[i] = f.number(1);
			alertDelay[i] = f.number(3);
			alertText[i] = f.next();
			switchRelay[i] = f.number(1);
		}
	}

	String module3() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			s.append(fix(analogType[i], 2)).append(fix(analogValue[i], 5)).append(fix(analogMax[i], 5))
					.append(fix(analogMin[i], 5)).append(fix(analogDelay[i], 3)).append(flex(analogText[i]))
					.append(fix(analogRelais[i], 1));
		}
		return s.append(fix(akku, 5)).append(fix(alertDelayNet, 3)).append(flex(alertNetText)).toString();
	}

	void write3(Fields f) {
		for (int i = 0; i < 2; i++) {
			analogType[i] = f.number(2);
			analogValue[i] = f.number(5);
			analogMax[i] = f.number(5);
			analogMin[i] = f.number(5);
			analogDelay[i] = f.number(3);
			analogText[i] = f.next();
			analogRelais[i] = f.number(1);
		}
		akku = f.number(5);
		alertDelayNet = f.number(3);
		alertNetText = f.next();
	}

	/** Reads fixed-width fields and ';'-ended texts from the front of a module text. */
	static class Fields {
		String rest;

		Fields(String text) {
			rest = text;
		}

		String text(int length) {
			String s = rest.substring(0, length);
			rest = rest.substring(length);
			return s;
		}

		int number(int length) {
			return Integer.parseInt(text(length).trim());
		}

		String next() {
			int i = rest.indexOf(';');
			String s = rest.substring(0, i);
			rest = rest.substring(i + 1);
			return s;
		}
	}

	// ------------------------------------------------------------------ device link

	/** CRC-16, polynomial 0x1021, start 0, high bit first, over data[0 .. end-1]. */
	public static int crc(byte[] data, int end) {
		int crc = 0;
		for (int i = 0; i < end; i++) {
			crc ^= (data[i] & 0xff) << 8;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xffff;
		}
		return crc;
	}

	static boolean crcOK(byte[] f) {
		int c = crc(f, f.length - 3);
		return f[f.length - 3] == (byte) (c >> 8) && f[f.length - 2] == (byte) c;
	}

	static byte[] frame(byte[] f) {
		f[0] = 0x02;
		f[f.length - 1] = 0x03;
		int c = crc(f, f.length - 3);
		f[f.length - 3] = (byte) (c >> 8);
		f[f.length - 2] = (byte) c;
		return f;
	}

	/** The length of the frame that starts with 0x02 cmd, or -1 while it is not known yet. */
	static int frameLength(ByteArrayOutputStream b) {
		byte[] d = b.toByteArray();
		if (d.length < 2) return -1;
		switch (d[1]) {
			case 3: return 5;
			case 4: return 462;
			case 1: return d.length < 8 ? -1 : ((d[6] & 0xff) << 8 | (d[7] & 0xff)) + 11;
			default: return 0;
		}
	}

	@Override
	protected void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			int c;
			while (running && (c = in.read()) >= 0) {
				if (b.size() == 0 && c != 0x02) continue;
				b.write(c);
				int length = frameLength(b);
				if (length == 0) {
					b.reset();
				}
				else if (length > 0 && b.size() >= length) {
					byte[] f = b.toByteArray();
					b.reset();
					byte[] reply = crcOK(f) ? answer(f) : null;
					if (reply != null) {
						out.write(reply);
						out.flush();
					}
				}
			}
		}
		catch (IOException e) {
			// link dropped
		}
	}

	synchronized byte[] answer(byte[] f) {
		if (f[1] == 3) {
			return settings(3);
		}
		if (f[1] == 4) {
			rat = f[2] & 0xff;
			ipVersion = f[3] & 0xff;
			apn = string(f, 4, 64);
			broker = string(f, 68, 64);
			mqttPort = string(f, 132, 5);
			clientId = string(f, 137, 64);
			user = string(f, 201, 64);
			mqttPassword = string(f, 265, 64);
			publishTopic = string(f, 329, 64);
			subscribeTopic = string(f, 393, 64);
			qos = f[457] & 0xff;
			retain = f[458] & 0xff;
			return settings(4);
		}
		if (f[1] == 1) {
			int index = (f[2] & 0xff) << 8 | (f[3] & 0xff);
			firmwareBlockCount = (f[4] & 0xff) << 8 | (f[5] & 0xff);
			int length = (f[6] & 0xff) << 8 | (f[7] & 0xff);
			byte[] d = new byte[length];
			System.arraycopy(f, 8, d, 0, length);
			firmwareBlocks.put(index, d);
			byte[] ack = new byte[5];
			ack[1] = 2;
			return frame(ack);
		}
		return null;
	}

	static String string(byte[] f, int from, int length) {
		int end = from;
		while (end < from + length && f[end] != 0) end++;
		return new String(f, from, end - from, StandardCharsets.ISO_8859_1).trim();
	}

	static void put(byte[] f, int from, int length, String text) {
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(t, 0, f, from, Math.min(length, t.length));
	}

	/** The settings frame: 558 bytes, the layout of the write frame plus modem info and IP. */
	byte[] settings(int command) {
		byte[] f = new byte[558];
		f[1] = (byte) command;
		f[2] = (byte) rat;
		f[3] = (byte) ipVersion;
		put(f, 4, 64, apn);
		put(f, 68, 64, broker);
		put(f, 132, 5, mqttPort);
		put(f, 137, 64, clientId);
		put(f, 201, 64, user);
		put(f, 265, 64, mqttPassword);
		put(f, 329, 64, publishTopic);
		put(f, 393, 64, subscribeTopic);
		f[457] = (byte) qos;
		f[458] = (byte) retain;
		put(f, 459, 64, modemInfo);
		put(f, 523, 32, ipAddress);
		return frame(f);
	}
}
