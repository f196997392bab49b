/*
 * Polls every 20 ms until setOK is called or the port's start time-out has passed, and calls
 * onPortTimeOut only in the latter case; an interrupt ends the thread without calling it.
 */
package torronex;

/**
 * Start time-out watchdog of one send: when the port has not reported the first data
 * (setOK) within its start time-out, the port is told onPortTimeOut.
 */
public class WatchPort extends Thread {

  PortControl port = null;
  boolean ok = false;

  public WatchPort(PortControl port) {
    super("WatchPort");
    this.port = port;
    setDaemon(true);
  }

  @Override
  public void run() {
    long timeOut = port.getStartTimeOut();
    long waited = 0;
    // The time-out is counted in sleep steps, not clock time: 5000 ms gives at most 250 sleeps of
    // 20 ms.
    while (!ok && waited < timeOut) {
      try {
        sleep(20);
      }
      catch (InterruptedException e) {
        return;
      }
      waited += 20;
    }
    if (!ok) {
      port.onPortTimeOut();
    }
  }

  public void setOK() {
    ok = true;
  }
}
