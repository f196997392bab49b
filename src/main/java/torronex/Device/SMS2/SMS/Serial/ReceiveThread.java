/*
 * Calls listener.receive for one request on a new thread so the caller does not wait for the
 * listener. A null listener makes the run do nothing.
 */
package torronex.Device.SMS2.SMS.Serial;

/**
 * Hands one answered request to the listener on a thread of its own.
 */
public class ReceiveThread extends Thread {

	IProtocolListener listener = null;
	IProtocol protocol = null;

	public ReceiveThread(IProtocolListener listener, IProtocol protocol) {
		super("ReceiveThread");
		this.listener = listener;
		this.protocol = protocol;
	}

	public void run() {
		if (listener != null) {
			listener.receive(protocol);
		}
	}
}
