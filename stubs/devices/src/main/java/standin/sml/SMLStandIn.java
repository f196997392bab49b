/*
 * Stand-in for a meter that pushes SML files (Smart Message Language, device type 33 of
 * TorroNex): a TCP server on 127.0.0.1 that, to every connected client, pushes one SML transport
 * packet (version 1) every interval: 1B1B1B1B 01010101, a public open response (0x0101), a
 * get-list response (0x0701) with server id, manufacturer, the meter counts 1.8.0 / 2.8.0 (Wh,
 * scaler -1, Unsigned64) and the power 16.7.0 (W, Integer32) it holds, a public close response
 * (0x0201), each message with its CRC-16, padded to a multiple of four and closed with
 * 1B1B1B1B 1A nn and the CRC-16/X.25 of the packet. It reads nothing. hexDump() gives the same
 * packet as hex text.
 */
package standin.sml;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

public class SMLStandIn extends TcpStandIn {
	static final byte[] SERVER_ID = { 0x0a, 0x01, 0x45, 0x4d, 0x48, 0x00, 0x00, 0x12, 0x34, 0x56 };

	long interval = 500;
	long importWh10 = 123456789L; // 1.8.0 in 0.1 Wh
	long exportWh10 = 4321L; // 2.8.0 in 0.1 Wh
	int power = 567; // 16.7.0 in W
	int transaction = 0;

	/** Listens on 127.0.0.1 at the given port (0 = any free port). */
	public SMLStandIn(int port) throws IOException {
		super(port);
		start();
	}

	/** Meter counts in tenths of Wh and the power in W. */
	public synchronized void setValues(long importWh10, long exportWh10, int power) {
		this.importWh10 = importWh10;
		this.exportWh10 = exportWh10;
		this.power = power;
	}

	/** One whole SML transport packet of the current values. */
	public synchronized byte[] packet() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int t = ++transaction;
		// open response: codepage?, clientId?, reqFileId, serverId, refTime?, smlVersion?
		message(body, t, 0x0101, concat(list(6), absent(), absent(), octet(new byte[] { 0x01, (byte) t }),
				octet(SERVER_ID), absent(), absent()));
		// get-list response
		ByteArrayOutputStream entries = new ByteArrayOutputStream();
		write(entries, list(4));
		write(entries, entry(obis(129, 129, 199, 130, 3, 255), absent(), absent(), octet("EMH".getBytes())));
		write(entries, entry(obis(1, 0, 1, 8, 0, 255), unsigned(1, 30), signed(1, -1), unsigned(8, importWh10)));
		write(entries, entry(obis(1, 0, 2, 8, 0, 255), unsigned(1, 30), signed(1, -1), unsigned(8, exportWh10)));
		write(entries, entry(obis(1, 0, 16, 7, 0, 255), unsigned(1, 27), signed(1, 0), signed(4, power)));
		message(body, t, 0x0701, concat(list(7), absent(), octet(SERVER_ID), absent(), absent(),
				entries.toByteArray(), absent(), absent()));
		// close response: globalSignature?
		message(body, t, 0x0201, concat(list(1), absent()));
		return transport(body.toByteArray());
	}

	/** The packet as hex text, 16 bytes a line. */
	public String hexDump() {
		byte[] p = packet();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.length; i++) {
			sb.append(String.format("%02X", p[i] & 0xff));
			sb.append(i % 16 == 15 ? "\r\n" : " ");
		}
		return sb.toString().trim() + "\r\n";
	}

	static byte[] entry(byte[] objName, byte[] unit, byte[] scaler, byte[] value) {
		return concat(list(7), octet(objName), absent(), absent(), unit, scaler, value, absent());
	}

	static void message(ByteArrayOutputStream out, int t, int tag, byte[] choice) {
		byte[] m = concat(list(6), octet(new byte[] { (byte) t, (byte) (tag >> 8), (byte) tag }), unsigned(1, 0),
				unsigned(1, 0), concat(list(2), unsigned(4, tag), choice));
		int crc = crc(m, m.length);
		write(out, m);
		write(out, unsigned(2, crc));
		out.write(0x00);
	}

	static byte[] transport(byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, new byte[] { 0x1b, 0x1b, 0x1b, 0x1b, 1, 1, 1, 1 });
		int padding = (4 - payload.length % 4) % 4;
		byte[] padded = new byte[payload.length + padding];
		System.arraycopy(payload, 0, padded, 0, payload.length);
		for (int i = 0; i < padded.length; i += 4) {
			if (padded[i] == 0x1b && padded[i + 1] == 0x1b && padded[i + 2] == 0x1b && padded[i + 3] == 0x1b) {
				write(out, new byte[] { 0x1b, 0x1b, 0x1b, 0x1b });
			}
			out.write(padded, i, 4);
		}
		write(out, new byte[] { 0x1b, 0x1b, 0x1b, 0x1b, 0x1a, (byte) padding });
		byte[] b = out.toByteArray();
		int crc = crc(b, b.length);
		out.write(crc >> 8);
		out.write(crc);
		return out.toByteArray();
	}

	/** CRC-16/X.25: reflected polynomial 0x8408, start 0xFFFF, final xor 0xFFFF. */
	public static int crc(byte[] b, int len) {
		int crc = 0xffff;
		for (int i = 0; i < len; i++) {
			crc ^= b[i] & 0xff;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
			}
		}
		return (crc ^ 0xffff) & 0xffff;
	}

	static byte[] obis(int a, int b, int c, int d, int e, int f) {
		return new byte[] { (byte) a, (byte) b, (byte) c, (byte) d, (byte) e, (byte) f };
	}

	static byte[] list(int n) {
		return new byte[] { (byte) (0x70 | n) };
	}

	static byte[] absent() {
		return new byte[] { 0x01 };
	}

	static byte[] octet(byte[] v) {
		byte[] r = new byte[v.length + 1];
		r[0] = (byte) (v.length + 1);
		System.arraycopy(v, 0, r, 1, v.length);
		return r;
	}

	static byte[] unsigned(int n, long v) {
		return number(0x60, n, v);
	}

	static byte[] signed(int n, long v) {
		return number(0x50, n, v);
	}

	static byte[] number(int type, int n, long v) {
		byte[] r = new byte[n + 1];
		r[0] = (byte) (type | (n + 1));
		for (int i = n; i >= 1; i--) {
			r[i] = (byte) v;
			v >>= 8;
		}
		return r;
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			write(out, p);
		}
		return out.toByteArray();
	}

	static void write(ByteArrayOutputStream out, byte[] b) {
		out.write(b, 0, b.length);
	}

	@Override
	protected void serve(Socket s) {
		try (Socket socket = s) {
			OutputStream out = socket.getOutputStream();
			while (running) {
				out.write(packet());
				out.flush();
				Thread.sleep(interval);
			}
		} catch (Exception e) {
			// client gone
		}
	}
}
