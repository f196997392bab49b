/*
 * Stores a named device at the default location of the database from TestFactory, then builds
 * JobInputPanel for it on the event thread. Building the panel creates and stores job 1002 of the
 * device. The first test sets a schedule through the selectors, saves it, reads it back and
 * compares, then stores a log entry and opens the log dialog from the panel. The second test saves
 * a job with period index 3 on month day 31, and checks that the day survives a reopen and an
 * unchanged save. The class-wide timeout runs each test on a separate thread and fails it after 60
 * seconds.
 */
package torronex.Gui.Device.Job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.DBFactory;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Database.TestFactory;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The job tab of a device kept in the database: a new job is made for the device, its schedule is
 * edited and stored, and its log is shown.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class JobInputPanelTest {


  @Test
  void scheduleIsStoredAndTheLogShown() throws Exception {
    // Each test gets a fresh temporary home.
    Path home = Files.createTempDirectory("mainwindow");
    System.setProperty("user.home", home.toString());
    DBFactory factory = TestFactory.getFactory();
    DeviceLocation location = factory.getDefaultDeviceLocation();
    Device device = new Device(location);
    device.setName("Zaehler Halle 3");
    device.store();
    JFrame frame = new JFrame();
    JobInputPanel[] panel = new JobInputPanel[1];
    SwingUtilities.invokeAndWait(() -> panel[0] = new JobInputPanel(frame, device));
    JobInputPanel p = panel[0];
    // Job 1002 is looked up right after the panel is built, so the panel's construction is what
    // made it.
    Job job = Job.get(device, 1002);
    assertNotNull(job, "a job of the device is made and stored");

    SwingUtilities.invokeAndWait(() -> {
      // Period index 2, weekday index 3, hour 5 and minute 30; the stored day is compared below
      // with the selector's getDay rather than with the index.
      p.jCBPeriod.select(2);
      p.jobWeekDaySelect1.setSelectedIndex(3);
      p.jobHourSelect1.select(5);
      p.jobMinuteSelect1.select(30);
      p.save();
    });
    // The assertions use the object returned by the second Job.get.
    job.reset();
    Job stored = Job.get(device, 1002);
    assertEquals(2, stored.getPeriod());
    assertEquals(5, stored.getHour());
    assertEquals(30, stored.getMinute());
    assertEquals(p.jobWeekDaySelect1.getDay(), stored.getDay());

    JobLog log = new JobLog(stored);
    log.setTimeStamp(System.currentTimeMillis());
    log.setMessage("Auslesen OK");
    log.store();
    // invokeLater does not wait for the click, so if the dialog is modal the test thread is not
    // blocked and can poll for the window.
    SwingUtilities.invokeLater(() -> p.jBJobLog.doClick());
    JobLogDialog dialog = null;
    // Up to 100 polls of 100 ms for a showing JobLogDialog.
    for (int i = 0; i < 100 && dialog == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w instanceof JobLogDialog && w.isShowing()) dialog = (JobLogDialog) w;
      }
    }
    assertNotNull(dialog, "job log dialog");
    JobLogDialog d = dialog;
    JTable table = d.jTable1;
    assertTrue(table.getRowCount() >= 1);
    // Row 0 is the entry just stored, and column 1 holds its message.
    assertEquals("Auslesen OK", table.getValueAt(0, 1));
    SwingUtilities.invokeAndWait(() -> d.jBClose.doClick());
    frame.dispose();
  }

  @Test
  void monthlyJobOnThe31stKeepsItsDay() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("mainwindow").toString());
    DBFactory factory = TestFactory.getFactory();
    Device device = new Device(factory.getDefaultDeviceLocation());
    device.setName("Zaehler Monatsende");
    device.store();
    JFrame frame = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      JobInputPanel p = new JobInputPanel(frame, device);
      // Period index 3 with month day 31; the stored day must be 31.
      p.jCBPeriod.select(3);
      p.jobMonthDaySelect1.select(31);
      p.save();
    });
    assertEquals(31, Job.get(device, 1002).getDay());
    // shown again when the tab is opened again, and kept by saving it unchanged
    SwingUtilities.invokeAndWait(() -> {
      // A second panel over the same device loads the job again, and saving it unchanged must not
      // move the day.
      JobInputPanel p = new JobInputPanel(frame, device);
      assertEquals(31, p.jobMonthDaySelect1.getMonthDay());
      p.save();
    });
    assertEquals(31, Job.get(device, 1002).getDay());
    frame.dispose();
  }
}
