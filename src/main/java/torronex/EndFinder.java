/*
 * Base end finder holding an owner, three time-outs and a break flag; subclasses set the time-outs
 * in their constructors and replace isEnd with a test on the bytes received so far.
 */
package torronex;

/**
 * Decides when a received frame is complete and gives the three time-outs of one send: the
 * start time-out (first byte), the data time-out (gap between bytes) and the maximum time-out
 * (whole frame). Device end finders override isEnd and the time-outs they need.
 */
public class EndFinder {

  protected Object owner = null;
  /**
   * Defaults 3000, 500 and 10000 hold for any end finder that does not set its own.
   */
  protected long startTimeOut = 3000;
  protected long dataTimeOut = 500;
  protected long maxTimeOut = 10000;
  /**
   * Changed only through setIsBreaked and read through isBreaked.
   */
  protected boolean breaked = false;

  public EndFinder() {
  }

  public EndFinder(Object owner) {
    // Only stored; U1600CommandReader and ZEMDevice pass the reader that sends.
    this.owner = owner;
  }

  /**
   * True when data holds a whole frame. Here never: the frame then ends by the data time-out.
   */
  public boolean isEnd(byte[] data) {
    return false;
  }

  public long getStartTimeOut() {
    return startTimeOut;
  }

  public void setStartTimeOut(long startTimeOut) {
    this.startTimeOut = startTimeOut;
  }

  public long getDataTimeOut() {
    return dataTimeOut;
  }

  public void setDataTimeOut(long dataTimeOut) {
    this.dataTimeOut = dataTimeOut;
  }

  public long getMaxTimeOut() {
    return maxTimeOut;
  }

  public void setMaxTimeOut(long maxTimeOut) {
    this.maxTimeOut = maxTimeOut;
  }

  /**
   * True when the wait for this frame has been broken off.
   */
  public boolean isBreaked() {
    return breaked;
  }

  public void setIsBreaked(boolean breaked) {
    this.breaked = breaked;
  }
}
