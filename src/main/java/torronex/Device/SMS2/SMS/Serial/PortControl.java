/*
 * Adapts a program port to the SMS Port interface and routes everything the port receives through
 * its own receive method. During send, the sending flag makes incoming chunks collect in answer,
 * which becomes the request's result once the port's send returns. At other times the chunks go to
 * the listener set with setReceiveListener. Every method that talks to the port first makes this
 * object the port's listener again.
 */
package torronex.Device.SMS2.SMS.Serial;

import torronex.PortOwner;
import torronex.TCPPort;
import torronex.TimeOutException;
import torronex.Tools.ReceiveListener;

/**
 * The ComHandler's port on a port of the program: a serial port (torronex.PortControl) or, for a
 * name "host:port", a TCP port. Answers the port receives during a send become the request's
 * result; others go to the receive listener.
 */
public class PortControl extends Port implements ReceiveListener {

	torronex.Port port = null;
	ReceiveListener receiveListener = null;
	/**
	 * True only while send waits in port.send; receive reads it to decide where data goes.
	 */
	boolean sending = false;
	byte[] answer = null;

	PortControl(torronex.Port port) {
		this.port = port;
	}

	/**
	 * The port of this name, or null when there is none.
	 */
	public static Port findPortControl(String name) {
		torronex.Port p = null;
		if (name == null) {
			return null;
		}
		// A colon after the first character selects a TCP port, such as "host:5000". A name
		// without a colon, or one starting with ':', is looked up as a serial port.
		if (name.indexOf(':') > 0) {
			p = TCPPort.findTCPPort(name);
		} else {
			p = torronex.Port.getPort(name, torronex.Port.PORT_SERIAL);
		}
		if (p == null) {
			return null;
		}
		return new PortControl(p);
	}

	public String getName() {
		return port.getName();
	}

	public int open(PortOwner owner, String portPara) {
		port.setPortOwner(owner);
		port.setReceiveListener(this);
		return port.open(owner, portPara);
	}

	public void close(PortOwner owner) {
		port.close(owner);
	}

	public boolean isClosed() {
		return port.isClosed();
	}

	public void send(IProtocol protocol) throws TimeOutException {
		// Cleared first so that an answer from an earlier send never carries into this one.
		answer = null;
		sending = true;
		try {
			// Set before each send so that incoming data reaches receive.
			port.setReceiveListener(this);
			port.send(protocol.getData(), protocol.getEndFinder());
		} finally {
			// Reset in finally, so a timeout also ends collecting and later data goes to the
			// listener.
			sending = false;
		}
		// Reached only when port.send returns without an exception. The result is null when
		// nothing arrived.
		protocol.setResult(answer);
	}

	public void sendDontWait(IProtocol protocol) {
		port.setReceiveListener(this);
		port.send(protocol.getData());
	}

	public void readBlock(BlockFinder blockFinder) {
		try {
			port.setReceiveListener(this);
			// Sends an empty request with the block finder, so nothing goes out and the port only
			// waits. The data arrives in receive while sending is false, so it goes to the receive
			// listener.
			port.send(new byte[0], blockFinder);
		} catch (TimeOutException e) {
			// A timeout of the block read is only printed.
			e.printStackTrace();
		}
	}

	public void receive(byte[] data) {
		if (sending) {
			// The first chunk is kept as given, and a null chunk replaces whatever was collected.
			if (answer == null || data == null) {
				answer = data;
			} else {
				// Later chunks are appended; for example, a 5-byte answer plus a 3-byte chunk
				// gives 8 bytes.
				byte[] b = new byte[answer.length + data.length];
				System.arraycopy(answer, 0, b, 0, answer.length);
				System.arraycopy(data, 0, b, answer.length, data.length);
				answer = b;
			}
		} else if (receiveListener != null) {
			receiveListener.receive(data);
		}
	}

	public void setReceiveListener(ReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}

	public void breakReading() {
		port.breakReading();
	}

	/**
	 * Not part of Port, so only callers holding a PortControl can change the baud rate.
	 */
	public void changeBaud(int baud) {
		port.changeBaud(baud);
	}
}
