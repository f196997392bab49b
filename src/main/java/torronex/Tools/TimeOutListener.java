/*
 * No-argument callback; TCPPort passes its onPortTimeOut on to it.
 */
package torronex.Tools;

/**
 * Told when no data arrived on a port within its start time-out.
 */
public interface TimeOutListener {
  public void onPortTimeOut();
}
