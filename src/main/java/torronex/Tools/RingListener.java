/*
 * No-argument callback for a ring signal.
 */
package torronex.Tools;

/**
 * Told when a ring signal arrives on a serial port or modem.
 */
public interface RingListener {
  public void ringReceived();
}
