/*
 * Checked exception that carries a numeric type next to its message, so callers can tell a missing
 * answer, an overrun and a busy port apart by getType().
 */
package torronex;

/**
 * Thrown by a port's send when a frame does not arrive in time. getType(): 1 no data within the
 * start time-out, 3 the maximum time-out ran out, 4 the port is still in use by another send.
 */
public class TimeOutException extends Exception {

  private static final long serialVersionUID = 1L;

  int type = 0;

  public TimeOutException(int type, String message) {
    super(message);
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
