/*
 * Callbacks for a ComHandler's client: answered requests, port state changes with a message,
 * finished sends with an error flag, and the request and answer text of the traffic log.
 */
package torronex.Device.SMS2.SMS.Serial;

/**
 * Listener of a ComHandler: the answered requests, the port state and the traffic as text.
 */
public interface IProtocolListener {
	public void receive(IProtocol protocol);

	public void openState(int state, String message);

	public void sendReady(IProtocol protocol, boolean error);

	public void writeRequest(String text);

	public void writeAnswer(String text);
}
