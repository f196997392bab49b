/*
 * Stand-in for an AD08 Frako (device type 24): a TCP server on 127.0.0.1 that answers the Frako
 * frames of the program. Request: [length][address]['R' or 'W'][software number][offset][count]
 * [value bytes (write)][checksum]; answer: [length][error][payload][checksum]. The length counts
 * the bytes between itself and the checksum, the checksum makes all bytes sum to 0 mod 256.
 * Each software number is a block of bytes held here: reads return them, writes change them.
 * A frame with a wrong checksum or for another address (126 = all) gets no answer; an unknown
 * software number or a range past its end gets error 2.
 * Numbers: 1 version (offset 2, 2 bytes), 2 identifier (40), 4 address (offset 0) and serial
 * (offset 3, 19), 5 system offset (0) and slope (2), 6 time (7 bytes), 7 seconds since 1980 (4),
 * 16 + 16 * channel + 0 value (2), 1 name (40), 2 unit (10), 4 factor (float), 5 offset (float),
 * 9 type (1).
 */
package standin.frako;

import standin.TcpStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FrakoStandIn extends TcpStandIn {

	public static final int BROADCAST = 126;
	public static final int ERROR_ADDRESS = 2;

	final Map<Integer, byte[]> blocks = new HashMap<>();
	int address;

	/** Listens on 127.0.0.1 at the given port (0 = any free port). */
	public FrakoStandIn(int port, int address) throws IOException {
		super(port);
		this.address = address;
		block(1, 4);
		block(2, 40);
		block(3, 19);
		block(4, 22)[0] = (byte) address;
		block(5, 4);
		block(6, 7);
		block(7, 4);
		setText(2, 0, "AD08 Frako", 40);
		setText(4, 3, "F0000001", 19);
		for (int i = 0; i < 8; i++) {
			int b = 16 + 16 * i;
			block(b, 2);
			block(b + 1, 40);
			block(b + 2, 10);
			setText(b + 1, 0, "Kanal " + (i + 1), 40);
			setText(b + 2, 0, "V", 10);
			block(b + 4, 4);
			setFloat(b + 4, 1);
			block(b + 5, 4);
			block(b + 9, 1)[0] = 1;
		}
		start();
	}

	public synchronized byte[] block(int swNr, int size) {
		return blocks.computeIfAbsent(swNr, k -> new byte[size]);
	}

	public synchronized byte[] getBlock(int swNr) {
		return blocks.get(swNr);
	}

	public synchronized void setText(int swNr, int offset, String text, int length) {
		byte[] b = blocks.get(swNr);
		byte[] t = text.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < length; i++) b[offset + i] = i < t.length ? t[i] : 0;
	}

	public synchronized void setFloat(int swNr, double value) {
		int v = Float.floatToIntBits((float) value);
		byte[] b = blocks.get(swNr);
		for (int i = 0; i < 4; i++) b[i] = (byte) (v >> (24 - 8 * i));
	}

	/** The measured value of a channel (0..7), a 16-bit number. */
	public synchronized void setValue(int channel, int value) {
		byte[] b = blocks.get(16 + 16 * channel);
		b[0] = (byte) (value >> 8);
		b[1] = (byte) value;
	}

	/** The answer frame to a request frame, null for no answer. */
	public synchronized byte[] answer(byte[] req) {
		if (req.length < 7 || (req[0] & 0xFF) + 2 != req.length || sum(req) != 0) return null;
		int to = req[1] & 0xFF;
		if (to != address && to != BROADCAST) return null;
		int cmd = req[2] & 0xFF;
		int swNr = req[3] & 0xFF;
		int offset = req[4] & 0xFF;
		int count = req[5] & 0xFF;
		byte[] b = blocks.get(swNr);
		if (b == null || offset + count > b.length || (cmd != 'R' && cmd != 'W')) return frame(ERROR_ADDRESS, new byte[0]);
		if (cmd == 'W') {
			if (req.length != count + 7) return frame(ERROR_ADDRESS, new byte[0]);
			System.arraycopy(req, 6, b, offset, count);
			if (swNr == 4 && offset == 0) address = b[0] & 0xFF;
			return frame(0, new byte[0]);
		}
		byte[] payload = new byte[count];
		System.arraycopy(b, offset, payload, 0, count);
		return frame(0, payload);
	}

	static int sum(byte[] b) {
		int s = 0;
		for (byte x : b) s += x & 0xFF;
		return s & 0xFF;
	}

	static byte[] frame(int error, byte[] payload) {
		byte[] r = new byte[payload.length + 3];
		r[0] = (byte) (payload.length + 1);
		r[1] = (byte) error;
		System.arraycopy(payload, 0, r, 2, payload.length);
		r[r.length - 1] = (byte) -sum(r);
		return r;
	}

	@Override
	protected void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			int len;
			while ((len = in.read()) >= 0) {
				byte[] req = new byte[len + 2];
				req[0] = (byte) len;
				int n = 1;
				while (n < req.length) {
					int r = in.read(req, n, req.length - n);
					if (r < 0) return;
					n += r;
				}
				byte[] reply = answer(req);
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		}
		catch (IOException e) {
			// connection closed
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10524;
		FrakoStandIn s = new FrakoStandIn(port, args.length > 1 ? Integer.parseInt(args[1]) : 1);
		System.out.println("AD08 Frako stand-in on 127.0.0.1:" + s.getPort());
		Thread.currentThread().join();
	}
}
