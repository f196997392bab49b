/*
 * Two callbacks for a dial: its result status and the closed connection.
 */
package torronex.Tools;

/**
 * Told when a dial has finished (with its status) and when the connection is closed.
 */
public interface DialerListener {
  public void dialFinished(int status);

  public void connectionClosed();
}
