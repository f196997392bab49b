/*
 * Checks the clock every 500 ms against the hour and minute the panel holds. The first time both
 * match and the last read was before the start of that minute, it starts panel.readAll, records
 * the time and ends. Example: set to 06:30, now 06:30:17. c becomes 06:30:00.000 today; a last run
 * from yesterday is smaller, so the read runs.
 */
package torronex.Gui.Device.EABox.Camping;

import java.util.Calendar;

/**
 * Automatic daily read of the camping frame: waits for the hour and minute the panel holds and
 * reads all meters once a day then. CampingPanel.ready starts a new thread after the read.
 */
public class ReadAllThread extends Thread {

  CampingPanel campingPanel = null;
  /**
   * Set false by stopIt or just before the read starts; the loop ends either way.
   */
  boolean active = true;

  public ReadAllThread(CampingPanel campingPanel) {
    super("CampingReadAllThread");
    this.campingPanel = campingPanel;
    setDaemon(true);
  }

  public void stopIt() {
    active = false;
  }

  public boolean isActive() {
    return active;
  }

  public void run() {
    while (active) {
      Calendar c = Calendar.getInstance();
      if (c.get(Calendar.HOUR_OF_DAY) == campingPanel.getHour()
          && c.get(Calendar.MINUTE) == campingPanel.getMinute()) {
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // once per day at the set time
        if (campingPanel.getLastRun() < c.getTimeInMillis()) {
          active = false;
          campingPanel.readAll();
          campingPanel.setLastRun(System.currentTimeMillis());
          break;
        }
      }
      try {
        sleep(500);
      }
      catch (InterruptedException e) {
      }
    }
  }
}
