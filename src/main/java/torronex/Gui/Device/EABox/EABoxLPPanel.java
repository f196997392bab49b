/*
 * Shows an EA-Box's load-profile periods in a table with an info log below it, and starts device
 * reads and a delete from five buttons. Each button goes through EABoxLPPanel_actionAdapter to
 * button_actionPerformed with its index 0 to 4. That method either asks the device to read or runs
 * a list of readers and writers, then disables the panel. Results come back through the listener
 * methods: dataChanged reloads the table or writes lines to the log, and isReady or a CHANGE_LP
 * re-enables the panel. initComponents must run before use, and removeListener undoes its
 * registration with the device.
 */
package torronex.Gui.Device.EABox;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.EABoxEventData;
import torronex.Device.EABox.Reader.EABoxEventReader;
import torronex.Device.EABox.Reader.EABoxFirstPeriodReader;
import torronex.Device.EABox.Reader.EABoxLastPeriodReader;
import torronex.Device.EABox.Writer.EABoxDelPeriodWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * "Lastgang" tab of an EA-Box: reads the whole memory (command 252) or the periods of a range
 * (command 5) into the table, the first and last stored period and the events, and deletes the
 * stored periods.
 */
public class EABoxLPPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
    ReadyListener {

  private static final long serialVersionUID = 1L;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox.Res");
  static final String DATE_PATTERN = "dd.MM.yyyy HH:mm";

  EABoxDevice device = null;
  JInfoPanel infoPanel = null;
  SaveableJTable lpTable = new SaveableJTable(true);
  JScrollPane jSPTable = new JScrollPane();
  JPanel jPanelButtons = new JPanel();
  JButton jBRead = new JButton();
  JButton jBReadRange = new JButton();
  JButton jBPeriods = new JButton();
  JButton jBEvents = new JButton();
  JButton jBDelete = new JButton();
  MyTextField jTFFrom = new MyTextField();
  MyTextField jTFTill = new MyTextField();

  public EABoxLPPanel() {
    super();
  }

  public EABoxLPPanel(MainFrame frame, BasicMainPanel panel, EABoxDevice device) {
    super(frame, panel, device);
    this.device = device;
  }

  public String getPanelName() {
    return res.getString("lastgang");
  }

  public void initComponents() {
    try {
      jbInit();
      long now = System.currentTimeMillis();
      // Prefills the range with the last 24 hours: the start is now minus 86,400,000 ms, which is
      // one day. Both fields use the same pattern that action 1 parses back.
      jTFFrom.setText(new SimpleDateFormat(DATE_PATTERN).format(now - 86400000L));
      jTFTill.setText(new SimpleDateFormat(DATE_PATTERN).format(now));
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Registered even when building the components failed; removeListener is the matching call.
    device.addChangeListener(this);
  }

  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    jBRead.setText(res.getString("alles_lesen"));
    // The second argument is the action index handed to button_actionPerformed, so it must match
    // the branches there.
    jBRead.addActionListener(new EABoxLPPanel_actionAdapter(this, 0));
    jBReadRange.setText(res.getString("lesen"));
    jBReadRange.addActionListener(new EABoxLPPanel_actionAdapter(this, 1));
    jBPeriods.setText(res.getString("perioden"));
    jBPeriods.addActionListener(new EABoxLPPanel_actionAdapter(this, 2));
    jBEvents.setText(res.getString("ereignisse"));
    jBEvents.addActionListener(new EABoxLPPanel_actionAdapter(this, 3));
    jBDelete.setText(res.getString("loeschen"));
    jBDelete.addActionListener(new EABoxLPPanel_actionAdapter(this, 4));
    jTFFrom.setColumns(12);
    jTFTill.setColumns(12);
    jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
    jPanelButtons.add(jBRead);
    jPanelButtons.add(new JLabel(res.getString("von")));
    jPanelButtons.add(jTFFrom);
    jPanelButtons.add(new JLabel(res.getString("bis")));
    jPanelButtons.add(jTFTill);
    jPanelButtons.add(jBReadRange);
    jPanelButtons.add(jBPeriods);
    jPanelButtons.add(jBEvents);
    jPanelButtons.add(jBDelete);
    jSPTable.getViewport().add(lpTable);
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jSPTable, getInfoPanel());
    // When the split pane grows, the table gets 80 percent of the extra space and the info panel
    // the rest.
    split.setResizeWeight(0.8);
    this.add(jPanelButtons, BorderLayout.NORTH);
    this.add(split, BorderLayout.CENTER);
  }

  /** Shows the periods the device holds. */
  public void init() {
    // Each call builds a new model from the device's current data, so the table shows whatever the
    // device holds at that moment.
    lpTable.setModel(new LPTableModel(device.eaBoxData()));
  }

  public void dataChanged(Object source, int type) {
    if (type == EABoxDevice.CHANGE_LP || type == EABoxDevice.CHANGE_ADD_LP) {
      init();
      // Only CHANGE_LP re-enables the buttons; CHANGE_ADD_LP refreshes the table but leaves the
      // panel as it is.
      if (type == EABoxDevice.CHANGE_LP) panel.setActive();
    }
    else if (type == 9999) {
      panel.setActive();
    }
    else if (type == EABoxDevice.CHANGE_FIRSTPERIOD) {
      write(this, res.getString("erste_periode") + " " + Toolbox.getTimeString(device.getFirstPeriod()) + "\r\n");
    }
    else if (type == EABoxDevice.CHANGE_LASTPERIOD) {
      write(this, res.getString("letzte_periode") + " " + Toolbox.getTimeString(device.getLastPeriod()) + "\r\n");
    }
    else if (type == EABoxDevice.CHANGE_EVENT) {
      // Iterates a copy of the device's event list, so the list may change while the lines are
      // written. Each line is the time, the relay label and eight 0/1 flags for relays 0 to 7;
      // with relays 0 and 2 on it ends in " 1 0 1 0 0 0 0 0".
      for (EABoxEventData d : new ArrayList<EABoxEventData>(device.eaBoxEventData())) {
        String t = Toolbox.getTimeString(d.getTime()) + " " + res.getString("relais") + ":";
        for (int i = 0; i < 8; i++) {
          t += d.getRelais(i) ? " 1" : " 0";
        }
        write(this, t + "\r\n");
      }
    }
  }

  public void isReady(Object source) throws Exception {
    panel.setActive();
  }

  public void write(Object source, String text) {
    // Text whose source is an IPortReader is dropped, so only messages from other sources reach
    // the log. writeError passes through the same filter.
    if (!(source instanceof IPortReader)) getInfoPanel().write(text);
  }

  public void writeError(Object source, int type, String text) {
    write(source, text + "\r\n");
  }

  public void removeListener() {
    if (device != null) device.removeChangeListener(this);
  }

  public void setActive() {
    jBRead.setEnabled(true);
    jBReadRange.setEnabled(true);
    jBPeriods.setEnabled(true);
    jBEvents.setEnabled(true);
    jBDelete.setEnabled(true);
  }

  public void setInActive() {
    jBRead.setEnabled(false);
    jBReadRange.setEnabled(false);
    jBPeriods.setEnabled(false);
    jBEvents.setEnabled(false);
    jBDelete.setEnabled(false);
  }

  public void button_actionPerformed(ActionEvent e, int action) {
    // Clears the log first so that it holds only the output of this action.
    getInfoPanel().reset();
    // Actions 0 and 1 leave this list empty and read through the device directly; actions 2 to 4
    // fill it, and it is run below.
    ArrayList<BasicReader> list = new ArrayList<BasicReader>();
    if (action == 0) {
      device.readLP(this, this);
    }
    else if (action == 1) {
      try {
        SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN);
        // Both fields must match DATE_PATTERN. On a parse error the pattern and the message are
        // written, and the method returns before setInActive, so the buttons stay enabled.
        long from = f.parse(jTFFrom.getText().trim()).getTime();
        long till = f.parse(jTFTill.getText().trim()).getTime();
        device.readLP(from, till, this, this);
      }
      catch (Exception ex) {
        write(this, DATE_PATTERN + ": " + ex.getMessage() + "\r\n");
        return;
      }
    }
    else if (action == 2) {
      list.add(new EABoxFirstPeriodReader(device));
      list.add(new EABoxLastPeriodReader(device));
    }
    else if (action == 3) {
      list.add(new EABoxEventReader(device));
    }
    else if (action == 4) {
      // Any answer other than Yes, including closing the dialog, returns without deleting and
      // without disabling the panel.
      if (JOptionPane.showConfirmDialog(this, res.getString("wirklich_loeschen"), res.getString("loeschen"),
          JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
      list.add(new EABoxDelPeriodWriter(device));
    }
    if (list.size() > 0) {
      // Runs the collected readers and writers, with this panel passed as the target of all three
      // callbacks.
      BasicReader.startReader(this, this, this, list);
    }
    // Disables all buttons until isReady, CHANGE_LP or type 9999 re-enables the panel. This runs
    // for every action that got this far.
    panel.setInActive();
  }

  protected JInfoPanel getInfoPanel() {
    // Created on first use, so write also works before jbInit has placed the panel.
    if (infoPanel == null) {
      infoPanel = JInfoPanel.create();
    }
    return infoPanel;
  }
}

/**
 * Forwards a button's click to button_actionPerformed with the fixed action index given at
 * construction.
 */
class EABoxLPPanel_actionAdapter implements ActionListener {
  private EABoxLPPanel adaptee;
  private int action = 0;

  EABoxLPPanel_actionAdapter(EABoxLPPanel adaptee, int action) {
    this.adaptee = adaptee;
    this.action = action;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.button_actionPerformed(e, action);
  }
}
