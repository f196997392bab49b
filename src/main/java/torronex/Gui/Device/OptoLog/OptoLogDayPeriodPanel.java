/*
 * Lets the user pick a von and a bis date, reads the OptoLog's period values for those days in a
 * background reader, and shows them in a table once the device reports the matching change.
 * initComponents builds the widgets, sets the default dates and registers the panel as change
 * listener. The read button disables the main panel, and dataChanged or writeError enables it
 * again. content, reader, showData and the fields changeType and days are the points
 * OptoLogSwitchPanel replaces; a subclass sets the fields in its constructor, because
 * initComponents runs after construction and reads them.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogDayPeriodReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyCalendar.MyDateField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * "Periodenwerte" tab of an OptoLog: reads the period values of the days from - till and shows
 * impulses and power of input 1 per period beside the maximum. OptoLogSwitchPanel is the same tab
 * with another read and view.
 */
public class OptoLogDayPeriodPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener {

  private static final long serialVersionUID = 1L;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");

  OptoLogDevice device = null;
  JInfoPanel infoPanel = null;
  JPanel jPTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
  MyDateField jTFFrom = new MyDateField(DateFormat.MEDIUM);
  MyDateField jTFTill = new MyDateField(DateFormat.MEDIUM);
  JButton jBRead = new JButton();
  JTable jTable = new JTable();
  /** The change of the device that ends the read. */
  int changeType = 26;
  /** von: so many days before today. */
  int days = 1;

  public OptoLogDayPeriodPanel(MainFrame frame, BasicMainPanel panel, OptoLogDevice device) {
    super(frame, panel, device);
    this.device = device;
  }

  public String getPanelName() {
    return "Periodenwerte";
  }

  public void initComponents() {
    // An exception in jbInit or init is only printed, and the change listener below is registered
    // either way, so removeListener must still be called when the tab goes away.
    try {
      jbInit();
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    device.addChangeListener(this);
  }

  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    jTFFrom.setColumns(10);
    jTFTill.setColumns(10);
    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new OptoLogDayPeriodPanel_jBRead_actionAdapter(this));
    jPTop.add(new JLabel("von:"));
    jPTop.add(jTFFrom);
    jPTop.add(new JLabel("bis:"));
    jPTop.add(jTFTill);
    jPTop.add(jBRead);
    infoPanel = JInfoPanel.create();
    infoPanel.setPreferredSize(new java.awt.Dimension(500, 70));
    this.add(jPTop, BorderLayout.NORTH);
    // content() is called here, after construction, so an override may use fields its subclass
    // constructor has set; OptoLogSwitchPanel returns its grid in place of the table.
    this.add(content(), BorderLayout.CENTER);
    this.add(infoPanel, BorderLayout.SOUTH);
  }

  JComponent content() {
    return new JScrollPane(jTable);
  }

  /** von/bis: days (here 1) before today, and today. */
  public void init() {
    // Example with days 1: bis is today and von is yesterday; OptoLogSwitchPanel's days 7 puts von
    // a week back.
    Calendar c = Calendar.getInstance();
    jTFTill.setDate(c.getTime());
    c.add(Calendar.DAY_OF_YEAR, -days);
    jTFFrom.setDate(c.getTime());
  }

  /** Power of one period from its impulses: pulse ratio times periods per hour. */
  public double getFactor() {
    // An interval of 60 counts as one period per hour and any other value as four; example: pulse
    // ratio 500 and interval 15 give 500 / 1000 * 4 = 2.0.
    double periodsPerHour = device.getInterval() == 60 ? 1 : 4;
    return (double) device.getSysPara().getPulseRation() / 1000.0 * periodsPerHour;
  }

  public void jBRead_actionPerformed(ActionEvent e) {
    // Clears the info panel, starts the reader with this panel as its listeners, then disables the
    // main panel; dataChanged with changeType or 9999, or writeError, enables it again.
    infoPanel.reset();
    BasicReader.startReader(this, this, reader());
    panel.setInActive();
  }

  /** The days von - bis, bis included. */
  BasicReader reader() {
    Calendar c = Calendar.getInstance();
    c.setTime(jTFTill.getDate());
    // One day is added to bis so the reader's end lies past the bis date; example: von on the 3rd
    // and bis on the 5th pass the times of the 3rd and of the 6th.
    c.add(Calendar.DAY_OF_YEAR, 1);
    return new OptoLogDayPeriodReader(device, jTFFrom.getDate().getTime(), c.getTimeInMillis());
  }

  /** changeType (26: the period values have been read). */
  public void dataChanged(Object source, int type) {
    if (type == changeType) {
      // The table model is swapped through invokeLater, so it happens on the Swing event thread
      // whatever thread reports the change.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          showData();
        }
      });
    }
    // Other change types are ignored; 9999 only enables the main panel and shows no data.
    if (type == changeType || type == 9999) {
      panel.setActive();
    }
  }

  void showData() {
    // A new DayPeriodTableModel is built on each read from the period data, getFactor and the
    // maximum of input 1, so changed system parameters take effect at the next read.
    jTable.setModel(new DayPeriodTableModel(device.optoLogDayPeriodData(), getFactor(),
        device.getSysPara().getMaxUnitValue1()));
  }

  public void write(Object source, String text) {
    // Text from an IPortReader source is dropped; all other text goes to the info panel.
    if (!(source instanceof IPortReader)) infoPanel.write(text);
  }

  public void writeError(Object source, int type, String text) {
    // Error texts get a line break and also enable the main panel, so a failed read does not leave
    // it disabled.
    write(source, text + "\r\n");
    panel.setActive();
  }

  public void removeListener() {
    if (device != null) device.removeChangeListener(this);
  }

  /**
   * Only the read button follows the active state; the date fields stay editable.
   */
  public void setActive() {
    jBRead.setEnabled(true);
  }

  public void setInActive() {
    jBRead.setEnabled(false);
  }
}

/**
 * Forwards clicks of the read button to jBRead_actionPerformed.
 */
class OptoLogDayPeriodPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  OptoLogDayPeriodPanel adaptee;

  OptoLogDayPeriodPanel_jBRead_actionAdapter(OptoLogDayPeriodPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}
