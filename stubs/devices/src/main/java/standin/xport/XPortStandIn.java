/*
 * Stand-in for the setup mode of a Lantronix XPort (TCP port 9999, telnet-like menu) on
 * 127.0.0.1: Enter opens the setup menu; choice 0 (server) asks in turn for the IP address, a
 * gateway (Y/N, one key, then the address), the netmask as number of host bits, the telnet
 * password (N) and the DNS server (N); choice 9 stores the parameters and ends the session, 8
 * ends it without storing. The stored IP address, gateway and host bits can be read back.
 */
package standin.xport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class XPortStandIn implements AutoCloseable {

	final ServerSocket server;
	String ip = "0.0.0.0";
	String gateway = "";
	int hostBits = 0;

	public XPortStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "XPortStandIn");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized String getIp() {
		return ip;
	}

	public synchronized String getGateway() {
		return gateway;
	}

	public synchronized int getHostBits() {
		return hostBits;
	}

	void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				session(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				// closed or session ended
			}
		}
	}

	void session(InputStream in, OutputStream out) throws IOException {
		print(out, "*** Lantronix XPort Device Server ***\r\nPress Enter for Setup Mode\r\n");
		readLine(in, out);
		String newIp = ip;
		String newGateway = gateway;
		int newBits = hostBits;
		while (true) {
			// Only choices 0, 8 and 9 are offered here, and any other answer just shows the menu
			// again; the real XPort setup menu also has channel, security and default settings,
			// which this stub does not have.
			print(out, "\r\nChange Setup:\r\n  0 Server\r\n  8 Exit without save\r\n  9 Save and exit\r\nYour choice ? ");
			String choice = readLine(in, out);
			if (choice == null || choice.equals("8")) {
				return;
			}
			if (choice.equals("9")) {
				synchronized (this) {
					ip = newIp;
					gateway = newGateway;
					hostBits = newBits;
				}
				// Saving here only copies the new values into the fields; the real XPort restarts
				// after storing its parameters, which this stub does not do.
				print(out, "\r\nParameters stored ...\r\n");
				return;
			}
			if (choice.equals("0")) {
				print(out, "\r\nIP Address : ");
				newIp = readLine(in, out);
				print(out, "\r\nSet Gateway IP Address (N) ? ");
				int c = in.read();
				out.write(c);
				if (c == 'y' || c == 'Y') {
					print(out, "\r\nGateway IP addr : ");
					newGateway = readLine(in, out);
				}
				print(out, "\r\nNetmask: Number of Bits for Host Part (0=default) : ");
				try {
					newBits = Integer.parseInt(readLine(in, out).trim());
				} catch (NumberFormatException e) {
					newBits = 0;
				}
				print(out, "\r\nChange telnet config password (N) ? ");
				readLine(in, out);
				print(out, "\r\nSet DNS Server IP addr (N) ? ");
				readLine(in, out);
			}
		}
	}

	/**
	 * One answer ended by CR (LF is skipped), echoed back; null at the end of the stream.
	 */
	static String readLine(InputStream in, OutputStream out) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			out.write(c);
			if (c == '\r') {
				return b.toString();
			}
			if (c != '\n') {
				b.append((char) c);
			}
		}
		return b.length() > 0 ? b.toString() : null;
	}

	static void print(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		try (XPortStandIn s = new XPortStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 9999)) {
			System.out.println("XPort stand-in on 127.0.0.1:" + s.getPort());
			Thread.sleep(Long.MAX_VALUE);
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
