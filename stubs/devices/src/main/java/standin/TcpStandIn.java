/*
 * Base of the device stand-ins that are TCP servers: a server socket on 127.0.0.1 (port 0 = any
 * free port) that, once the stand-in calls start(), accepts connections and answers each in its
 * own thread with serve(socket). close() stops it and drops the connections it holds. A stand-in
 * keeps its own frames and state; it reads while running is true.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public abstract class TcpStandIn implements AutoCloseable {

	final ServerSocket server;
	protected volatile boolean running = true;
	final List<Socket> sockets = new ArrayList<>();

	/** Listens on 127.0.0.1 at the given port (0 = any free port). */
	protected TcpStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
	}

	/** Starts answering; the subclass calls it when its state is set up. */
	protected void start() {
		Thread t = new Thread(this::accept, getClass().getSimpleName());
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	void accept() {
		while (running) {
			try {
				Socket s = server.accept();
				synchronized (sockets) {
					sockets.add(s);
				}
				Thread t = new Thread(() -> serve(s), getClass().getSimpleName() + "-connection");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e) {
				if (!running) return;
			}
		}
	}

	/** Answers one connection until it ends. */
	protected abstract void serve(Socket socket);

	@Override
	public void close() throws IOException {
		running = false;
		server.close();
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				}
				catch (IOException e) {
				}
			}
		}
	}
}
