/*
 * Discovery runs on two threads that share one socket. This thread starts the receiver and then
 * broadcasts the request until it is stopped, while the receiver calls receive for each reply.
 * receive is synchronized and remembers every MAC address it has seen, so the repeated replies
 * caused by the periodic broadcast are filtered out before the listener is told.
 */
package torronex.TCPIP_Discoverer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Finds the TCP devices of the local network: sends the request "SVDISCOVER" by UDP broadcast
 * once a second until stopIt(); each device answers with the lines name, MAC address and
 * description, which ReceiveUDPThread hands to receive(). Each device is reported once (by MAC).
 * Target address and port: system properties "sv.discover.address" (default 255.255.255.255) and
 * "sv.discover.port" (default 30718).
 */
public class SVFinder extends Thread {
	public static final String REQUEST = "SVDISCOVER\r\n";

	SVListener listener = null;
	DatagramSocket socket = null;
	ReceiveUDPThread receiver = null;
	boolean active = true;
	ArrayList<String> found = new ArrayList<String>();

	public SVFinder(SVListener listener) throws Exception {
		super("SVFinder");
		this.listener = listener;
		socket = new DatagramSocket();
		// Broadcast must be enabled on the socket before anything is sent to a broadcast address.
		socket.setBroadcast(true);
	}

	public DatagramSocket getSocket() {
		return socket;
	}

	@Override
	public void run() {
		receiver = new ReceiveUDPThread(this);
		receiver.start();
		try {
			InetAddress address = InetAddress.getByName(System.getProperty("sv.discover.address", "255.255.255.255"));
			int port = Integer.getInteger("sv.discover.port", 30718);
			byte[] request = REQUEST.getBytes();
			// The loop also ends once the socket is closed, so a closed socket stops the sending
			// without relying on an exception.
			while (active && !socket.isClosed()) {
				socket.send(new DatagramPacket(request, request.length, address, port));
				sleep(1000);
			}
		} catch (Exception e) {
			// stopIt closes the socket
			if (active) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * lines[0] is the sender address, then name, MAC address and description.
	 */
	public synchronized void receive(String[] lines) {
		// Replies with fewer than three lines carry no MAC address and are dropped.
		if (lines.length < 3) {
			return;
		}
		String mac = lines[2].trim();
		if (found.contains(mac)) {
			return;
		}
		found.add(mac);
		// The description is optional; a reply of exactly three lines gets an empty one.
		SVTCPDevice d = new SVTCPDevice(lines[0].trim(), lines[1].trim(), mac, lines.length > 3 ? lines[3].trim() : "");
		if (listener != null) {
			listener.svTCPDeviceFound(d);
		}
	}

	public void stopIt() {
		active = false;
		if (receiver != null) {
			receiver.stopIt();
		} else {
			socket.close();
		}
		// interrupt() wakes the sleep, so the thread ends at once instead of after up to a second.
		// Because active is already false, the resulting exception is not printed.
		interrupt();
	}
}
