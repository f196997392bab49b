/*
 * Callback with one integer naming the new state.
 */
package torronex.Tools;

/**
 * Told when the state of a job, connection or panel changes.
 */
public interface StateListener {
  public void stateChanged(int type);
}
