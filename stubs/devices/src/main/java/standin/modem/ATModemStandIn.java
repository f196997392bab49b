/*
 * Stand-in for a Hayes-compatible (AT command) dial-up modem, reached over TCP on 127.0.0.1 (a
 * TCP port of the program, or behind a pseudo terminal made with socat). Command mode: lines
 * "AT..." ended by CR are answered "OK" (ATE0/ATE1 switch the echo, ATH hangs up, ATO returns to
 * a held call), text before "AT" is ignored. "ATD[T|P]<number>" dials: a number registered with
 * addNumber connects to that TCP port on 127.0.0.1 (a device stand-in) and answers
 * "CONNECT 9600"; then every byte is relayed both ways. "+++" between two pauses of the guard
 * time returns to command mode with "OK" while the call is held; the device closing its side
 * gives "NO CARRIER", an unknown number "NO ANSWER", a refused connection "BUSY".
 */
package standin.modem;

import standin.TcpStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serve runs one Line per terminal connection. Its loop reads with a 50 ms timeout and feeds each
 * byte to commandByte or dataByte, depending on dataMode. On each timeout it checks whether a held
 * "+++" has now become an escape. Dialling stores the device socket in the volatile device field
 * and starts a daemon relay thread that copies device bytes to the terminal. Send is synchronized,
 * so that thread's output and the terminal thread's output do not interleave. hangUp and the end
 * of relay both clear device, and relay reports NO CARRIER only while its socket is still the
 * current one.
 */
public class ATModemStandIn extends TcpStandIn {

	final Map<String, Integer> numbers = new HashMap<>();
	final List<String> dialled = new ArrayList<>();
	long guardTime = 500;

	/**
	 * Listens on 127.0.0.1 at the given port (0 = any free port).
	 */
	public ATModemStandIn(int port) throws IOException {
		super(port);
		start();
	}

	/**
	 * Dialling number connects to the device stand-in listening on 127.0.0.1:devicePort.
	 */
	public synchronized ATModemStandIn addNumber(String number, int devicePort) {
		numbers.put(digits(number), devicePort);
		return this;
	}

	/**
	 * The numbers dialled so far, in order.
	 */
	public synchronized List<String> dialled() {
		return new ArrayList<>(dialled);
	}

	public void setGuardTime(long guardTime) {
		this.guardTime = guardTime;
	}

	static String digits(String number) {
		StringBuilder s = new StringBuilder();
		for (char c : number.toCharArray()) {
			if (Character.isDigit(c) || c == '*' || c == '#') s.append(c);
		}
		return s.toString();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 10023;
		ATModemStandIn m = new ATModemStandIn(port);
		for (int i = 1; i + 1 < args.length; i += 2) {
			m.addNumber(args[i], Integer.parseInt(args[i + 1]));
		}
		System.out.println("AT modem stand-in on 127.0.0.1:" + m.getPort());
		Thread.currentThread().join();
	}

	@Override
	protected void serve(Socket s) {
		new Line(s).run();
	}

	/** One telephone line: the terminal side (TCP client) and, during a call, the device side. */
	class Line {
		final Socket terminal;
		OutputStream out;
		boolean echo = true;
		volatile Socket device = null;
		volatile boolean dataMode = false;
		final StringBuilder command = new StringBuilder();
		long lastByte = 0;
		int plus = 0;

		Line(Socket terminal) {
			this.terminal = terminal;
		}

		void run() {
			try {
				terminal.setSoTimeout(50);
				InputStream in = terminal.getInputStream();
				out = terminal.getOutputStream();
				byte[] buf = new byte[4096];
				lastByte = System.currentTimeMillis();
				while (running) {
					int n;
					try {
						n = in.read(buf);
					}
					catch (SocketTimeoutException e) {
						checkEscape();
						continue;
					}
					if (n < 0) break;
					long now = System.currentTimeMillis();
					for (int i = 0; i < n; i++) {
						byte b = buf[i];
						if (dataMode) {
							dataByte(b, now);
						}
						else {
							commandByte(b);
						}
					}
					lastByte = now;
				}
			}
			catch (IOException e) {
				// line dropped
			}
			finally {
				hangUp();
				try {
					terminal.close();
				}
				catch (IOException e) {
				}
			}
		}

		/** "+++" counts only after a pause of the guard time; the bytes are held until it is clear. */
		void dataByte(byte b, long now) throws IOException {
			if (b == '+' && (plus > 0 || now - lastByte >= guardTime) && plus < 3) {
				plus++;
				return;
			}
			flushPlus();
			toDevice(new byte[] {b});
		}

		void flushPlus() throws IOException {
			if (plus > 0) {
				byte[] p = new byte[plus];
				java.util.Arrays.fill(p, (byte) '+');
				plus = 0;
				toDevice(p);
			}
		}

		void checkEscape() throws IOException {
			if (dataMode && plus == 3 && System.currentTimeMillis() - lastByte >= guardTime) {
				plus = 0;
				dataMode = false;
				reply("OK");
			}
		}

		void toDevice(byte[] b) throws IOException {
			Socket d = device;
			if (d != null) {
				d.getOutputStream().write(b);
				d.getOutputStream().flush();
			}
		}

		void commandByte(byte b) throws IOException {
			if (echo) {
				send(new byte[] {b});
			}
			if (b == '\r') {
				String line = command.toString();
				command.setLength(0);
				int at = line.toUpperCase().indexOf("AT");
				if (at >= 0) {
					execute(line.substring(at + 2).trim().toUpperCase());
				}
			}
			else if (b != '\n') {
				command.append((char) (b & 0xFF));
			}
		}

		void execute(String c) throws IOException {
			// Only the command at the start of the line takes effect, whereas a Hayes modem runs
			// every command on the line in turn. For example, ATE0DT123 here only turns echo off
			// and answers OK, without dialling.
			if (c.startsWith("D")) {
				dial(c.substring(1));
				return;
			}
			if (c.startsWith("H")) {
				hangUp();
				reply("OK");
				return;
			}
			if (c.startsWith("O")) {
				if (device != null) {
					reply("CONNECT 9600");
					dataMode = true;
				}
				else {
					reply("NO CARRIER");
				}
				return;
			}
			if (c.startsWith("E0")) echo = false;
			if (c.startsWith("E1")) echo = true;
			reply("OK");
		}

		void dial(String number) throws IOException {
			String n = digits(number);
			Integer port;
			synchronized (ATModemStandIn.this) {
				dialled.add(n);
				port = numbers.get(n);
			}
			if (port == null) {
				reply("NO ANSWER");
				return;
			}
			Socket d = new Socket();
			try {
				d.connect(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 3000);
			}
			catch (IOException e) {
				reply("BUSY");
				return;
			}
			device = d;
			dataMode = true;
			reply("CONNECT 9600");
			Thread t = new Thread(() -> relay(d), "ATModemStandIn-call");
			t.setDaemon(true);
			t.start();
		}

		void relay(Socket d) {
			try {
				InputStream in = d.getInputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) >= 0) {
					if (dataMode) {
						send(java.util.Arrays.copyOf(buf, n));
					}
				}
			}
			catch (IOException e) {
				// call dropped
			}
			if (device == d) {
				device = null;
				dataMode = false;
				try {
					reply("NO CARRIER");
				}
				catch (IOException e) {
				}
			}
		}

		void hangUp() {
			Socket d = device;
			device = null;
			dataMode = false;
			if (d != null) {
				try {
					d.close();
				}
				catch (IOException e) {
				}
			}
		}

		void reply(String text) throws IOException {
			send(("\r\n" + text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		}

		synchronized void send(byte[] b) throws IOException {
			out.write(b);
			out.flush();
		}
	}
}
