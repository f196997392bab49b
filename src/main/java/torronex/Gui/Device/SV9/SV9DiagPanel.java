/*
 * Shows the SV9Device diagnostic state as HTML in a read-only editor pane and lets the user read
 * it again or clear it. init builds the HTML from the device's state word and its slave data. The
 * read button starts the slave data and diag readers, and the delete button zeroes the state and
 * starts a writer. While these run the main panel is inactive; dataChanged makes it active again
 * and redraws the view when the event type is 37. Log text from sources that are not port readers
 * goes to the info panel at the bottom.
 */
package torronex.Gui.Device.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9DiagReader;
import torronex.Device.SV9.Reader.SV9SlaveDataReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.Writer.SV9DeviceStateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.TCPPort;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SV9DiagPanel
    extends DeviceSubPanel
    implements ErrorListener, WriteListener, DataChangeListener, ReadyListener {

  private JInfoPanel infoPanel;


  static ResourceBundle res = ResourceBundle.getBundle(
      "res.Gui.Device.SV9.Res");

  MainFrame frame = null;

  SV9Device device = null;

  JButton jBRead = new JButton();

  JPanel jPanel3 = new JPanel();

  BorderLayout borderLayout2 = new BorderLayout();

  boolean hasRead = false;

  JPanel jPanel1 = new JPanel();

  JScrollPane jScrollPane1 = new JScrollPane();

  JEditorPane jEditor = new JEditorPane();

  JButton jBDelDeviceState = new JButton();

  GridBagLayout gridBagLayout2 = new GridBagLayout();

  /**
   * Constructor
   */
  public SV9DiagPanel() {
    try {

      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SV9DiagPanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
    super(frame, panel, device);
    this.device = device;

  }

  public void initComponents() {
    try {

      jEditor.setEditable(false);
      jEditor.setContentType("text/html");
      jbInit();
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Registering after init means the first view is built from the state the device already
    // holds; later updates arrive through dataChanged.
    device.addChangeListener(this);
  }

  /**
   * @return The name of the panel that can be displayed as the title.
   */
  public String getPanelName() {
    return "Diagnose";
  }

  public void init() {
    this.invalidate();

    // A positive state lists the set fault flags. A state of 0 shows the slave data and an OK or
    // NOT OK verdict taken from the slave state. A negative state leaves the editor text
    // unchanged.
    if (device.getDeviceState() > 0) {
      String text = getDeviceTable();
      jEditor.setText("<HTML><BODY>" + text + "</BODY></HTML>");

    }
    else if (device.getDeviceState() == 0) {
      String text = "<HTML><BODY><TABLE>";

      // Over a TCP port the table is closed empty and only the verdict is shown; the slave data
      // rows are added just for other ports.
      if (device.getPort() instanceof TCPPort) {
        text += "</TABLE>";
        if (device.getSlaveData().getState() == 0) {
          text += "<FONT COLOR=GREEN>OK</FONT>";
        }
        else {
          text += "<FONT COLOR=RED>NOT OK</FONT>";
        }
      }
      else {
        text += "<TR><TD>SlaveID</TD><TD>" + device.getSlaveData().getSlaveID() +
            "</TD></TR>";
        text += "<TR><TD>State</TD><TD>" + device.getSlaveData().getState() +
            "</TD></TR>";
        text += "<TR><TD>Device type</TD><TD>" +
            device.getSlaveData().getDeviceType() + "</TD></TR>";
        text += "<TR><TD>Build</TD><TD>" + device.getSlaveData().getVersion() +
            "</TD></TR>";
        text += "</TABLE>";
        if (device.getSlaveData().getState() == 0) {
          text += "<FONT COLOR=GREEN>OK</FONT>";
        }
        else {
          text += "<FONT COLOR=RED>NOT OK</FONT>";
        }

      }
      text += "</BODY></HTML>";
      jEditor.setText(text);
    }

    this.validate();
  }

  public String getDeviceTable() {
    // f holds the fault flags of the device state and s the matching relay flags of getStateStg.
    // Each set fault bit adds a row whose relay column prints the same bit of s as true or false.
    // Bits 9 to 11, 14 and 15 produce no row. For example, state 0x0011 gives rows for bit 0 (I1
    // above max I1) and bit 4 (temperature below min NTC).
    boolean[] f = readFlags(device.getDeviceState());
    boolean[] s = readFlags(device.getStateStg());

    String text = "<TABLE BORDER=1>";
    text += "<TR><TD>Meldung</TD><TD>Relais</TD></TR>";
    if (f[0]) {
      text += "<TR><TD>I1 liegt über Max I1</TD><TD>" + s[0] + "</TD></TR>";
    }
    if (f[1]) {
      text += "<TR><TD>I2 liegt über Max I2</TD><TD>" + s[1] + "</TD></TR>";
    }
    if (f[2]) {
      text += "<TR><TD>I3 liegt über Max I3</TD><TD>" + s[2] + "</TD></TR>";
    }

    if (f[3]) {
      text += "<TR><TD>Temperatur liegt  über Max NTC</TD><TD>" + s[3] +
          "</TD></TR>";
    }

    if (f[4]) {
      text += "<TR><TD>Temperatur liegt  unter Min NTC</TD><TD>" + s[4] +
          "</TD></TR>";
    }

    if (f[5]) {
      text += "<TR><TD>4-20mA liegt über Max 20 mA</TD><TD>" + s[5] +
          "</TD></TR>";
    }

    if (f[6]) {
      text += "<TR><TD>4-20mA liegt unter Min 4 mA</TD><TD>" + s[6] +
          "</TD></TR>";
    }

    if (f[7]) {
      text += "<TR><TD>Störung Eingang 1</TD><TD>" + s[7] + "</TD></TR>";
    }
    if (f[8]) {
      text += "<TR><TD>Störung Eingang 2</TD><TD>" + s[8] + "</TD></TR>";
    }
    if (f[12]) {
      text += "<TR><TD>Analog</TD><TD>" + s[12] + "</TD></TR>";
    }
    if (f[13]) {
      text += "<TR><TD>Hardwareuhr</TD><TD>" + s[13] + "</TD></TR>";
    }
    // Slave data rows are only added when the port is not TCP, matching the reader list built in
    // jBRead_actionPerformed.
    if (!(device.getPort() instanceof TCPPort)) {
      text += "<TR><TD>SlaveID</TD><TD>" + device.getSlaveData().getSlaveID() +
          "</TD></TR>";
      text += "<TR><TD>State</TD><TD>" + device.getSlaveData().getState() +
          "</TD></TR>";
      text += "<TR><TD>Device type</TD><TD>" +
          device.getSlaveData().getDeviceType() + "</TD></TR>";
      text += "<TR><TD>Build</TD><TD>" + device.getSlaveData().getVersion() +
          "</TD></TR>";
    }

    text += "</TABLE>";

    return text;
  }

  /**
   * Splits the lower 16 bits of a state word into single flags.
   */
  public boolean[] readFlags(int state) {
    // Only bits 0 to 15 are tested, and higher bits are ignored. The mask 1 << i stays positive
    // for these bits, so the greater-than-0 test is true exactly when the bit is set; for example,
    // state 6 sets flags 1 and 2.
    boolean[] flags = new boolean[16];
    for (int i = 0; i < 16; i++) {

      if ( (state & (1 << i)) > 0) {
        flags[i] = true;
      }
      else {
        flags[i] = false;
      }
    }

    return flags;
  }

  /**
   * This metode is used from the mainpanel to save the parameters from one
   * panel on a intern variabel.
   */
  public void save() {

  }

  /**
   * this method is used from the mainpanel to remove a listener from
   * the mainpanel
   */
  public void removeListener() {
    if (device != null) {
      device.removeChangeListener(this);
    }
  }

  /**
   * The method "dataChanged" implements the class DataChangedListener.
   * This method is used from other classes to tell listeners that new data
   * is available.
   * @param source Object
   * @param type int
   */
  public void dataChanged(Object source, int type) {
    // Type 37 redraws the view. Every event, whatever its type, re-enables the read button and
    // reactivates the main panel, which ends the inactive state set when a read or delete started.
    if (type == 37) {
      init();
    }
    jBRead.setEnabled(true);
    panel.setActive();
    hasRead = true;
  }

  // empfangene Daten werden protokolliert
  public void receive(byte[] data) {
    write(this, new String(data));
  }

  public void writeError(Object source, int type, String text) {
    write(source, type + " " + text);
  }

  // gesendete Daten werden protokolliert
  public void write(Object source, String s) {
    // Text from port readers is dropped here, not sent to debug output.
    if (! (source instanceof IPortReader)) {
      infoPanel.write(s);
    }

  }

  public void setInActive() {
    jBRead.setEnabled(false);
    jBDelDeviceState.setEnabled(false);
  }

  public void setActive() {
    jBRead.setEnabled(true);
    jBDelDeviceState.setEnabled(true);
  }

  /**
   * initial controls
   *
   * @throws Exception
   */
  private void jbInit() throws Exception {
    this.setLayout(borderLayout2);
    jBRead.setText(res.getString("lesen"));
    jBRead.addActionListener(new SV9DiagPanel_jBRead_actionAdapter(this));

    jPanel3.setLayout(gridBagLayout2);
    this.setMinimumSize(new Dimension(200, 209));
    jPanel3.setPreferredSize(new Dimension(400, 300));

    jPanel1.setPreferredSize(new Dimension(0, 120));
    jPanel1.setLayout(new BorderLayout());

    jPanel1.setBounds(new Rectangle(156, 257, 10, 10));

    jBDelDeviceState.setText("Gerätestatus löschen");
    jBDelDeviceState.addActionListener(new
                                       SV9DiagPanel_jBDelDeviceState_actionAdapter(this));

    jScrollPane1.getViewport().add(jEditor);
    this.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(getInfoPanel());

    this.add(jPanel3);
    // The scroll pane spans both columns of row 0 and takes all extra space; the delete and read
    // buttons sit side by side in row 1 without stretching.
    jPanel3.add(jScrollPane1, new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(19, 7, 0, 4), 0, 189));
    jPanel3.add(jBDelDeviceState, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(12, 16, 38, 0), 83, -3));
    jPanel3.add(jBRead, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(13, 39, 38, 88), 53, -4));
  }

  public void jBRead_actionPerformed(ActionEvent e) {
    // The main panel stays inactive until dataChanged reactivates it. The slave data reader is
    // added only for non-TCP ports and comes before the diag reader; both go to
    // BasicReader.startReader in one list.
    panel.setInActive();
    ArrayList<BasicReader> ar = new ArrayList<BasicReader>();

    if (! (device.getPort() instanceof TCPPort)) {
      SV9SlaveDataReader slaveDataReader = new SV9SlaveDataReader(device);
      ar.add(slaveDataReader);
    }
    SV9DiagReader diagReader = new SV9DiagReader(device);
    ar.add(diagReader);

    BasicReader.startReader(this, this, this, ar);

  }

  public void isReady(Object source) throws Exception {
  }

  /**
   * Resets the device state and writes it to the device.
   *
   * @param e ActionEvent
   */
  public void jBDelDeviceState_actionPerformed(ActionEvent e) {
      panel.setInActive();
      // The state is zeroed in the device object before the writer is created, so a later init
      // shows the state-0 view rather than the fault table.
      device.setDeviceState(0);
      SV9DeviceStateWriter writer = new SV9DeviceStateWriter(device);
      BasicReader.startReader(this, this, writer);
  }

  protected JInfoPanel getInfoPanel() {
    if (infoPanel == null) {
      infoPanel = JInfoPanel.create();
      // The preferred height of 120 matches jPanel1, so the log fills the bottom strip.
      infoPanel.setPreferredSize(new Dimension(0, 120));
    }
    return infoPanel;
  }

}


/**
 * Forwards read button clicks to jBRead_actionPerformed on the panel it was built with.
 */
class SV9DiagPanel_jBRead_actionAdapter
    implements java.awt.event.ActionListener {
  SV9DiagPanel adaptee;

  SV9DiagPanel_jBRead_actionAdapter(SV9DiagPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBRead_actionPerformed(e);
  }
}


/**
 * Forwards delete button clicks to jBDelDeviceState_actionPerformed on the panel it was built
 * with.
 */
class SV9DiagPanel_jBDelDeviceState_actionAdapter
    implements java.awt.event.ActionListener {
  SV9DiagPanel adaptee;

  SV9DiagPanel_jBDelDeviceState_actionAdapter(SV9DiagPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDelDeviceState_actionPerformed(e);
  }
}
