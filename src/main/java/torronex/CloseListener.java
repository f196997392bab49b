/*
 * Callback that receives, in closeEvent, the Port that was closed.
 */
package torronex;

/**
 * Told when a port has been closed.
 */
public interface CloseListener {
  public void closeEvent(Port port);
}
