/*
 * Stand-in for an M-Bus line with a transparent M-Bus/TCP converter: a TCP server on 127.0.0.1
 * whose meters (MBusMeter) answer the link-layer frames of EN 13757-2 - single character E5,
 * short frames 10 C A CS 16 (SND_NKE, REQ_UD2) and long frames 68 L L 68 C A CI ... CS 16
 * (secondary-address selection CI 52, SND_UD CI 51, baud rate CI B8/BB/BD). It also takes the
 * MSL3 request (Modbus FC16 to register 346 with the meter's primary address) and answers it with
 * that meter's RSP_UD, and, once a meter is in its boot loader, the firmware blocks '$' len data
 * (answered 40).
 */
package standin.mbus;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves each TCP connection by reading with a 200 ms timeout, collecting the bytes in a buffer
 * and passing it again and again to handle. Each call consumes one complete frame, writes that
 * frame's reply and returns the byte count, so two frames that arrive in one read are both
 * answered, and an incomplete tail waits for the next read. The meter list and the selected meter
 * are shared by all connections and guarded by the instance lock.
 */
public class MBusStandIn extends TcpStandIn {

	final List<MBusMeter> meters = new ArrayList<>();
	MBusMeter selected = null;

	/**
	 * Listens on 127.0.0.1 at the given port (0 = any free port).
	 */
	public MBusStandIn(int port) throws IOException {
		super(port);
		start();
	}

	public synchronized MBusStandIn add(MBusMeter meter) {
		meters.add(meter);
		return this;
	}

	public synchronized MBusMeter getSelected() {
		return selected;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10001;
		MBusStandIn s = new MBusStandIn(port);
		s.add(new MBusMeter(1, 12345678).addRecord(0x04, 0, 0x06, 123456).addRecord(0x04, 0, 0x13, 98765)
				.addRecord(0x02, 0, 0x5A, 652).addRecord(0x04, 0, 0x6D, 0));
		System.out.println("M-Bus stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}

	static byte checksum(byte[] b, int from, int to) {
		int cs = 0;
		for (int i = from; i < to; i++) cs += b[i] & 0xFF;
		return (byte) cs;
	}

	/**
	 * 68 L L 68 user data CS 16.
	 */
	static byte[] longFrame(byte[] user) {
		byte[] f = new byte[user.length + 6];
		f[0] = 0x68;
		f[1] = (byte) user.length;
		f[2] = (byte) user.length;
		f[3] = 0x68;
		System.arraycopy(user, 0, f, 4, user.length);
		f[f.length - 2] = checksum(f, 4, 4 + user.length);
		f[f.length - 1] = 0x16;
		return f;
	}

	@Override
	protected void serve(Socket socket) {
		try (socket) {
			socket.setSoTimeout(200);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			while (running) {
				int n;
				try {
					n = in.read(b);
				}
				catch (SocketTimeoutException e) {
					continue;
				}
				if (n < 0) return;
				buffer.write(b, 0, n);
				byte[] data = buffer.toByteArray();
				// every complete frame of the read, also two that came in one piece
				int used;
				while (data.length > 0 && (used = handle(data, out)) > 0) {
					data = Arrays.copyOfRange(data, used, data.length);
				}
				buffer.reset();
				buffer.write(data, 0, data.length);
			}
		}
		catch (IOException e) {
		}
	}

	synchronized MBusMeter find(int address) {
		if (address == 0xFD) return selected;
		for (MBusMeter m : meters) {
			if (m.getPrimaryAddress() == address) return m;
		}
		return null;
	}

	synchronized boolean inBoot() {
		for (MBusMeter m : meters) {
			if (m.isBootMode()) return true;
		}
		return false;
	}

	/**
	 * Handles the first complete frame in data; returns the number of bytes used (0 = frame not
	 * complete yet).
	 */
	synchronized int handle(byte[] d, OutputStream out) throws IOException {
		int first = d[0] & 0xFF;
		if (first == 0xFF || first == 0xE5) {
			return 1;
		}
		if (first == '$' && inBoot()) {
			if (d.length < 2) return 0;
			int len = (d[1] & 0xFF) + 2;
			if (d.length < len) return 0;
			byte[] block = new byte[len];
			System.arraycopy(d, 0, block, 0, len);
			for (MBusMeter m : meters) {
				if (m.isBootMode()) m.addFirmwareBlock(block);
			}
			out.write(0x40);
			out.flush();
			return len;
		}
		if (first == 0x10) {
			if (d.length < 5) return 0;
			if (d[4] != 0x16 || d[3] != checksum(d, 1, 3)) return 5;
			int c = d[1] & 0xFF;
			int a = d[2] & 0xFF;
			MBusMeter m = find(a);
			if (c == 0x40) {
				if (a == 0xFD) {
					selected = null;
					out.write(0xE5);
				}
				else if (m != null) {
					m.init();
					out.write(0xE5);
				}
			}
			else if ((c & 0xCF) == 0x4B && m != null) {
				out.write(m.rspUd());
			}
			out.flush();
			return 5;
		}
		if (first == 0x68) {
			if (d.length < 4) return 0;
			int l = d[1] & 0xFF;
			if (d.length < l + 6) return 0;
			if (d[3] != 0x68 || d[l + 5] != 0x16 || d[l + 4] != checksum(d, 4, 4 + l) || l < 3) return l + 6;
			int a = d[5] & 0xFF;
			int ci = d[6] & 0xFF;
			byte[] user = new byte[l - 3];
			System.arraycopy(d, 7, user, 0, user.length);
			// A wildcard selection that matches more than one meter gets no reply at all here and
			// changes nothing, whereas on a real bus each matching meter answers E5 and the
			// answers collide.
			if (ci == 0x52 && a == 0xFD && user.length >= 8) {
				MBusMeter hit = null;
				int count = 0;
				for (MBusMeter m : meters) {
					if (m.matches(user, (user[4] & 0xFF) | ((user[5] & 0xFF) << 8), user[6] & 0xFF, user[7] & 0xFF)) {
						hit = m;
						count++;
					}
				}
				if (count == 1) {
					selected = hit;
					out.write(0xE5);
				}
			}
			else {
				MBusMeter m = find(a);
				if (m != null) {
					if (ci == 0x51) {
						if (m.write(user)) out.write(0xE5);
					}
					else if (ci == 0xB8 || ci == 0xBB || ci == 0xBD) {
						// Only the meter's setting changes; the TCP byte stream carries on exactly
						// as before.
						m.setBaud(ci == 0xB8 ? 300 : (ci == 0xBB ? 2400 : 9600));
						out.write(0xE5);
					}
				}
			}
			out.flush();
			return l + 6;
		}
		if (d.length >= 2 && (d[1] & 0xFF) == 0x10) {
			// MSL3: Modbus RTU FC16, 3 registers at 346 = {baud, 0x45, primary address}
			if (d.length < 7) return 0;
			int len = 9 + (d[6] & 0xFF);
			if (d.length < len) return 0;
			int register = ((d[2] & 0xFF) << 8) | (d[3] & 0xFF);
			if (register == 346 && len >= 15) {
				int address = ((d[11] & 0xFF) << 8) | (d[12] & 0xFF);
				MBusMeter m = find(address);
				if (m != null) {
					out.write(m.rspUd());
					out.flush();
				}
			}
			return len;
		}
		return 1;
	}
}
