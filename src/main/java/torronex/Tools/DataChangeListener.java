/*
 * Single-method callback: the source object and an integer value code.
 */
package torronex.Tools;

/**
 * Told when a value of a device model has changed; type names the value.
 */
public interface DataChangeListener {
  public void dataChanged(Object source, int type);
}
