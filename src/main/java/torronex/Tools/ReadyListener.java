/*
 * Completion callback; the implementation may throw any exception back to the caller.
 */
package torronex.Tools;

/**
 * Told when a reader, writer or thread has finished.
 */
public interface ReadyListener {
  public void isReady(Object source) throws Exception;
}
