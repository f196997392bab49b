/*
 * Builds the OptoLog device's list of tabs once, on the first call of subPanels, from the device
 * given to the constructor. The job tab is added only when the database was active at construction
 * and the device has a database entry with a first job. removeListener runs the parent's cleanup
 * and takes the same tabs out of SaveValuesPanel.list. The no-arg constructor only sets the layout
 * and leaves device null.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.DBHandler;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.Job.JobInputPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.util.ArrayList;

/**
 * Input panel of an OptoLog: the "Gerät" tab plus system parameters, load parameters, device
 * data (status, outputs, clock, identity, update), switch statistics, day periods and the online
 * view, and the job tab when the database is active. The system and load tabs copy and save all
 * parameters through their popup.
 */
public class OptoLogInputPanel extends DeviceInputPanel {

  private static final long serialVersionUID = 1L;

  /** Shows the Soll/Ist switch of the system parameters (with Main.getType() == 1). */
  public static boolean SOLL_IST = false;

  BorderLayout borderLayout1 = new BorderLayout();
  OptoLogDevice device = null;
  JobInputPanel jobInputPanel = null;
  boolean dbActive = false;

  public OptoLogInputPanel() {
    super();
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public OptoLogInputPanel(MainFrame frame, BasicMainPanel panel, OptoLogDevice device) {
    super(frame, panel, device);
    this.device = device;
    // Read once here; a database switched on later adds no job tab to this panel.
    dbActive = DBHandler.getDefault().isActive();
  }

  public ArrayList<DeviceSubPanel> subPanels() {
    if (subPanels == null) {
      subPanels = new ArrayList<DeviceSubPanel>();
      subPanels.add(new OptoLogSysParaPanel(frame, panel, device));
      subPanels.add(new OptoLogLoadParaPanel(frame, panel, device));
      subPanels.add(new OptoLogDataPanel(frame, panel, device));
      subPanels.add(new OptoLogSwitchPanel(frame, panel, device));
      subPanels.add(new OptoLogDayPeriodPanel(frame, panel, device));
      subPanels.add(new OptoLogOnlinePanel(frame, panel, device));
      // A failure while looking up the job or building JobInputPanel is only printed; only the job
      // tab is left out and the other tabs are kept.
      try {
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

  /**
   * Also takes this device's tabs out of the copy/save list, so that a later export does not
   * include (or read) the tabs of a device no longer shown.
   */
  @Override
  public void removeListener() {
    super.removeListener();
    // subPanels() builds the list if it was never built, so the removal works even before the tabs
    // were shown.
    SaveValuesPanel.list.removeAll(subPanels());
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
  }

  public void connectionWasClosed() {
  }
}
