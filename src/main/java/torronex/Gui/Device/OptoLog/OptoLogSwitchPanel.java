/*
 * Reuses the day period tab's dates, read button, listener handling and enable logic, and replaces
 * only the content, the reader and the display. The constructor sets changeType to 29 and days to
 * 7 before initComponents runs. As a result the default von date lies a week back, and only change
 * 29 rebuilds the grid.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogSwitchReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.OptoLog.Switch.SwitchGridTable;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * "Schaltstatistik" tab of an OptoLog: reads the switch statistics of the days from - till (the
 * last seven days at first) and shows them per day and load in the grid table (copy/save from its
 * popup).
 */
public class OptoLogSwitchPanel extends OptoLogDayPeriodPanel {

  private static final long serialVersionUID = 1L;

  SwitchGridTable switchGridTable;

  public OptoLogSwitchPanel(MainFrame frame, BasicMainPanel panel, OptoLogDevice device) {
    super(frame, panel, device);
    changeType = 29;
    days = 7;
  }

  public String getPanelName() {
    return "Schaltstatistik";
  }

  JComponent content() {
    switchGridTable = new SwitchGridTable();
    return switchGridTable;
  }

  BasicReader reader() {
    // The bis date is passed as it stands, without the extra day that the parent's reader adds.
    return new OptoLogSwitchReader(device, jTFFrom.getDate().getTime(), jTFTill.getDate().getTime());
  }

  /** 29: the statistics have been read, the grid is built anew from them. */
  void showData() {
    // The old grid is removed before the new one is added to the centre; revalidate and repaint
    // are needed because the component tree changes after the panel is shown.
    remove(switchGridTable);
    switchGridTable = new SwitchGridTable(device);
    add(switchGridTable, BorderLayout.CENTER);
    revalidate();
    repaint();
  }
}
