/*
 * Stand-in for a GSM modem box that is configured over its serial line: a TCP server on 127.0.0.1
 * that answers "ate0\r" and "~~~" with "OK\r\n" and takes the parameter frame
 * [length-1] 2D 2D [5 data bytes] [zero-terminated AT strings] [16-bit sum of the signed bytes
 * before it, high byte first] 7E 7E 7E, answering "OK\r\n" when the sum is right and
 * "ERROR\r\n" otherwise. It keeps the last data bytes and AT strings it took.
 */
package standin.msl;

import standin.TcpStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GSMModemBox extends TcpStandIn {

	byte[] dataBytes = new byte[5];
	final List<String> atCommands = new ArrayList<>();
	int frames = 0;

	public GSMModemBox(int port) throws IOException {
		super(port);
		start();
	}

	public synchronized byte[] getDataBytes() {
		return dataBytes.clone();
	}

	public synchronized List<String> getAtCommands() {
		return new ArrayList<>(atCommands);
	}

	public synchronized int getFrames() {
		return frames;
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
				int used = handle(data, out);
				if (used > 0) {
					buffer.reset();
					buffer.write(data, used, data.length - used);
				}
			}
		}
		catch (IOException e) {
		}
	}

	static boolean startsWith(byte[] data, String s) {
		byte[] t = s.getBytes(StandardCharsets.ISO_8859_1);
		if (data.length < t.length) return false;
		for (int i = 0; i < t.length; i++) if (data[i] != t[i]) return false;
		return true;
	}

	synchronized int handle(byte[] data, OutputStream out) throws IOException {
		if (startsWith(data, "ate0\r")) {
			out.write("OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
			return 5;
		}
		if (startsWith(data, "~~~")) {
			out.write("OK\r\n".getBytes(StandardCharsets.ISO_8859_1));
			return 3;
		}
		if (data.length < 3 || data[1] != 0x2D || data[2] != 0x2D) return data.length > 2 ? 1 : 0;
		int length = (data[0] & 0xFF) + 1;
		if (data.length < length) return 0;
		short sum = 0;
		for (int i = 0; i < length - 5; i++) sum += data[i];
		boolean ok = data[length - 5] == (byte) (sum >> 8) && data[length - 4] == (byte) sum;
		if (ok) {
			frames++;
			System.arraycopy(data, 3, dataBytes, 0, 5);
			atCommands.clear();
			int start = 8;
			for (int i = 8; i < length - 5; i++) {
				if (data[i] == 0) {
					atCommands.add(new String(data, start, i - start, StandardCharsets.ISO_8859_1));
					start = i + 1;
				}
			}
		}
		out.write((ok ? "OK\r\n" : "ERROR\r\n").getBytes(StandardCharsets.ISO_8859_1));
		return length;
	}
}
