/*
 * Abstract port the SMS ComHandler talks to. It opens and closes under an owner, sends a request
 * and waits for the answer, sends without waiting, or reads an unrequested block for the receive
 * listener. PortControl implements it on top of the program's own ports.
 */
package torronex.Device.SMS2.SMS.Serial;

import torronex.PortOwner;
import torronex.TimeOutException;
import torronex.Tools.ReceiveListener;

/**
 * A port as the ComHandler uses it: it sends requests (IProtocol) and fills in their answers.
 */
public abstract class Port {

	public abstract String getName();

	/**
	 * Opens the port; 10 when it is open.
	 */
	public abstract int open(PortOwner owner, String portPara);

	public abstract void close(PortOwner owner);

	public abstract boolean isClosed();

	/**
	 * Sends the request and waits for its answer, which it passes to protocol.setResult.
	 */
	public abstract void send(IProtocol protocol) throws TimeOutException;

	/**
	 * Sends the request without waiting for an answer.
	 */
	public abstract void sendDontWait(IProtocol protocol);

	/**
	 * Reads one block without a request; it goes to the receive listener.
	 */
	public abstract void readBlock(BlockFinder blockFinder);

	public abstract void setReceiveListener(ReceiveListener receiveListener);

	public abstract void breakReading();
}
