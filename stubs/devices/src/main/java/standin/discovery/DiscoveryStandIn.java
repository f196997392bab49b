/*
 * Stand-in for a TCP device of the local network that answers the UDP discovery request of the
 * program (torronex.TCPIP_Discoverer.SVFinder, "SVDISCOVER"): it listens on 127.0.0.1 and answers
 * each request with its name, MAC address and description, one per line (CR LF), padded with
 * blanks to at least 40 bytes. Other datagrams are not answered.
 */
package standin.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class DiscoveryStandIn implements AutoCloseable {

	final DatagramSocket socket;
	String name;
	String mac;
	String description;
	int requests = 0;

	public DiscoveryStandIn(int port, String name, String mac, String description) throws IOException {
		this.name = name;
		this.mac = mac;
		this.description = description;
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "DiscoveryStandIn");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public synchronized int requests() {
		return requests;
	}

	void serve() {
		byte[] buffer = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				String request = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).trim();
				if (!request.equals("SVDISCOVER")) {
					continue;
				}
				synchronized (this) {
					requests++;
				}
				StringBuilder answer = new StringBuilder(name + "\r\n" + mac + "\r\n" + description + "\r\n");
				while (answer.length() < 40) {
					answer.append(' ');
				}
				byte[] b = answer.toString().getBytes(StandardCharsets.US_ASCII);
				socket.send(new DatagramPacket(b, b.length, p.getAddress(), p.getPort()));
			} catch (IOException e) {
				// closed
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 30718;
		try (DiscoveryStandIn s = new DiscoveryStandIn(port, "SV-StandIn", "00-20-4A-00-00-01", "stand-in device")) {
			System.out.println("discovery stand-in on 127.0.0.1:" + s.getPort());
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	@Override
	public void close() {
		socket.close();
	}
}
