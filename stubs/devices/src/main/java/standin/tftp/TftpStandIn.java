/*
 * Stand-in for the TFTP receiver of a device (e.g. the web image store of an XPort): a TFTP server
 * after RFC 1350 on 127.0.0.1 that accepts write requests (WRQ, octet or netascii), acknowledges
 * each 512-byte DATA block from its own transfer port and keeps the received files by name.
 * Read requests are answered with an error packet.
 */
package standin.tftp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TftpStandIn implements AutoCloseable {

	final DatagramSocket socket;
	final Map<String, byte[]> files = new HashMap<>();

	public TftpStandIn(int port) throws IOException {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "TftpStandIn");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public synchronized byte[] getFile(String name) {
		return files.get(name);
	}

	void serve() {
		byte[] buffer = new byte[516];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				int opcode = ((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff);
				int end = 2;
				while (end < p.getLength() && buffer[end] != 0) {
					end++;
				}
				String name = new String(buffer, 2, end - 2, StandardCharsets.US_ASCII);
				InetAddress address = p.getAddress();
				int port = p.getPort();
				if (opcode == 2) {
					new Thread(() -> receive(name, address, port), "TftpStandIn-" + name).start();
				} else {
					DatagramSocket s = new DatagramSocket();
					send(s, address, port, error(4, "Illegal TFTP operation"));
					s.close();
				}
			} catch (IOException e) {
				// closed
			}
		}
	}

	void receive(String name, InetAddress address, int port) {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			s.setSoTimeout(5000);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			int block = 0;
			send(s, address, port, ack(block));
			byte[] buffer = new byte[516];
			while (true) {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				try {
					s.receive(p);
				} catch (SocketTimeoutException e) {
					return;
				}
				// The source address and port of each packet are not compared with those of the
				// writer. RFC 1350 has a packet from any other transfer ID answered with an error
				// packet and left out of the transfer.
				int opcode = ((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff);
				int number = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
				if (opcode != 3) {
					return;
				}
				if (number == ((block + 1) & 0xffff)) {
					// Netascii data is stored exactly as received, with no line-end translation,
					// whereas RFC 1350 has the receiver convert netascii into its own local
					// format.
					data.write(buffer, 4, p.getLength() - 4);
					block = number;
				}
				send(s, address, port, ack(number));
				if (p.getLength() < 516 && number == block) {
					synchronized (this) {
						files.put(name, data.toByteArray());
					}
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static byte[] ack(int block) {
		return new byte[] { 0, 4, (byte) (block >> 8), (byte) block };
	}

	static byte[] error(int code, String text) {
		byte[] t = text.getBytes(StandardCharsets.US_ASCII);
		byte[] b = new byte[t.length + 5];
		b[1] = 5;
		b[3] = (byte) code;
		System.arraycopy(t, 0, b, 4, t.length);
		return b;
	}

	static void send(DatagramSocket s, InetAddress address, int port, byte[] b) throws IOException {
		s.send(new DatagramPacket(b, b.length, address, port));
	}

	public static void main(String[] args) throws Exception {
		try (TftpStandIn s = new TftpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 6969)) {
			System.out.println("TFTP stand-in on 127.0.0.1:" + s.getPort());
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
