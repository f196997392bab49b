/*
 * Listens on a port on its own thread and starts one JSonServer thread for each accepted
 * connection. If binding fails, the whole process exits. stopIt closes the server socket, which
 * makes the blocked accept throw and ends the loop, and clears active so the loop also ends at its
 * next check.
 */
package torronex.JSon;

import torronex.Debug;

import java.io.IOException;
import java.net.ServerSocket;

public class JSonSocket extends Thread {
	private int port = 0;
	private boolean active = true;
	ServerSocket serverSocket = null;

	public JSonSocket(int port) {
		super("JSonSocket");
		this.port = port;
	}

	public void run() {
		JSonServer ds = null;
		try {
			serverSocket = new ServerSocket(port);
			Debug.println("JSonSocket listen on port: " + port);
		}
		catch (IOException e) {
			e.printStackTrace();
			Debug.println("JSonSocket could not listen on port: " + port);
			System.exit(-1);
		}

		try {
			while (active) {
				// accept blocks until a client connects; each connection gets its own thread, so
				// the loop returns to accepting at once.
				ds = new JSonServer(this, serverSocket.accept());
				ds.start();
			}
			serverSocket.close();
		}
		catch (IOException e) {
			Debug.println("JSonSocket could not listen on port: " + port);
		}
	}

	public void stopIt() {
		try {
			serverSocket.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		active = false;

	}
}
