/*
 * "Gerätedaten" tab of an OptoLog device. Each button carries an action command, and
 * button_actionPerformed maps it to a list of readers or writers; write commands first copy the
 * field values into the device. start runs the list through BasicReader, with this panel as the
 * listener for output, errors and completion, and disables the panel until isReady. Every device
 * change except 9999 redraws all fields from the device through init.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.Common.BasicReader;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.OptoLog.Reader.OptoLogDateReader;
import torronex.Device.OptoLog.Reader.OptoLogFirstPeriodReader;
import torronex.Device.OptoLog.Reader.OptoLogIdentifierReader;
import torronex.Device.OptoLog.Reader.OptoLogInputReader;
import torronex.Device.OptoLog.Reader.OptoLogLastPeriodReader;
import torronex.Device.OptoLog.Reader.OptoLogLoadNameReader;
import torronex.Device.OptoLog.Reader.OptoLogMeterCountReader;
import torronex.Device.OptoLog.Reader.OptoLogRelaisReader;
import torronex.Device.OptoLog.Reader.OptoLogSynchronReader;
import torronex.Device.OptoLog.Reader.OptoLogVersionNrReader;
import torronex.Device.OptoLog.Writer.OptoLogAddressWriter;
import torronex.Device.OptoLog.Writer.OptoLogDateWriter;
import torronex.Device.OptoLog.Writer.OptoLogDelMeterCountWriter;
import torronex.Device.OptoLog.Writer.OptoLogDelPeriodWriter;
import torronex.Device.OptoLog.Writer.OptoLogIdentifierWriter;
import torronex.Device.OptoLog.Writer.OptoLogRelaisWriter;
import torronex.Device.OptoLog.Writer.OptoLogSerialWriter;
import torronex.Device.OptoLog.Writer.OptoLogSynchronWriter;
import torronex.Device.OptoLog.Writer.OptoLogUpdateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * "Gerätedaten" tab of an OptoLog: identifier, serial number, version, load names, bus address,
 * clock and stored periods; relays and synchron flags (switchable rows), inputs (indicator rows),
 * meter counts; firmware update. Each button starts the reader or writer of its value.
 */
public class OptoLogDataPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
    ReadyListener {

  private static final long serialVersionUID = 1L;

  OptoLogDevice device = null;
  JInfoPanel infoPanel = null;
  JPanel jPMain = new JPanel();
  MyTextField jTFIdentifier = new MyTextField();
  MyTextField jTFSerial = new MyTextField();
  JLabel jLVersion = new JLabel();
  JLabel jLLoadNames = new JLabel();
  /**
   * The range 0..255 matches the char cast when the address is written.
   */
  RTIntField jTFAddress = new RTIntField(0, 255);
  JLabel jLTime = new JLabel();
  JLabel jLFirstPeriod = new JLabel();
  JLabel jLLastPeriod = new JLabel();
  OnOffPanel relaisPanel = new OnOffPanel();
  OnOffPanel synchronPanel = new OnOffPanel();
  StatusPanel inputPanel = new StatusPanel();
  JLabel[] jLMeterCount = new JLabel[8];
  /**
   * Every button made by button() is collected here so that setActive and setInActive reach all of
   * them.
   */
  ArrayList<JButton> buttons = new ArrayList<JButton>();

  public OptoLogDataPanel() {
    super();
  }

  public OptoLogDataPanel(MainFrame frame, BasicMainPanel panel, OptoLogDevice device) {
    super(frame, panel, device);
    this.device = device;
  }

  public String getPanelName() {
    return "Gerätedaten";
  }

  /**
   * The listener is registered even if building or filling the panel failed.
   */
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

  /**
   * Rows are stacked vertically in jPMain in the order row() is called. The scrolled rows and the
   * info panel share a split, with 80% of extra height going to the rows.
   */
  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    jPMain.setLayout(new BoxLayout(jPMain, BoxLayout.Y_AXIS));
    jTFIdentifier.setColumns(24);
    jTFSerial.setColumns(8);
    jTFAddress.setColumns(3);

    JPanel p = row("Kennung");
    p.add(new JLabel("Kennungstext:"));
    p.add(jTFIdentifier);
    p.add(new JLabel("Seriennr.:"));
    p.add(jTFSerial);
    p.add(new JLabel("Version:"));
    p.add(jLVersion);
    p.add(button("Lesen", "readIdentifier"));
    p.add(button("Schreiben", "writeIdentifier"));
    p.add(button("Seriennr. schreiben", "writeSerial"));

    p = row("Verbrauchernamen");
    p.add(jLLoadNames);
    p.add(button("Lesen", "readLoadNames"));

    p = row("Adresse / Zeit");
    p.add(new JLabel("Neue Adresse:"));
    p.add(jTFAddress);
    p.add(button("Schreiben", "writeAddress"));
    p.add(new JLabel("Gerätezeit:"));
    p.add(jLTime);
    p.add(button("Lesen", "readDate"));
    p.add(button("Zeit stellen", "writeDate"));

    p = row("Perioden");
    p.add(new JLabel("Erste:"));
    p.add(jLFirstPeriod);
    p.add(new JLabel("Letzte:"));
    p.add(jLLastPeriod);
    p.add(button("Lesen", "readPeriods"));
    p.add(button("Löschen", "deletePeriods"));

    JPanel g = new JPanel(new GridLayout(1, 3));
    g.add(titled("Relais", relaisPanel));
    g.add(titled("Synchron", synchronPanel));
    g.add(titled("Eingänge", inputPanel));
    jPMain.add(g);
    p = row("Status");
    p.add(button("Lesen", "readStatus"));
    p.add(button("Relais schreiben", "writeRelais"));
    p.add(button("Synchron schreiben", "writeSynchron"));

    p = row("Zählerstände");
    g = new JPanel(new GridLayout(1, 8));
    for (int i = 0; i < 8; i++) {
      jLMeterCount[i] = new JLabel("-");
      g.add(jLMeterCount[i]);
    }
    p.add(g);
    p.add(button("Lesen", "readMeterCount"));
    p.add(button("Löschen", "deleteMeterCount"));

    p = row("Update");
    p.add(button("Datei wählen und senden", "update"));

    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jPMain), getInfoPanel());
    split.setResizeWeight(0.8);
    this.add(split, BorderLayout.CENTER);
  }

  /**
   * Creates a left-aligned row with a titled border and appends it to jPMain at once, so call
   * order is display order.
   */
  JPanel row(String title) {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.setBorder(new TitledBorder(title));
    jPMain.add(p);
    return p;
  }

  JPanel titled(String title, JPanel content) {
    content.setBorder(new TitledBorder(title));
    return content;
  }

  /**
   * The command string must match a branch in button_actionPerformed; an unknown one leaves the
   * list empty and nothing starts.
   */
  JButton button(String text, String command) {
    JButton b = new JButton(text);
    b.setActionCommand(command);
    b.addActionListener(new OptoLogDataPanel_button_actionAdapter(this));
    buttons.add(b);
    return b;
  }

  /**
   * Zero or less means "not read", shown as "-".
   */
  String time(long t) {
    return t > 0 ? Toolbox.getTimeString(t) : "-";
  }

  /** Shows the values the device holds. */
  public void init() {
    jTFIdentifier.setText(device.getIdentifier() == null ? "" : device.getIdentifier().trim());
    jTFSerial.setText(device.getSerialNr() == null ? "" : device.getSerialNr().trim());
    jLVersion.setText("" + device.getVersionNr());
    jTFAddress.setValue(device.getDeviceAddress());
    jLTime.setText(time(device.getTime()));
    jLFirstPeriod.setText(time(device.getFirstPeriod()));
    jLLastPeriod.setText(time(device.getLastPeriod()));
    String names = "";
    if (device.getLoadName() != null) {
      for (int i = 0; i < 8; i++) {
        names += (i + 1) + ": " + device.getLoadName().getName(i) + "  ";
      }
    }
    jLLoadNames.setText(names);
    relaisPanel.setFlags(device.getRelaisFlags());
    synchronPanel.setFlags(device.getSynchronFlags());
    inputPanel.setFlags(device.getInputFlags());
    for (int i = 0; i < 8; i++) {
      jLMeterCount[i].setText("" + device.getMeterCount()[i]);
    }
  }

  /**
   * Type 9999 is the only change that does not refresh the panel.
   */
  public void dataChanged(Object source, int type) {
    if (type != 9999) {
      init();
    }
  }

  /**
   * Called after the whole list has run; re-enables the panel that start() disabled.
   */
  public void isReady(Object source) throws Exception {
    panel.setActive();
  }

  public void button_actionPerformed(ActionEvent e) {
    String c = e.getActionCommand();
    ArrayList<BasicReader> list = new ArrayList<BasicReader>();
    // Reading the identifier also reads the version number, in the same run.
    if (c.equals("readIdentifier")) {
      list.add(new OptoLogIdentifierReader(device));
      list.add(new OptoLogVersionNrReader(device));
    }
    else if (c.equals("writeIdentifier")) {
      device.setIdentifier(jTFIdentifier.getText());
      list.add(new OptoLogIdentifierWriter(device));
    }
    else if (c.equals("writeSerial")) {
      device.setSerialNr(jTFSerial.getText());
      list.add(new OptoLogSerialWriter(device));
    }
    else if (c.equals("readLoadNames")) {
      list.add(new OptoLogLoadNameReader(device));
    }
    else if (c.equals("writeAddress")) {
      // The address is sent as a char, so the field's 0..255 range fits into it.
      list.add(new OptoLogAddressWriter(device, (char) jTFAddress.getInt()));
    }
    else if (c.equals("readDate")) {
      list.add(new OptoLogDateReader(device));
    }
    else if (c.equals("writeDate")) {
      // The clock is set to this computer's current time, taken when the button is pressed.
      device.setTime(System.currentTimeMillis());
      list.add(new OptoLogDateWriter(device));
    }
    else if (c.equals("readPeriods")) {
      list.add(new OptoLogFirstPeriodReader(device));
      list.add(new OptoLogLastPeriodReader(device));
    }
    else if (c.equals("deletePeriods")) {
      // Declining returns before any writer is queued or the panel is disabled.
      if (JOptionPane.showConfirmDialog(this, "Wirklich löschen?", "Löschen",
          JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
      list.add(new OptoLogDelPeriodWriter(device));
    }
    else if (c.equals("readStatus")) {
      list.add(new OptoLogRelaisReader(device));
      list.add(new OptoLogSynchronReader(device));
      list.add(new OptoLogInputReader(device));
    }
    else if (c.equals("writeRelais")) {
      device.setRelaisFlags(relaisPanel.getFlags());
      list.add(new OptoLogRelaisWriter(device));
    }
    else if (c.equals("writeSynchron")) {
      device.setSynchronFlags(synchronPanel.getFlags());
      list.add(new OptoLogSynchronWriter(device));
    }
    else if (c.equals("readMeterCount")) {
      list.add(new OptoLogMeterCountReader(device));
    }
    else if (c.equals("deleteMeterCount")) {
      if (JOptionPane.showConfirmDialog(this, "Wirklich löschen?", "Löschen",
          JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
      // The counts are read back right after deleting, so the labels show the result.
      list.add(new OptoLogDelMeterCountWriter(device));
      list.add(new OptoLogMeterCountReader(device));
    }
    else if (c.equals("update")) {
      // The chooser opens at the last update file; a confirmed choice replaces it on the device
      // before the writer starts.
      JFileChooser chooser = new JFileChooser(device.getUpdateFile());
      if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
        return;
      }
      device.setUpdateFile(chooser.getSelectedFile().getAbsolutePath());
      list.add(new OptoLogUpdateWriter(device, device.getUpdateFile()));
    }
    // Nothing starts, and the panel stays enabled, when no command matched.
    if (list.size() > 0) {
      start(list);
    }
  }

  /**
   * The info panel is cleared first so it only shows output of this run.
   */
  void start(ArrayList<BasicReader> list) {
    getInfoPanel().reset();
    BasicReader.startReader(this, this, this, list);
    panel.setInActive();
  }

  /**
   * Output from IPortReader sources is not shown in the info panel.
   */
  public void write(Object source, String text) {
    if (!(source instanceof IPortReader)) getInfoPanel().write(text);
  }

  public void writeError(Object source, int type, String text) {
    // Errors get a line break, unlike normal output.
    write(source, text + "\r\n");
  }

  /**
   * Empty because every value is passed to the device by its own button.
   */
  public void save() {
  }

  /**
   * Guarded because the no-argument constructor leaves the device null.
   */
  public void removeListener() {
    if (device != null) device.removeChangeListener(this);
  }

  public void setActive() {
    for (JButton b : buttons) b.setEnabled(true);
  }

  public void setInActive() {
    for (JButton b : buttons) b.setEnabled(false);
  }

  /**
   * Created on first use; jbInit already calls it when building the split.
   */
  protected JInfoPanel getInfoPanel() {
    if (infoPanel == null) {
      infoPanel = JInfoPanel.create();
    }
    return infoPanel;
  }
}

/**
 * Shared by all buttons; the action command tells the clicks apart.
 */
class OptoLogDataPanel_button_actionAdapter implements ActionListener {
  private OptoLogDataPanel adaptee;

  OptoLogDataPanel_button_actionAdapter(OptoLogDataPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.button_actionPerformed(e);
  }
}
