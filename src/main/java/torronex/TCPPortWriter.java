/*
 * Sends one request over an already open socket and collects the reply on its own thread. run
 * discards stale input, writes sendData, waits briefly for a first byte, then reads blocks into a
 * growing array until the EndFinder accepts them or a read times out, and hands the result to
 * TCPPort.receive. Timeouts come from the port in the constructors and may be replaced by
 * setTimeOut or setEndFinder, which must happen before start because run reads them. Callers poll
 * isReady and isSocketTimeOut, and port.setReady is called on every path out of run.
 */
package torronex;

import torronex.Device.MSL3.Reader.MSL3PeriodEndFinder;
import torronex.Log.LogCenter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCPPortWriter extends Thread {

	public static int BUFFER_SIZE = 4000;
	int readBufferSize = BUFFER_SIZE;

	// Merker fuer die aktuelle Verbindung
	Socket socket = null;

	// Merker fuer den den zugehörigen TCPPort für die Kommunikation
	TCPPort port = null;

	/**
	 * Cleared by stopIt and at the end of run; every read loop checks it, so clearing it ends the
	 * exchange after the current read.
	 */
	boolean active = true;

	// Initial ein Timeout von 1500 Millisekunden
	long startTimeOut = 1500;
	/**
	 * dataTimeOut becomes the socket timeout after the first block arrives, so startTimeOut only
	 * bounds the wait for the first reply byte.
	 */
	long dataTimeOut = 1500;
	long maxTimeOut = 2000;
	boolean socketTimeOut = false;

	public boolean isBreaked() {
		return isBreaked;
	}

	public void setBreaked(boolean isBreaked) {
		this.isBreaked = isBreaked;
	}

	boolean isBreaked = false;

	/**
	 * Set true in the finally block of run, so it also signals completion after an exception.
	 */
	boolean ready = false;

	/**
	 * When true, the top bit of each received byte is cleared with & 0x7F before logging and
	 * before delivery.
	 */
	boolean is7Bit = false;

	EndFinder endFinder = null;
	byte[] sendData = null;
	OutputStream out = null;
	InputStream in = null;

	/**
	 * Encodes the message with the platform default charset; unlike the byte constructor it also
	 * disables Nagle's algorithm so the small request goes out at once. Socket option failures are
	 * only printed.
	 */
	public TCPPortWriter(TCPPort port, Socket socket, String sendMessage) {

		super("TCPPortWriter");
		this.port = port;
		this.socket = socket;

		sendData = sendMessage.getBytes();

		startTimeOut = port.getTimeOut();
		try {
			socket.setTcpNoDelay(true);
			socket.setSoTimeout((int) startTimeOut);

		} catch (Exception e) {
			e.printStackTrace();
		}
		dataTimeOut = port.getTimeOut();
		maxTimeOut = port.getTimeOut() + 100;

		isBreaked = false;
	}

	public TCPPortWriter(TCPPort port, Socket socket, byte[] sendData) {

		super("TCPPortWriter");
		this.port = port;
		this.socket = socket;
		this.sendData = sendData;

		startTimeOut = port.getTimeOut();
		dataTimeOut = port.getTimeOut();
		maxTimeOut = port.getTimeOut() + 100;
		try {
			socket.setSoTimeout((int) startTimeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}

		isBreaked = false;
	}

	public void setReadBufferSize(int size) {
		this.readBufferSize = size;
	}

	/**
	 * Sets all three timeouts from one value, with maxTimeOut kept 100 ms above it; a later
	 * setEndFinder overrides them.
	 */
	public void setTimeOut(long timeOut) {

		startTimeOut = timeOut;
		try {
			socket.setSoTimeout((int) startTimeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dataTimeOut = timeOut;
		maxTimeOut = timeOut + 100;
	}

	/**
	 * A null finder leaves the timeouts unchanged, and run then sends without reading any reply.
	 */
	public void setEndFinder(EndFinder endFinder) {
		this.endFinder = endFinder;

		if (endFinder != null) {
			dataTimeOut = endFinder.getDataTimeOut();
			maxTimeOut = endFinder.getMaxTimeOut();

			startTimeOut = endFinder.getStartTimeOut();
			try {
				socket.setSoTimeout((int) startTimeOut);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Besides clearing active, shortens the socket timeout to 1 ms so a following read ends with
	 * SocketTimeoutException instead of waiting the full timeout.
	 */
	public void stopIt() {
		active = false;

		if (socket != null && !socket.isClosed()) {
			try {
				socket.setSoTimeout(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The streams are null until run has fetched them; the resulting exception is swallowed like
	 * any other.
	 */
	public void close() {
		try {
			in.close();
		} catch (Exception e) {
		}
		try {
			out.close();
		} catch (Exception e) {
		}
	}

	long lastMBusTime = 0;

	public void run() {
		ready = false;

		byte[] data = null;
		socketTimeOut = false;
		try {

			// Hole den Stream zum Schreiben auf die Socket-Verbindung
			out = socket.getOutputStream();

			int read = 0;
			byte[] buf = new byte[1000];

			in = socket.getInputStream();
			// Reste alter Antworten verwerfen
			while (active && in.available() > 0) {
				in.read();
			}

			if (active) {

				Debug.pt("SEND " + sendData.length + " bytes");

				// Sent bytes are added to the port's counter; receive adds the received length to
				// the same counter.
				port.setTransferredBytes(port.getTransferredBytes() + sendData.length);

				out.write(sendData);
				out.flush();

			}
			LogCenter.getDefault().add(1, port, "TCP SEND:", sendData);

			read = 0;

			int allRead = 0;
			byte[] buffer = null;
			byte[] data1 = null;

			long cnt = 0;
			// Polls in 50 ms steps while nothing is available, for at most startTimeOut minus 1000
			// ms: with 1500 ms that is 10 polls or 500 ms, and with 1000 ms or less there is no
			// polling and only the blocking read waits.
			while (active && cnt < startTimeOut - 1000 && (in.available() == 0)) {
				sleep(50);
				cnt += 50;
			}

			// Without an EndFinder, or when isBreaked was set, the reply is neither read nor
			// delivered and only the port is marked ready.
			if (!isBreaked && endFinder != null) {
				try {
					Debug.p("in.available():" + in.available());

					while (active && (read = in.read(buf)) != -1) {

						// data waechst mit jedem gelesenen Block
						if (data == null) {
							data = new byte[read];
						} else if (data.length < allRead + read) {
							// The array is enlarged to exactly the needed length: after a 10-byte
							// block and a 5-byte block it holds 15 bytes, with the second block
							// copied at offset 10.
							byte[] temp = new byte[allRead + read];
							System.arraycopy(data, 0, temp, 0, data.length);
							data = temp;
						}
						System.arraycopy(buf, 0, data, allRead, read);

						if (buf != null && read > 0) {
							// Each block is also copied on its own: the M-Bus listener gets the
							// raw bytes, while the log copy is masked to 7 bits first.
							data1 = new byte[read];
							System.arraycopy(buf, 0, data1, 0, read);
							if (port.isWriteReceivedMBusData()) {
								port.receiveMBusReading(data1);
							}

							if (is7Bit) {
								for (int i = 0; i < data1.length; i++) {
									data1[i] = (byte) (data1[i] & 0x7F);
								}
							}
							LogCenter.getDefault().add(1, port, "TCP RECEIVE:", data1);
							data1 = null;

						}

						allRead += read;

						// The EndFinder sees the whole accumulated reply each time, not only the
						// newest block.
						if (isEnd(data)) {
							Debug.p("IS END");

							break;
						}
						// From the first block on the timeout is dataTimeOut, so the gap allowed
						// between blocks can differ from the wait for the first byte.
						socket.setSoTimeout((int) dataTimeOut);

					}
				} catch (SocketTimeoutException se) {

					// A timeout ends reading but is not treated as failure: socketTimeOut is set
					// and whatever arrived so far is still delivered below; only finders other
					// than MSL3PeriodEndFinder print the stack trace.
					if (endFinder != null && endFinder instanceof MSL3PeriodEndFinder) {
						socketTimeOut = true;
						System.err.println("SocketTimeout:" + socket.getSoTimeout());

					} else {
						Debug.pt(se.getMessage() + " socket");
						se.printStackTrace();
						System.err.println("SocketTimeout:" + socket.getSoTimeout());

						socketTimeOut = true;
					}

				}

				if (active) {

					// The whole reply is masked here because the masking inside the loop only
					// changed the per-block copies.
					if (is7Bit && data != null) {
						for (int i = 0; i < data.length; i++) {
							data[i] = (byte) (data[i] & 0x7F);
						}
					}
					// data is still null when nothing arrived; receive then logs NO DATA.
					receive(data);
					if (data1 != null && data1.length > 0) {
						LogCenter.getDefault().add(1, port, "TCP RECEIVE:", data1);
						data1 = null;
					}

					if (data == null || data.length == 0) {
						LogCenter.getDefault().add(1, port, "TCP NO DATA:");
					}
				}

				port.setReady();
			} else {
				port.setReady();
			}
		} catch (Exception e) {
			port.setReady();
			e.printStackTrace();
		} finally {

			active = false;
			ready = true;

			// Reset on every exit, so a following writer forwards M-Bus data only if the port
			// enables it again.
			port.setWriteReceivedMBusData(false);

		}

	}

	/**
	 * Returns false without an EndFinder; run calls it only when one is set.
	 */
	public boolean isEnd(byte[] data) {
		boolean ret = false;
		if (endFinder != null) {
			return endFinder.isEnd(data);
		}
		return ret;

	}

	/**
	 * Marks the port as having data, stores the length and passes the bytes on; null data only
	 * produces a log entry.
	 */
	public void receive(byte[] data) {
		if (port != null) {

			if (data != null) {
				port.setWriteData(true);
				port.setDataLength(data.length);
				port.receive(data);

				port.setTransferredBytes(port.getTransferredBytes() + data.length);
			} else {
				Debug.println("TCP Data is null");
				LogCenter.getDefault().add(1, port, "TCP RECEIVE:", "NO DATA");
			}

		}

	}

	/**
	 * Converts the first read bytes with the default charset; counts of zero or less are ignored.
	 */
	public void write(byte[] data, int read) {
		if (port != null && read > 0) {
			port.write(this, new String(data, 0, read));
		}
	}

	public void write(String string) {
		if (port != null) {
			if (string != null) {
				port.write(this, string);
			}
		}
	}

	public static void main(String args[]) {

	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isSocketTimeOut() {
		return socketTimeOut;
	}

	public boolean isIs7Bit() {
		return is7Bit;
	}

	public void setIs7Bit(boolean is7Bit) {
		this.is7Bit = is7Bit;
	}
}
