/*
 * Single-method callback that receives a byte array for display.
 */
package torronex.Tools;

/**
 * Receives raw bytes for a debug view.
 */
public interface DebugListener {
  public void debug(byte[] data);
}
