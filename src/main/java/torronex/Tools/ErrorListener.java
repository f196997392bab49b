/*
 * Callback that gets the source, a numeric error type and a message text.
 */
package torronex.Tools;

/**
 * Receives errors of readers, writers and ports.
 */
public interface ErrorListener {
  public void writeError(Object source, int type, String text);
}
