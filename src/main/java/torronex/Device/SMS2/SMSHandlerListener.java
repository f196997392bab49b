/*
 * Callback interface through which an SMSHandler reports the outcome of its request.
 */
package torronex.Device.SMS2;

/**
 * Told by the SMSHandler when its request SMS has been answered (true) or not (false).
 */
public interface SMSHandlerListener {
	public void smsHandlerReady(boolean ok);
}
