/*
 * Stand-in for the time server that the PC clock sync (SyncTimeJob) asks: a TCP server on
 * 127.0.0.1 that answers each request "{GetAktTime}" with one JSON object
 * {"akttime":<its own time, ms>,"devicetime":<time of the clock it keeps, ms>,"diff":<seconds>}
 * and closes the connection. The clock it keeps runs with the system clock plus an offset that
 * the owner sets.
 */
package standin.time;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class TimeServerStandIn implements AutoCloseable {

	final ServerSocket server;
	volatile long offset = 0;
	volatile int requests = 0;

	public TimeServerStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::serve, "TimeServerStandIn");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Sets the clock this server keeps to the system clock plus offset ms. */
	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getDeviceTime() {
		return System.currentTimeMillis() + offset;
	}

	public int getRequests() {
		return requests;
	}

	void serve() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(5000);
				InputStream in = s.getInputStream();
				StringBuilder request = new StringBuilder();
				int c;
				while ((c = in.read()) != -1) {
					request.append((char) c);
					if (c == '}') break;
				}
				if (!request.toString().trim().equals("{GetAktTime}")) continue;
				requests++;
				long now = System.currentTimeMillis();
				long deviceTime = now + offset;
				String answer = "{\"akttime\":" + now + ",\"devicetime\":" + deviceTime + ",\"diff\":"
						+ ((deviceTime - now) / 1000) + "}";
				OutputStream out = s.getOutputStream();
				out.write(answer.getBytes(StandardCharsets.US_ASCII));
				out.flush();
			} catch (IOException e) {
				// closed or a client gone: wait for the next one
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
