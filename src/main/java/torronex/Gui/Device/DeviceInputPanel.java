/*
 * Builds and drives the connection tab of one device. fill copies the device's name, active flag,
 * address and connection settings into the Swing fields and records them in the old* fields.
 * dataHasChanged compares the fields with that record. save writes the fields back into the
 * device, lets the TCPPanel and every sub panel write theirs, then records the fields again. The
 * open and close buttons each start a background thread; open calls save first, and checkState
 * then updates the state label and the main panel's disconnect button. Subclasses supply
 * subPanels, through which save, init, setSubActive, setSubInActive and removeListener reach the
 * other tabs.
 */
package torronex.Gui.Device;

import torronex.Debug;
import torronex.Device.Common.BasicDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Common.SelectBaud;
import torronex.Gui.MainFrame;
import torronex.IPortControl;
import torronex.Modem;
import torronex.Port;
import torronex.PortOwner;
import torronex.Serial;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * The "Gerät" tab of every device: name, active flag, device address and the connection (serial
 * port and baud rate, modem or pool modem with the telephone number, or TCP address in the
 * TCPPanel). It opens and closes the connection and hands save/activate calls on to the other
 * tabs of the device, which subPanels() lists.
 */
public abstract class DeviceInputPanel extends JPanel implements PortOwner, DeviceAddressChangeListener {

  private static final long serialVersionUID = 1L;
  /**
   * Shared by all instances; here only the close button's text is read from it.
   */
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Res");
  protected MainFrame frame = null;
  protected BasicMainPanel panel = null;
  protected ArrayList<DeviceSubPanel> subPanels = null;
  /**
   * When null, dataHasChanged reports false, save does nothing and isClosed reports true.
   */
  BasicDevice basicDevice = null;
  /**
   * When set, checkState enables or disables its disconnect button; dispose clears it.
   */
  AddressDeviceMainPanel addressDeviceMainPanel = null;
  /**
   * Told of a new address only by save, and only when save actually writes one into the device.
   */
  DeviceAddressChangeListener deviceAddressChangeListener = null;

  JLabel jLName = new JLabel();
  MyTextField jTFName = new MyTextField();
  JCheckBox jCBActive = new JCheckBox();
  JLabel jLType = new JLabel();
  JLabel jLDeviceAddress = new JLabel();
  RTIntField jTFDeviceAddress = new RTIntField(0, 65535);
  JRadioButton jRBSerial = new JRadioButton();
  JRadioButton jRBModem = new JRadioButton();
  /**
   * Holds only the serial and modem buttons; TCP has no radio button here, so setActive must clear
   * the group for it.
   */
  ButtonGroup buttonGroup = new ButtonGroup();
  JLabel jLPort = new JLabel();
  JComboBox<String> jCBPort = new JComboBox<String>();
  JLabel jLBaud = new JLabel();
  SelectBaud selectBaud = new SelectBaud(5);
  JLabel jLModem = new JLabel();
  JComboBox<String> jCBModem = new JComboBox<String>();
  JCheckBox jCBPoolModem = new JCheckBox();
  JLabel jLTelephone = new JLabel();
  MyTextField jTFTelephone = new MyTextField();
  TCPPanel tcpPanel = null;
  JButton jBOpen = new JButton();
  JButton jBClose = new JButton();
  JLabel jLState = new JLabel();

  /** the values last shown or saved, for dataHasChanged */
  String oldName = "";
  boolean oldActive = false;
  int oldPortType = 0;
  String oldPort = "";
  String oldModem = "";
  boolean oldPoolModem = false;
  String oldTelephone = "";
  int oldBaud = 0;
  int oldDeviceAddress = 0;
  /**
   * The single chosen connection type, changed only through setActive; check, save and
   * dataHasChanged all read it.
   */
  int portType = Port.PORT_SERIAL;

  public DeviceInputPanel() {
    super();
  }

  /**
   * Builds the tab and fills it from the device. Nothing of the subclass is called here: its
   * fields are not set yet.
   */
  public DeviceInputPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device) {
    super();
    this.frame = frame;
    this.panel = panel;
    this.basicDevice = device;
    // Created before jbInit because jbInit places and adds it, and before fill because fill and
    // setActive call into it.
    tcpPanel = new TCPPanel(frame, this);
    try {
      jbInit();
      // fill runs after jbInit because its setActive and check work on components that jbInit has
      // set up.
      fill();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Null layout: every component sits at fixed bounds, so moving one row means shifting the y
    // values of the rows below by hand.
    this.setLayout(null);
    jLName.setText("Name:");
    jLName.setBounds(new Rectangle(10, 10, 120, 20));
    jTFName.setBounds(new Rectangle(130, 10, 250, 22));
    jCBActive.setText("Aktiv");
    jCBActive.setBounds(new Rectangle(390, 10, 120, 22));
    jLType.setBounds(new Rectangle(130, 36, 380, 20));
    jLDeviceAddress.setText("Geräteadresse:");
    jLDeviceAddress.setBounds(new Rectangle(10, 62, 120, 20));
    jTFDeviceAddress.setBounds(new Rectangle(130, 62, 80, 22));
    jRBSerial.setText("Serielle Schnittstelle");
    jRBSerial.setBounds(new Rectangle(10, 96, 200, 22));
    jRBSerial.addActionListener(new DeviceInputPanel_jRBSerial_actionAdapter(this));
    jRBModem.setText("Modem");
    jRBModem.setBounds(new Rectangle(220, 96, 150, 22));
    jRBModem.addActionListener(new DeviceInputPanel_jRBModem_actionAdapter(this));
    buttonGroup.add(jRBSerial);
    buttonGroup.add(jRBModem);
    jLPort.setText("Schnittstelle:");
    jLPort.setBounds(new Rectangle(10, 126, 120, 20));
    // Editable so that a port that Serial.list does not report can be typed in; getPortName trims
    // what is typed.
    jCBPort.setEditable(true);
    jCBPort.setBounds(new Rectangle(130, 126, 150, 22));
    jLBaud.setText("Baud:");
    jLBaud.setBounds(new Rectangle(290, 126, 50, 20));
    selectBaud.setBounds(new Rectangle(340, 126, 100, 22));
    jLModem.setText("Modem:");
    jLModem.setBounds(new Rectangle(10, 156, 120, 20));
    jCBModem.setBounds(new Rectangle(130, 156, 150, 22));
    jCBPoolModem.setText("Pool-Modem");
    jCBPoolModem.setBounds(new Rectangle(290, 156, 150, 22));
    jCBPoolModem.addActionListener(new DeviceInputPanel_jCBPoolModem_actionAdapter(this));
    jLTelephone.setText("Telefon:");
    jLTelephone.setBounds(new Rectangle(10, 186, 120, 20));
    jTFTelephone.setBounds(new Rectangle(130, 186, 250, 22));
    tcpPanel.setBounds(new Rectangle(0, 214, 450, 140));
    jBOpen.setText("Verbindung öffnen");
    jBOpen.setBounds(new Rectangle(10, 362, 190, 26));
    jBOpen.addActionListener(new DeviceInputPanel_jBOpen_actionAdapter(this));
    jBClose.setText(res.getString("verbindung_trennen"));
    jBClose.setBounds(new Rectangle(210, 362, 190, 26));
    jBClose.addActionListener(new DeviceInputPanel_jBClose_actionAdapter(this));
    jLState.setBounds(new Rectangle(10, 394, 500, 20));
    this.add(jLName, null);
    this.add(jTFName, null);
    this.add(jCBActive, null);
    this.add(jLType, null);
    this.add(jLDeviceAddress, null);
    this.add(jTFDeviceAddress, null);
    this.add(jRBSerial, null);
    this.add(jRBModem, null);
    this.add(jLPort, null);
    this.add(jCBPort, null);
    this.add(jLBaud, null);
    this.add(selectBaud, null);
    this.add(jLModem, null);
    this.add(jCBModem, null);
    this.add(jCBPoolModem, null);
    this.add(jLTelephone, null);
    this.add(jTFTelephone, null);
    this.add(tcpPanel, null);
    this.add(jBOpen, null);
    this.add(jBClose, null);
    this.add(jLState, null);
  }

  /**
   * Shows the device's values and remembers them as saved.
   */
  void fill() {
    BasicDevice d = basicDevice;
    // The list is rebuilt on every fill. If the listing throws, the list stays empty, but
    // setSelectedItem below still shows the stored name because the combo is editable.
    jCBPort.removeAllItems();
    try {
      for (IPortControl p : Serial.list()) {
        jCBPort.addItem(p.getName());
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    // This combo is not editable, so a stored modem name that Modem.list does not report leaves
    // the first listed modem selected.
    jCBModem.removeAllItems();
    try {
      for (Modem m : Modem.list()) {
        jCBModem.addItem(m.getName());
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    jTFName.setText(nvl(d.getName()));
    jCBActive.setSelected(d.isActive());
    jLType.setText(nvl(d.getDeviceTypeName()));
    jTFDeviceAddress.setValue(d.getDeviceAddress());
    // Only hidden: the value is still set and recorded, so a hidden address never counts as a
    // change.
    jLDeviceAddress.setVisible(d.needDeviceAddress());
    jTFDeviceAddress.setVisible(d.needDeviceAddress());
    jCBPort.setSelectedItem(nvl(d.getPortName()));
    selectBaud.select(d.getBaud());
    jCBModem.setSelectedItem(nvl(d.getModemName()));
    jCBPoolModem.setSelected(d.usePoolModem());
    jTFTelephone.setText(nvl(d.getTelephone()));
    tcpPanel.setIP(nvl(d.getTCPAddress()));
    jRBSerial.setEnabled(d.isDirectable());
    jRBModem.setEnabled(d.isModemable());
    tcpPanel.setVisible(d.isTCPable());
    // Normalises the stored type. Pool modem forces modem, e.g. type 3 with usePoolModem true
    // becomes 2. Any value other than modem or TCP becomes serial, e.g. 0 for a new device becomes
    // 1.
    int t = d.getPortType();
    if (d.usePoolModem()) {
      t = Port.PORT_MODEM;
    }
    else if (t != Port.PORT_MODEM && t != Port.PORT_TCPIP) {
      t = Port.PORT_SERIAL;
    }
    setActive(t);
    // Recorded after setActive, so oldPortType holds the normalised type; recording the raw value
    // would make a device stored with type 0 look changed at once.
    oldName = jTFName.getText();
    oldActive = jCBActive.isSelected();
    oldPortType = portType;
    oldPort = getPortName();
    oldModem = getModemName();
    oldPoolModem = jCBPoolModem.isSelected();
    oldTelephone = jTFTelephone.getText();
    oldBaud = selectBaud.getSelected();
    oldDeviceAddress = jTFDeviceAddress.getInt();
    checkState();
  }

  String nvl(String s) {
    return s == null ? "" : s;
  }

  String getPortName() {
    Object o = jCBPort.getSelectedItem();
    // Trimmed, so trailing spaces typed into the editable combo are not seen as a change.
    return o == null ? "" : o.toString().trim();
  }

  String getModemName() {
    Object o = jCBModem.getSelectedItem();
    return o == null ? "" : o.toString();
  }

  /**
   * The tabs of the device beside this one, built on the first call.
   */
  public abstract ArrayList<DeviceSubPanel> subPanels();

  /**
   * Called after the connection of the device was closed from this tab.
   */
  public abstract void connectionWasClosed();

  /**
   * Called after the connection of the device was opened from this tab.
   */
  public void deviceIsOpen() {
  }

  public BasicDevice getDevice() {
    return basicDevice;
  }

  public String getOwnerName() {
    return "DeviceInputPanel " + (basicDevice == null ? "" : basicDevice.getName());
  }

  /**
   * The name in the field, which may not be saved yet.
   */
  public String getDeviceName() {
    return jTFName.getText();
  }

  /**
   * Sets the name (the TCPPanel does it with the name of the device chosen at the connect
   * server).
   */
  public void setDevicename(String name) {
    jTFName.setText(name);
  }

  public void setBaud(int baud) {
    selectBaud.select(baud);
    // Records what the selector actually shows, so a baud rate set from outside does not count as
    // an unsaved change.
    oldBaud = selectBaud.getSelected();
  }

  /**
   * Chooses the connection type: Port.PORT_SERIAL (1), PORT_MODEM (2) or PORT_TCPIP (3).
   */
  public void setActive(int portType) {
    this.portType = portType;
    jRBSerial.setSelected(portType == Port.PORT_SERIAL);
    jRBModem.setSelected(portType == Port.PORT_MODEM);
    tcpPanel.setActive(portType == Port.PORT_TCPIP);
    if (portType == Port.PORT_TCPIP) {
      // Needed because a ButtonGroup ignores setSelected(false) on its selected button; without it
      // the last radio button would stay marked.
      buttonGroup.clearSelection();
    }
    check();
  }

  public int getPortType() {
    return portType;
  }

  /**
   * Enables the fields of the chosen connection type.
   */
  void check() {
    boolean serial = portType == Port.PORT_SERIAL;
    boolean modem = portType == Port.PORT_MODEM;
    jCBPort.setEnabled(serial);
    // Baud applies to serial and modem but not to TCP. The telephone field is made read-only
    // rather than disabled.
    selectBaud.setEnabled(serial || modem);
    // A pool modem needs no modem of its own, so the modem choice is locked while the pool box is
    // checked; ticking the box re-runs this method.
    jCBModem.setEnabled(modem && !jCBPoolModem.isSelected());
    jCBPoolModem.setEnabled(modem);
    jTFTelephone.setEditable(modem);
  }

  /**
   * True when a field differs from the value last shown or saved.
   */
  public boolean dataHasChanged() {
    if (basicDevice == null) return false;
    return !oldName.equals(jTFName.getText())
        || oldActive != jCBActive.isSelected()
        || oldPortType != portType
        || !oldPort.equals(getPortName())
        || !oldModem.equals(getModemName())
        || oldPoolModem != jCBPoolModem.isSelected()
        || !oldTelephone.equals(jTFTelephone.getText())
        || oldBaud != selectBaud.getSelected()
        || oldDeviceAddress != jTFDeviceAddress.getInt()
        || tcpPanel.dataHasChanged();
  }

  /**
   * Writes the fields into the device and lets every tab write its values; the caller saves
   * the device.
   */
  public void save() {
    BasicDevice d = basicDevice;
    if (d == null) return;
    d.setName(jTFName.getText().trim());
    d.setIsActive(jCBActive.isSelected());
    // The field was not edited since the last fill or save, so the device's address, which another
    // tab's writer may have changed, is shown instead and recorded below. Otherwise the address is
    // written only when the device needs one and it differs. Example: old value 5, field 7, device
    // 5, so the device takes 7 and the listener hears 7.
    if (jTFDeviceAddress.getInt() == oldDeviceAddress) {
      // not changed here: keep and show the address the device took (a writer of another tab)
      jTFDeviceAddress.setValue(d.getDeviceAddress());
    }
    else if (d.needDeviceAddress() && d.getDeviceAddress() != jTFDeviceAddress.getInt()) {
      d.setDeviceAddress(jTFDeviceAddress.getInt());
      if (deviceAddressChangeListener != null) {
        deviceAddressChangeListener.deviceAddressChanged(jTFDeviceAddress.getInt());
      }
    }
    d.setBaud(selectBaud.getSelected());
    d.setTelephone(jTFTelephone.getText().trim());
    // Stored only for the modem type, so switching to serial or TCP clears the pool flag.
    d.setUsePoolModem(portType == Port.PORT_MODEM && jCBPoolModem.isSelected());
    d.setTCPAddress(tcpPanel.getIP().trim());
    d.setPortType(portType);
    // Port name by type. Modem without pool uses the modem name. Modem with pool leaves the stored
    // port name as it was. TCP uses the trimmed IP. Serial uses the combo text.
    if (portType == Port.PORT_MODEM) {
      d.setModemName(getModemName());
      if (!jCBPoolModem.isSelected()) {
        d.setPortName(getModemName());
      }
    }
    else if (portType == Port.PORT_TCPIP) {
      d.setPortName(tcpPanel.getIP().trim());
    }
    else {
      d.setPortName(getPortName());
    }
    tcpPanel.save();
    // Each sub panel is guarded separately, so one failing tab neither stops the others nor skips
    // the recording below.
    for (DeviceSubPanel p : subPanels()) {
      try {
        p.save();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Recorded only after every write, so dataHasChanged is false right after a save.
    oldName = jTFName.getText();
    oldActive = jCBActive.isSelected();
    oldPortType = portType;
    oldPort = getPortName();
    oldModem = getModemName();
    oldPoolModem = jCBPoolModem.isSelected();
    oldTelephone = jTFTelephone.getText();
    oldBaud = selectBaud.getSelected();
    oldDeviceAddress = jTFDeviceAddress.getInt();
  }

  /**
   * Shows the values of the device again, in this tab and in every built tab.
   */
  public void init() {
    if (basicDevice != null) {
      fill();
    }
    // Only tabs whose components are built are refilled; an unbuilt tab has nothing to show yet.
    for (DeviceSubPanel p : subPanels()) {
      if (p.hasInitComponents()) {
        p.init();
      }
    }
  }

  public void removeListener() {
    for (DeviceSubPanel p : subPanels()) {
      try {
        p.removeListener();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The tab is no longer shown.
   */
  public void dispose() {
    removeListener();
    addressDeviceMainPanel = null;
  }

  public void setAddressDeviceMainPanel(AddressDeviceMainPanel addressDeviceMainPanel) {
    this.addressDeviceMainPanel = addressDeviceMainPanel;
  }

  public void setSubActive() {
    // Called around device operations: the open button and every built tab follow the same state.
    jBOpen.setEnabled(true);
    for (DeviceSubPanel p : subPanels()) {
      if (p.hasInitComponents()) p.setActive();
    }
  }

  public void setSubInActive() {
    jBOpen.setEnabled(false);
    for (DeviceSubPanel p : subPanels()) {
      if (p.hasInitComponents()) p.setInActive();
    }
  }

  public void setDeviceAddressChangeListener(DeviceAddressChangeListener listener) {
    deviceAddressChangeListener = listener;
  }

  /**
   * The device address was changed in another tab: show it.
   */
  public void deviceAddressChanged(int deviceAddress) {
    jTFDeviceAddress.setValue(deviceAddress);
    // Also recorded, so an address shown here because another tab changed it does not count as an
    // unsaved change.
    oldDeviceAddress = deviceAddress;
  }

  public boolean isClosed() {
    return basicDevice == null || basicDevice.isClosed();
  }

  /**
   * Closes the connection of the device, whoever opened it.
   */
  public void close() {
    if (basicDevice != null) {
      // The port is fetched before basicDevice.close, which may drop it. If it is still open
      // afterwards, it is closed in the name of whichever owner holds it.
      Port port = basicDevice.getPort();
      basicDevice.close(this);
      if (port != null && !port.isClosed()) {
        port.close(port.getPortOwner());
      }
    }
    // Queued on the Swing thread because close runs on the DeviceInputPanelClose thread.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        checkState();
      }
    });
    connectionWasClosed();
  }

  /**
   * Opens the connection with the values of this tab (written into the device first).
   */
  public int open() {
    // Saves first, so the device opens with the values on screen, and every tab's values are
    // written too.
    save();
    int ret = basicDevice.open(this);
    Debug.println("DeviceInputPanel open " + basicDevice.getName() + ": " + ret);
    // deviceIsOpen runs only on PORT_OK; any other code goes back to the caller, and jBOpen shows
    // it.
    if (ret == Port.PORT_OK) {
      deviceIsOpen();
    }
    return ret;
  }

  /**
   * Shows whether the connection is open, and the disconnect button of the main panel with it.
   */
  public void checkState() {
    boolean open = !isClosed();
    jBClose.setEnabled(open);
    jLState.setForeground(open ? Color.red : Color.black);
    jLState.setText(open ? "Verbindung offen: " + nvl(basicDevice.getPort().getName()) : "");
    if (addressDeviceMainPanel != null) {
      if (open) {
        addressDeviceMainPanel.enableDisconnect(basicDevice.getPort());
      }
      else {
        addressDeviceMainPanel.disableDisconnect();
      }
    }
  }

  public void jBOpen_actionPerformed(ActionEvent e) {
    // Stays disabled until the thread's result has been shown, so a second click cannot start
    // another open in the meantime.
    jBOpen.setEnabled(false);
    jLState.setForeground(Color.black);
    jLState.setText("Verbindung wird geöffnet ...");
    // Opening may block, so it runs on its own thread; the result reaches the Swing thread through
    // invokeLater, and ret is final so the inner Runnable can read it.
    Thread t = new Thread("DeviceInputPanelOpen") {
      @Override
      public void run() {
        final int ret = open();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            jBOpen.setEnabled(true);
            checkState();
            // Runs after checkState, so the failure text replaces whatever checkState has written.
            if (ret != Port.PORT_OK) {
              jLState.setForeground(Color.red);
              jLState.setText("Verbindung nicht möglich (" + ret + ")");
            }
          }
        });
      }
    };
    t.start();
  }

  public void jBClose_actionPerformed(ActionEvent e) {
    Thread t = new Thread("DeviceInputPanelClose") {
      @Override
      public void run() {
        close();
      }
    };
    t.start();
  }

  public void jRBSerial_actionPerformed(ActionEvent e) {
    setActive(Port.PORT_SERIAL);
  }

  public void jRBModem_actionPerformed(ActionEvent e) {
    setActive(Port.PORT_MODEM);
  }

  public void jCBPoolModem_actionPerformed(ActionEvent e) {
    check();
  }
}

/**
 * Each adapter only forwards the event to the public handler of the same name in DeviceInputPanel.
 */
class DeviceInputPanel_jBOpen_actionAdapter implements ActionListener {
  private DeviceInputPanel adaptee;

  DeviceInputPanel_jBOpen_actionAdapter(DeviceInputPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBOpen_actionPerformed(e);
  }
}

class DeviceInputPanel_jBClose_actionAdapter implements ActionListener {
  private DeviceInputPanel adaptee;

  DeviceInputPanel_jBClose_actionAdapter(DeviceInputPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBClose_actionPerformed(e);
  }
}

class DeviceInputPanel_jRBSerial_actionAdapter implements ActionListener {
  private DeviceInputPanel adaptee;

  DeviceInputPanel_jRBSerial_actionAdapter(DeviceInputPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jRBSerial_actionPerformed(e);
  }
}

class DeviceInputPanel_jRBModem_actionAdapter implements ActionListener {
  private DeviceInputPanel adaptee;

  DeviceInputPanel_jRBModem_actionAdapter(DeviceInputPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jRBModem_actionPerformed(e);
  }
}

class DeviceInputPanel_jCBPoolModem_actionAdapter implements ActionListener {
  private DeviceInputPanel adaptee;

  DeviceInputPanel_jCBPoolModem_actionAdapter(DeviceInputPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jCBPoolModem_actionPerformed(e);
  }
}
