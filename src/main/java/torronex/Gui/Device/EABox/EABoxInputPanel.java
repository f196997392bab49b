/*
 * Builds the input panel of an EA-Box device. The full constructor stores the device and reads
 * once whether the database is active. subPanels creates the sub-panels on its first call and
 * caches them in the inherited subPanels list, in the order data, load profile, timer, update,
 * then the job panel if one applies.
 */
package torronex.Gui.Device.EABox;

import torronex.Device.Common.DBHandler;
import torronex.Device.EABox.EABoxDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an EA-Box: the "Gerät" tab plus device data, load profile, timer programs and
 * firmware update, and the job tab when the database is active.
 */
public class EABoxInputPanel extends DeviceInputPanel {

  private static final long serialVersionUID = 1L;

  BorderLayout borderLayout1 = new BorderLayout();
  EABoxDevice device = null;
  JobInputPanel jobInputPanel = null;
  /**
   * Set only in the full constructor, so a panel made with the default constructor never gets a
   * job panel, and a database that becomes active later adds none either.
   */
  boolean dbActive = false;

  public EABoxInputPanel() {
    super();
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public EABoxInputPanel(MainFrame frame, BasicMainPanel panel, EABoxDevice device) {
    super(frame, panel, device);
    this.device = device;
    dbActive = DBHandler.getDefault().isActive();
  }

  public ArrayList<DeviceSubPanel> subPanels() {
    // Built once, so later calls return the same list, even when building the job panel failed.
    if (subPanels == null) {
      subPanels = new ArrayList<DeviceSubPanel>();
      subPanels.add(new EABoxDataPanel(frame, panel, device));
      subPanels.add(new EABoxLPPanel(frame, panel, device));
      subPanels.add(new EABoxTimerPanel(frame, panel, device));
      subPanels.add(new EABoxUpdatePanel(frame, panel, device));
      try {
        // The job panel needs an active database, a database device and a job at index 0. If any
        // of these lookups throws, the stack trace is printed and the list keeps its four panels.
        if (dbActive && device.getDBDevice() != null && device.getDBDevice().getJob(0) != null) {
          jobInputPanel = new JobInputPanel(frame, device.getDBDevice());
          subPanels.add(jobInputPanel);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    return subPanels;
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
  }

  public void connectionWasClosed() {
  }
}
