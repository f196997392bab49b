/*
 * Callback through which components pass text to show, tagged with the object that sent it.
 */
package torronex.Tools;

/**
 * Receives text that a reader, writer or port wants to show (trace output).
 */
public interface WriteListener {
  public void write(Object source, String text);
}
