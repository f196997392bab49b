/*
 * Background thread that gives a network module a new IP configuration. run first clears the ARP
 * table and adds a static ARP entry that maps the target IP to the given MAC, then tries a
 * connection to port 1 of that IP. It then connects to port 9999 and answers the module's setup
 * menu by sending keystrokes one byte at a time, each followed by a pause and a drain of any
 * reply. Progress and errors go to the WriteListener, or to debug output when there is none, and a
 * successful run ends with "READY".
 */
package torronex.Gui.E2S;

import torronex.Debug;
import torronex.Tools.MyTokenizer;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

//*****************************************************************************
public class WriteIP extends Thread {
	String macAddress = null;
	String ip = null;
	String gateWay = null;
	String subNet = null;
	WriteListener listener = null;
	/**
	 * Port used by changeIP for the setup menu connection.
	 */
	static int port = 9999;
	/**
	 * Static, so all instances share one socket, and getSocket closes whatever connection is held
	 * before opening its own.
	 */
	private static Socket socket = null;
	/**
	 * Ends readIn's drain loop early when set.
	 */
	boolean stopIt = false;
	boolean modemMode = true;

	//*************************************************************************
	public WriteIP(WriteListener listener, String macAddress, String ip, String gateWay, String subNet,
			boolean modemMode) {
		this.modemMode = modemMode;
		this.listener = listener;
		// Spaces become dashes and hex digits upper case; a MAC without dashes is split into
		// pairs, e.g. "00204a98d451" becomes "00-20-4A-98-D4-51".
		this.macAddress = macAddress.replace(' ', '-').toUpperCase();
		if (this.macAddress.indexOf("-") < 0) {
			String oldMac = this.macAddress;
			this.macAddress = "";
			for (int i = 0; i < oldMac.length() - 1; i += 2) {
				this.macAddress += oldMac.substring(i, i + 2) + "-";
			}
			this.macAddress = this.macAddress.substring(0, this.macAddress.length() - 1);
		}
		// A short address is only reported here; writeIP rejects it later before any static entry
		// is set.
		if (this.macAddress.length() < 17) {
			write("ERROR:Mac: " + this.macAddress);
		}
		this.ip = ip;
		this.gateWay = gateWay;
		this.subNet = subNet;
	}

	//*************************************************************************
	public void writeIP() {
		try {
			// Deletes all ARP entries; a non-empty command output is shown as is, an empty one
			// counts as success.
			write("ARP -D *");
			String ret = Toolbox.exec("ARP -D *");
			Debug.println("RET:" + ret);

			if (ret != null && ret.length() > 0) {
				write(ret);
			} else {
				write("DEL TEMP IP OK");
			}
			if (!isIPv4Address(ip) || !isMacAddress(macAddress)) {
				write("ERROR: IP/Mac: " + ip + " " + macAddress);
				return;
			}
			// The static entry lets the connections to this IP go to the given MAC.
			write("ARP -S " + ip + " " + macAddress);
			ret = Toolbox.exec("ARP -S " + ip + " " + macAddress);
			if (ret != null && ret.length() > 0) {
				write(ret);
			} else {
				write("SET TEMP IP OK");
			}
		} catch (IOException ex) {
			write("ERROR: " + ex.getMessage());
		}
	}

	//*************************************************************************
	private static boolean isIPv4Address(String value) {
		return value != null && value.matches("\\d{1,3}(\\.\\d{1,3}){3}");
	}

	//*************************************************************************
	private static boolean isMacAddress(String value) {
		return value != null && value.matches("[0-9A-F]{2}(-[0-9A-F]{2}){5}");
	}

	//*************************************************************************
	public void write(String text) {
		if (listener != null) {
			// Messages go either to the listener or to debug output, and are also passed to
			// logDebug in both cases.
			listener.write(this, text);
		} else {
			Debug.println(text);
		}
		logDebug(text);
	}

	//*************************************************************************
	public static void main(String[] args) {
		Debug.init();
		// Sample values with no listener, so all messages go to debug output.
		WriteIP writeip = new WriteIP(null, "00-20-4A-98-D4-51", "192.168.0.75", "192.168.0.002", "255.255.255.0",
				true);
		writeip.start();
	}

	//*************************************************************************
	public void run() {
		// The order matters: the ARP entry must exist before any connection to the new IP, and
		// changeIP runs only after the port 1 attempt.
		writeIP();

		initSocket();

		changeIP();
	}

	//*************************************************************************
	public void changeIP() {
		write("Connect " + ip);
		// If the connection fails, getSocket has already reported it and nothing else happens, so
		// no "READY" is sent and the frame's write button stays disabled.
		socket = getSocket();

		OutputStream out = null;
		InputStream in = null;
		String enter = "\r";
		if (socket != null) {
			write("OK");
			try {
				out = socket.getOutputStream();
				in = socket.getInputStream();
				// Drains the greeting and waits half a second before the first keystroke.
				readIn(in);
				sleep(500);

				writeData(in, out, enter);
				writeData(in, out, "0" + enter);

				write("SET IP");
				writeData(in, out, ip + enter);

				write("SET GATEWAY");
				// "y" is sent without a carriage return before the gateway address.
				writeData(in, out, "y");
				writeData(in, out, gateWay + enter);

				write("SET SUBNET");
				int subBits = getSubBits();
				writeData(in, out, subBits + enter);

				// Remaining menu answers; the final readIn drains the last reply before success is
				// reported.
				writeData(in, out, "n" + enter);
				writeData(in, out, "n" + enter);
				writeData(in, out, "9" + enter);
				readIn(in);
				write("READY");
				// The finally block still runs after this return, so the socket is closed on
				// success too.
				return;
			} catch (Exception e) {
				e.printStackTrace();
				write("ERROR: " + e.getMessage());
			} finally {
				try {
					closeSocket();
				} catch (Exception e) {
				}
			}
		}
	}
	
	//*************************************************************************
	public int getSubBits() {
		int ret = 0;
		try {
			MyTokenizer tokenizer = new MyTokenizer(subNet, ".");
			byte v1 = getByte(Short.parseShort(tokenizer.values().get(0)));
			byte v2 = getByte(Short.parseShort(tokenizer.values().get(1)));
			byte v3 = getByte(Short.parseShort(tokenizer.values().get(2)));
			byte v4 = getByte(Short.parseShort(tokenizer.values().get(3)));
			int firstBit = firstBit(v1);
			if (firstBit > 0) {
				ret = 24 + firstBit;
			}
			if (ret == 0) {
				firstBit = firstBit(v2);
				if (firstBit > 0) {
					ret = 16 + firstBit;
				}
			}
			if (ret == 0) {
				firstBit = firstBit(v3);
				if (firstBit > 0) {
					ret = 8 + firstBit;
				}
			}
			if (ret == 0) {
				firstBit = firstBit(v4);
				if (firstBit > 0) {
					ret = firstBit;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	//*************************************************************************
	public static synchronized byte getByte(short v) {
		byte b = 0;
		// Keeps the low 8 bits of the value, e.g. 255 becomes the byte -1 and 256 becomes 0.
		b = (byte) (v & 0xff);
		return b;
	}

	//*************************************************************************
	public int firstBit(byte value) {
		// Counts the bits after the leading ones, 8 minus their number, e.g. 0xFF gives 0, 0x80
		// gives 7 and 0x00 gives 8.
		int pos = 0;
		int x = 0;
		for (int i = 0; i < 8; i++) {
			// The byte is widened with its sign before shifting, which is harmless because only
			// bit 7 of the shifted value is tested.
			x = value << i & 0x80;
			if (x == 0) {
				pos = 8 - i;
				break;
			}
		}
		return pos;
	}


	
	//*************************************************************************
	public void writeData(InputStream in, OutputStream out, String data) throws Exception {
		byte[] bytes = data.getBytes();
		byte[] single = new byte[1];
		for (int i = 0; i < bytes.length; i++) {
			single[0] = bytes[i];
			Debug.println("W:"+new String(single));
			out.write(bytes, i, 1);
			out.flush();
			sleep(200);
			readIn(in);
		}
	}

	//*************************************************************************
	public void readIn(InputStream in) throws Exception {
		byte[] buffer = new byte[4000];
		int length = 0;
		String line = null;
		// Reads only what is already available and never blocks, so a reply that arrives later is
		// picked up by the next call; what is read is only logged.
		while (in.available() > 0 && !stopIt) {
			if ((length = in.read(buffer, 0, buffer.length)) == -1) {
				break;
			}
			line = new String(buffer, 0, length);
			logDebug("READ:"+line);
		}
	}

	//*************************************************************************
	public void logDebug(String text) {
		if (Debug.show()) {
			// Line breaks are shown as the letters E and R so each message stays on one debug
			// line.
			Debug.println(text.replace('\n', 'E').replace('\r', 'R'));
		}
	}
	
	//*************************************************************************
	public synchronized void closeSocket() {
		if (socket != null) {
			try {
				if (!socket.isClosed()) {
					socket.setKeepAlive(false);
					socket.setTcpNoDelay(true);
					socket.close();
				}
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}
		}
	}

	//*************************************************************************
	int x = 0;

	protected synchronized Socket getSocket() {
		// Closes any socket the shared field still holds before connecting, so at most one
		// connection is open.
		closeSocket();
		socket = null;
		try {
			logDebug(ip + "  Port:" + port);
			socket = new Socket(ip, port);
			logDebug("CONNECTED:" + ip);
		} catch (Exception e) {
			// Returns null after reporting, which changeIP treats as no connection.
			write("keine Verbindung zu " + ip + ":" + port);
			socket = null;
		}
		return socket;
	}

	//*************************************************************************
	protected synchronized void initSocket() {
		// This local variable hides the static field, so the port 1 connection is never stored in
		// the shared socket and a failure is only reported.
		Socket socket = null;
		try {
			socket = new Socket(ip, 1);
		} catch (Exception e) {
			write("ERROR: INIT SOCKET " + ip + ":1");
			socket = null;
		}
	}
}
