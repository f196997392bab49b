package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogSwitchReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyCalendar.MyDateField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.OptoLog.Switch.SwitchGridTable;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * "Schaltstatistik" tab of an OptoLog: reads the switch statistics of the days from - till and
 * shows them per day and load in the grid table (copy/save from its popup).
 */
public class OptoLogSwitchPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener {

  private static final long serialVersionUID = 1L;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.OptoLog.Res");

  OptoLogDevice device = null;
  JInfoPanel infoPanel = null;
  JPanel jPTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
  MyDateField jTFFrom = new MyDateField(DateFormat.MEDIUM);
  MyDateField jTFTill = new MyDateField(DateFormat.MEDIUM);
  JButton jBRead = new JButton();
  SwitchGridTable switchGridTable = null;

  public OptoLogSwitchPanel(MainFrame frame, BasicMainPanel panel, OptoLogDevice device) {
    super(frame, panel, device);
    this.device = device;
  }

  public String getPanelName() {
    return "Schaltstatistik";
  }

  public void initComponents() {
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
    jBRead.addActionListener(new OptoLogSwitchPanel_jBRead_actionAdapter(this));
    jPTop.add(new JLabel("von:"));
    jPTop.add(jTFFrom);
    jPTop.add(new JLabel("bis:"));
    jPTop.add(jTFTill);
    jPTop.add(jBRead);
    switchGridTable = new SwitchGridTable();
    infoPanel = JInfoPanel.create();
    infoPanel.setPreferredSize(new java.awt.Dimension(500, 70));
    this.add(jPTop, BorderLayout.NORTH);
    this.add(switchGridTable, BorderLayout.CENTER);
    this.add(infoPanel, BorderLayout.SOUTH);
  }

  /** von/bis: the last seven days. */
  public void init() {
    Calendar c = Calendar.getInstance();
    jTFTill.setDate(c.getTime());
    c.add(Calendar.DAY_OF_YEAR, -7);
    jTFFrom.setDate(c.getTime());
  }

  public void jBRead_actionPerformed(ActionEvent e) {
    infoPanel.reset();
    OptoLogSwitchReader reader = new OptoLogSwitchReader(device, jTFFrom.getDate().getTime(),
        jTFTill.getDate().getTime());
    BasicReader.startReader(this, this, reader);
    panel.setInActive();
  }

  /** 29: the statistics have been read, the grid is built anew from them. */
  public void dataChanged(Object source, int type) {
    if (type == 29) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          remove(switchGridTable);
          switchGridTable = new SwitchGridTable(device);
          add(switchGridTable, BorderLayout.CENTER);
          revalidate();
          repaint();
        }
      });
    }
    if (type == 29 || type == 9999) {
      panel.setActive();
    }
  }

  public void write(Object source, String text) {
    if (!(source instanceof IPortReader)) infoPanel.write(text);
  }

  public void writeError(Object source, int type, String text) {
    write(source, text + "\r\n");
    panel.setActive();
  }

  public void removeListener() {
    if (device != null) device.removeChangeListener(this);
  }

  public void setActive() {
    jBRead.setEnabled(true);
  }

  public void setInActive() {
    jBRead.setEnabled(false);
  }
}

class OptoLogSwitchPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
  OptoLogSwitchPanel adaptee;

  OptoLogSwitchPanel_jBRead_actionAdapter(OptoLogSwitchPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}
