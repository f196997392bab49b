/*
 * Builds, when initComponents runs, titled FlowLayout rows stacked in a scrolled column above an
 * info panel. Every button carries an action command. button_actionPerformed maps that command to
 * one or more BasicReader objects, readers and writers alike, and hands them to
 * BasicReader.startReader with this tab as data, error, write and ready listener. Writes first
 * copy the field values into the device, so the writer sends what the device holds. While a job
 * runs the main panel is inactive; isReady activates it again, and device changes refill the
 * fields through init.
 */
package torronex.Gui.Device.EABox;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.TimerPara;
import torronex.Device.EABox.Reader.EABoxDateReader;
import torronex.Device.EABox.Reader.EABoxIdentifierReader;
import torronex.Device.EABox.Reader.EABoxInputReader;
import torronex.Device.EABox.Reader.EABoxMeterCountReader;
import torronex.Device.EABox.Reader.EABoxRelaisReader;
import torronex.Device.EABox.Reader.EABoxSynchronReader;
import torronex.Device.EABox.Reader.EABoxTimerParaReader;
import torronex.Device.EABox.Reader.EABoxVersionNrReader;
import torronex.Device.EABox.Reader.EABoxWatchdogReader;
import torronex.Device.EABox.Writer.EABoxAddressWriter;
import torronex.Device.EABox.Writer.EABoxDateWriter;
import torronex.Device.EABox.Writer.EABoxDelMeterCountWriter;
import torronex.Device.EABox.Writer.EABoxIdentifierWriter;
import torronex.Device.EABox.Writer.EABoxInitMetopaWriter;
import torronex.Device.EABox.Writer.EABoxMetopaTo9600Writer;
import torronex.Device.EABox.Writer.EABoxRelaisWriter;
import torronex.Device.EABox.Writer.EABoxSerialWriter;
import torronex.Device.EABox.Writer.EABoxSynchronWriter;
import torronex.Device.EABox.Writer.EABoxTimerParaWriter;
import torronex.Device.EABox.Writer.EABoxWatchdogWriter;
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;

/**
 * "Gerätedaten" tab of an EA-Box: identifier, serial number, version, bus address and clock;
 * relays, inputs and synchron flags; meter counts; watchdog and the save-relay-state flag; timer
 * parameters; attached Metopa meters. Each button starts the reader or writer of its value.
 */
public class EABoxDataPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
    ReadyListener {

  private static final long serialVersionUID = 1L;
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox.Res");

  /**
   * Same object as the inherited device, but typed as EABoxDevice; the constructor sets both.
   */
  EABoxDevice device = null;
  JInfoPanel infoPanel = null;
  JPanel jPMain = new JPanel();
  MyTextField jTFIdentifier = new MyTextField();
  MyTextField jTFSerial = new MyTextField();
  JLabel jLVersion = new JLabel();
  RTIntField jTFAddress = new RTIntField(0, 255);
  JLabel jLTime = new JLabel();
  /**
   * Index 0 to 7 stands for relay, input and meter numbers 1 to 8, as the checkbox labels show.
   */
  JCheckBox[] jCBRelais = new JCheckBox[8];
  JCheckBox[] jCBInput = new JCheckBox[8];
  JCheckBox[] jCBSynchron = new JCheckBox[8];
  JCheckBox[] jCBMeter = new JCheckBox[8];
  JLabel[] jLMeterCount = new JLabel[8];
  RTIntField[] jTFPowerOn = new RTIntField[8];
  RTIntField[] jTFInputState = new RTIntField[8];
  JCheckBox jCBSaveRelais = new JCheckBox();
  WDRelaisPanel wdRelaisPanel = new WDRelaisPanel();
  RTIntField jTFMetopaChannel = new RTIntField(0, 9);
  /**
   * Filled by button() in build order, so setActive and setInActive can switch every button at
   * once.
   */
  ArrayList<JButton> buttons = new ArrayList<JButton>();

  public EABoxDataPanel() {
    super();
  }

  public EABoxDataPanel(MainFrame frame, BasicMainPanel panel, EABoxDevice device) {
    super(frame, panel, device);
    this.device = device;
  }

  public String getPanelName() {
    return res.getString("geraetedaten");
  }

  public void initComponents() {
    try {
      jbInit();
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Registered after init, once per initComponents call; removeListener takes it off again.
    device.addChangeListener(this);
  }

  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    jPMain.setLayout(new BoxLayout(jPMain, BoxLayout.Y_AXIS));
    for (int i = 0; i < 8; i++) {
      jCBRelais[i] = new JCheckBox("" + (i + 1));
      jCBInput[i] = new JCheckBox("" + (i + 1));
      // Inputs are only shown, since the panel offers no write for them.
      jCBInput[i].setEnabled(false);
      jCBSynchron[i] = new JCheckBox("" + (i + 1));
      jCBMeter[i] = new JCheckBox("" + (i + 1));
      jLMeterCount[i] = new JLabel("-");
      jTFPowerOn[i] = new RTIntField(0, 255);
      jTFPowerOn[i].setColumns(3);
      jTFInputState[i] = new RTIntField(0, 255);
      jTFInputState[i].setColumns(3);
    }
    jTFIdentifier.setColumns(24);
    jTFSerial.setColumns(8);
    jTFAddress.setColumns(3);
    jTFMetopaChannel.setColumns(2);

    JPanel p = row(res.getString("kennung"));
    p.add(new JLabel(res.getString("kennungstext")));
    p.add(jTFIdentifier);
    p.add(new JLabel(res.getString("seriennummer")));
    p.add(jTFSerial);
    p.add(new JLabel("Version:"));
    p.add(jLVersion);
    p.add(button(res.getString("lesen"), "readIdentifier"));
    p.add(button(res.getString("schreiben"), "writeIdentifier"));
    p.add(button(res.getString("seriennummer_schreiben"), "writeSerial"));

    p = row(res.getString("adresse_zeit"));
    p.add(new JLabel(res.getString("neue_adresse")));
    p.add(jTFAddress);
    p.add(button(res.getString("schreiben"), "writeAddress"));
    p.add(new JLabel(res.getString("geraetezeit")));
    p.add(jLTime);
    p.add(button(res.getString("lesen"), "readDate"));
    p.add(button(res.getString("zeit_stellen"), "writeDate"));

    p = row(res.getString("relais"));
    for (JCheckBox c : jCBRelais) p.add(c);
    p.add(button(res.getString("lesen"), "readRelais"));
    p.add(button(res.getString("schreiben"), "writeRelais"));

    p = row(res.getString("eingaenge"));
    for (JCheckBox c : jCBInput) p.add(c);
    p.add(button(res.getString("lesen"), "readInput"));

    p = row(res.getString("synchron"));
    for (JCheckBox c : jCBSynchron) p.add(c);
    p.add(button(res.getString("lesen"), "readSynchron"));
    p.add(button(res.getString("schreiben"), "writeSynchron"));

    p = row(res.getString("zaehlerstaende"));
    // Two rows of eight: checkbox i sits directly above count i.
    JPanel g = new JPanel(new GridLayout(2, 8));
    for (JCheckBox c : jCBMeter) g.add(c);
    for (JLabel l : jLMeterCount) g.add(l);
    p.add(g);
    p.add(button(res.getString("lesen"), "readMeterCount"));
    p.add(button(res.getString("loeschen"), "deleteMeterCount"));

    p = row(res.getString("timerparameter"));
    // Each row of nine is a label followed by the eight fields.
    g = new JPanel(new GridLayout(2, 9));
    g.add(new JLabel(res.getString("einschaltzustand")));
    for (RTIntField f : jTFPowerOn) g.add(f);
    g.add(new JLabel(res.getString("eingangszustand")));
    for (RTIntField f : jTFInputState) g.add(f);
    p.add(g);
    p.add(button(res.getString("lesen"), "readTimerPara"));
    p.add(button(res.getString("schreiben"), "writeTimerPara"));

    p = row(res.getString("watchdog"));
    jCBSaveRelais.setText(res.getString("relaiszustand_speichern"));
    // the header and eight rows of 20 px, their fields reaching x 260 and the header x 310
    wdRelaisPanel.setPreferredSize(new Dimension(320, 9 * 22));
    p.add(wdRelaisPanel);
    p.add(jCBSaveRelais);
    p.add(button(res.getString("lesen"), "readWatchdog"));
    p.add(button(res.getString("schreiben"), "writeWatchdog"));

    p = row("Metopa");
    p.add(new JLabel(res.getString("kanal")));
    p.add(jTFMetopaChannel);
    p.add(button(res.getString("initialisieren"), "initMetopa"));
    p.add(button("9600 Baud", "metopaTo9600"));

    // getInfoPanel creates the info panel on first use. The resize weight 0.8 gives most extra
    // height to the scrolled rows.
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jPMain), getInfoPanel());
    split.setResizeWeight(0.8);
    this.add(split, BorderLayout.CENTER);
  }

  /**
   * Each row is appended to jPMain when created, so the order of the row calls is the
   * top-to-bottom order on screen.
   */
  JPanel row(String title) {
    JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
    p.setBorder(new TitledBorder(title));
    jPMain.add(p);
    return p;
  }

  JButton button(String text, String command) {
    JButton b = new JButton(text);
    b.setActionCommand(command);
    b.addActionListener(new EABoxDataPanel_button_actionAdapter(this));
    buttons.add(b);
    return b;
  }

  /** Shows the values the device holds. */
  public void init() {
    // Relies on the device's flag and count arrays having at least eight entries.
    jTFIdentifier.setText(device.getIdentifier() == null ? "" : device.getIdentifier().trim());
    jTFSerial.setText(device.getSerialNr() == null ? "" : device.getSerialNr().trim());
    jLVersion.setText("" + device.getVersionNr());
    jTFAddress.setValue(device.getDeviceAddress());
    // A time of 0 or less shows "-".
    jLTime.setText(device.getTime() > 0 ? Toolbox.getTimeString(device.getTime()) : "-");
    for (int i = 0; i < 8; i++) {
      jCBRelais[i].setSelected(device.getRelaisFlags()[i]);
      jCBInput[i].setSelected(device.getInputFlags()[i]);
      jCBSynchron[i].setSelected(device.getSynchronFlags()[i]);
      jLMeterCount[i].setText("" + device.getMeterCount()[i]);
    }
    TimerPara t = device.getTimerPara();
    // Without timer parameters in the device, the sixteen fields keep whatever they showed before.
    if (t != null) {
      for (int i = 0; i < 8; i++) {
        jTFPowerOn[i].setValue(t.getPowerOn()[i]);
        jTFInputState[i].setValue(t.getInputState()[i]);
      }
    }
    jCBSaveRelais.setSelected(device.isSaveRelaisState());
    wdRelaisPanel.setValues(device.getWatchdogTimeouts(), device.getWatchdogFallBacks());
  }

  public void dataChanged(Object source, int type) {
    // Every change type except 9999 refills all fields.
    if (type != 9999) {
      init();
    }
  }

  public void isReady(Object source) throws Exception {
    // The job has ended; the whole main panel is enabled again.
    panel.setActive();
  }

  public void button_actionPerformed(ActionEvent e) {
    String c = e.getActionCommand();
    BasicReader reader = null;
    if (c.equals("readIdentifier")) {
      // Identifier and version are read in one job, in this order.
      ArrayList<BasicReader> list = new ArrayList<BasicReader>();
      list.add(new EABoxIdentifierReader(device));
      list.add(new EABoxVersionNrReader(device));
      start(list);
      return;
    }
    else if (c.equals("writeIdentifier")) {
      device.setIdentifier(jTFIdentifier.getText());
      reader = new EABoxIdentifierWriter(device);
    }
    else if (c.equals("writeSerial")) {
      device.setSerialNr(jTFSerial.getText());
      reader = new EABoxSerialWriter(device);
    }
    else if (c.equals("writeAddress")) {
      reader = new EABoxAddressWriter(device, (char) jTFAddress.getInt());
    }
    else if (c.equals("readDate")) {
      reader = new EABoxDateReader(device);
    }
    else if (c.equals("writeDate")) {
      // The device time is set to this computer's current clock before the writer sends it.
      device.setTime(System.currentTimeMillis());
      reader = new EABoxDateWriter(device);
    }
    else if (c.equals("readRelais")) {
      reader = new EABoxRelaisReader(device);
    }
    else if (c.equals("writeRelais")) {
      // Checkbox states are copied into the device's relay flags before the writer starts.
      for (int i = 0; i < 8; i++) device.getRelaisFlags()[i] = jCBRelais[i].isSelected();
      reader = new EABoxRelaisWriter(device);
    }
    else if (c.equals("readInput")) {
      reader = new EABoxInputReader(device);
    }
    else if (c.equals("readSynchron")) {
      reader = new EABoxSynchronReader(device);
    }
    else if (c.equals("writeSynchron")) {
      for (int i = 0; i < 8; i++) device.getSynchronFlags()[i] = jCBSynchron[i].isSelected();
      reader = new EABoxSynchronWriter(device);
    }
    else if (c.equals("readMeterCount")) {
      reader = new EABoxMeterCountReader(device);
    }
    else if (c.equals("deleteMeterCount")) {
      int filter = 0;
      // Bit i marks meter i+1, e.g. meters 1 and 3 checked give 0b101 = 5. With nothing checked,
      // nothing happens and no dialog is shown. After a confirmed delete, the counts are read
      // again in the same job.
      for (int i = 0; i < 8; i++) if (jCBMeter[i].isSelected()) filter |= 1 << i;
      if (filter == 0 || JOptionPane.showConfirmDialog(this, res.getString("wirklich_loeschen"),
          res.getString("loeschen"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
      ArrayList<BasicReader> list = new ArrayList<BasicReader>();
      list.add(new EABoxDelMeterCountWriter(device, filter));
      list.add(new EABoxMeterCountReader(device));
      start(list);
      return;
    }
    else if (c.equals("readTimerPara")) {
      reader = new EABoxTimerParaReader(device);
    }
    else if (c.equals("writeTimerPara")) {
      // A new TimerPara is built from all sixteen fields and replaces the device's one.
      TimerPara t = new TimerPara();
      for (int i = 0; i < 8; i++) {
        t.setPowerOn(i, jTFPowerOn[i].getInt());
        t.setInputState(i, jTFInputState[i].getInt());
      }
      device.setTimerPara(t);
      reader = new EABoxTimerParaWriter(device);
    }
    else if (c.equals("readWatchdog")) {
      reader = new EABoxWatchdogReader(device);
    }
    else if (c.equals("writeWatchdog")) {
      device.setSaveRelaisState(jCBSaveRelais.isSelected());
      device.setWatchdogTimeouts(wdRelaisPanel.getTimeOuts());
      device.setWatchdogFallBacks(wdRelaisPanel.getFallbacks());
      reader = new EABoxWatchdogWriter(device);
    }
    else if (c.equals("initMetopa")) {
      // The channel 0 to 9 is sent as its digit character, e.g. 3 becomes '3'.
      reader = new EABoxInitMetopaWriter(device, (char) ('0' + jTFMetopaChannel.getInt()));
    }
    else if (c.equals("metopaTo9600")) {
      reader = new EABoxMetopaTo9600Writer(device);
    }
    // A command that matches no branch leaves reader null and starts nothing.
    if (reader != null) {
      ArrayList<BasicReader> list = new ArrayList<BasicReader>();
      list.add(reader);
      start(list);
    }
  }

  void start(ArrayList<BasicReader> list) {
    // The info panel is cleared before each job; the main panel is set inactive after startReader
    // has been called.
    getInfoPanel().reset();
    BasicReader.startReader(this, this, this, list);
    panel.setInActive();
  }

  public void write(Object source, String text) {
    // Text from IPortReader sources is not shown; everything else is appended. writeError adds a
    // line break so each error stands on its own line.
    if (!(source instanceof IPortReader)) getInfoPanel().write(text);
  }

  public void writeError(Object source, int type, String text) {
    write(source, text + "\r\n");
  }

  public void save() {
    try {
      // Saves the device itself; an exception is only printed.
      device.save();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void removeListener() {
    if (device != null) device.removeChangeListener(this);
  }

  public void setActive() {
    for (JButton b : buttons) b.setEnabled(true);
  }

  public void setInActive() {
    for (JButton b : buttons) b.setEnabled(false);
  }

  protected JInfoPanel getInfoPanel() {
    // Created on first use, so jbInit and start always get the same panel.
    if (infoPanel == null) {
      infoPanel = JInfoPanel.create();
    }
    return infoPanel;
  }
}

class EABoxDataPanel_button_actionAdapter implements ActionListener {
  private EABoxDataPanel adaptee;

  EABoxDataPanel_button_actionAdapter(EABoxDataPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.button_actionPerformed(e);
  }
}
