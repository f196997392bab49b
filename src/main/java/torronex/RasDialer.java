/*
 * Wraps the command-line rasdial tool behind a single instance created on first use. connect
 * records the entry name and start time, starts a watchdog thread, runs rasdial and judges success
 * by searching the answer for the German or English success word. close stops the watchdog and
 * disconnects. Both methods are synchronized, so a connect and a close never run at the same time.
 */
package torronex;

import torronex.Device.Common.BasicDevice;
import torronex.Log.LogCenter;
import torronex.Tools.Toolbox;

/**
 * Windows dial-up (RAS) connection through "rasdial" for devices that are reached by modem and
 * then spoken to over TCP (Vida84, iLon). One connection at a time; a WatchRasDialer hangs up a
 * dial that does not connect within 200 s. Hosts without rasdial get no connection.
 */
public class RasDialer {

  static RasDialer rasDialer = null;

  BasicDevice device = null;
  String rasName = null;
  boolean active = false;
  boolean connected = false;
  long time = 0;
  WatchRasDialer watchRasDialer = null;

  public static synchronized RasDialer getDefault() {
    if (rasDialer == null) {
      rasDialer = new RasDialer();
    }
    return rasDialer;
  }

  /**
   * Drops the current dialer; the next getDefault() starts a fresh one.
   */
  public static synchronized void reloadDefault() {
    rasDialer = null;
  }

  public void setDevice(BasicDevice device) {
    this.device = device;
  }

  /**
   * Dials the RAS entry rasName with the given number; Port.PORT_OK (10) when rasdial reports the
   * connection, Port.PORT_NOT_OK (-1) otherwise.
   */
  public synchronized int connect(String rasName, String user, String password, String telephone)
      throws Exception {
    this.rasName = rasName;
    // active is set before dialing so that isActive reports true during the dial; connected stays
    // false until rasdial's answer has been checked.
    active = true;
    connected = false;
    time = System.currentTimeMillis();
    watchRasDialer = new WatchRasDialer(this);
    watchRasDialer.start();
    try {
      String answer = Toolbox.exec("rasdial " + rasName + " " + Toolbox.nvl(user) + " "
          + Toolbox.nvl(password) + " /PHONE:" + telephone);
      Debug.p("rasdial " + rasName + ": " + answer);
      // Success is judged by text alone: an answer that contains "erfolgreich" or "successfully",
      // in any case, counts as connected, and anything else counts as a failure.
      connected = answer.toLowerCase().indexOf("erfolgreich") >= 0
          || answer.toLowerCase().indexOf("successfully") >= 0;
      LogCenter.getDefault().add(1, null, "RAS-DIAL " + rasName + ": " + answer);
    }
    finally {
      // This also runs when Toolbox.exec throws, so after a failed or aborted dial the watchdog is
      // told to stop and active is cleared before the exception propagates.
      if (!connected) {
        active = false;
        watchRasDialer.stopIt();
      }
    }
    return connected ? Port.PORT_OK : Port.PORT_NOT_OK;
  }

  /**
   * Hangs up the RAS connection.
   */
  public synchronized void close() throws Exception {
    if (watchRasDialer != null) {
      watchRasDialer.stopIt();
    }
    // A disconnect is sent only for a known entry that is dialing or connected; a repeated close
    // call just clears the flags again.
    if (rasName != null && (active || connected)) {
      String answer = Toolbox.exec("rasdial " + rasName + " /DISCONNECT");
      Debug.p("rasdial " + rasName + " /DISCONNECT: " + answer);
    }
    connected = false;
    active = false;
  }

  /**
   * True while a dial or connection is in use.
   */
  public boolean isActive() {
    return active;
  }

  public boolean isConnected() {
    return connected;
  }

  public String getRasName() {
    return rasName;
  }
}
