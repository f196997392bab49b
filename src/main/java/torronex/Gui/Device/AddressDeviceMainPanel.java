/*
 * Swing panel that shows an address tree on the left and an editing area on the right. Selecting a
 * tree node swaps the right side between an empty panel, an address input panel, or a device input
 * panel picked by the device's runtime class, and sets the toolbar buttons to match. Toolbar
 * buttons, popup menu items and the tab pane reach their handler methods through the small adapter
 * classes at the end. Selection, the copy/cut clipboard, the MBus search result and a static
 * update thread are shared fields that the tree callback, the panel-switch methods and the paste
 * handler all read and overwrite. The frame constructor must build the widgets before it registers
 * the tree listener, and it sets the static instance returned by getDefault.
 */
package torronex.Gui.Device;

import torronex.Address;
import torronex.Debug;
import torronex.Device.ABB.ABBDevice;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD44.AD44Device;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EDL.EDLDevice;
import torronex.Device.EHZ.EHZDevice;
import torronex.Device.GSM.GSMDevice;
import torronex.Device.GSMModem.GSMModemDevice;
import torronex.Device.ILon.ILonDevice;
import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL2.MSL2Device;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.NTCModul.NTCModulDevice;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Device.SML.SMLDevice;
import torronex.Device.SMS2.SMS2Device;
import torronex.Device.SV9.SV9Device;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.U1600.U1600Device;
import torronex.Device.Vida.VidaDevice;
import torronex.Device.Vida84.Vida84Device;
import torronex.Device.ZEM.ZEMDevice;
import torronex.Gui.AddressBook.AddressInputPanel;
import torronex.Gui.AddressBook.AddressSubPanel;
import torronex.Gui.AddressBook.ProEnergy.PEAddressInputPanel;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.ButtonFactory;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.SwingStarter;
import torronex.Gui.Device.ABB.ABBInputPanel;
import torronex.Gui.Device.AD08.AD08InputPanel;
import torronex.Gui.Device.AD08Frako.AD08FrakoInputPanel;
import torronex.Gui.Device.AD44.AD44InputPanel;
import torronex.Gui.Device.BacNet.BacNetInputPanel;
import torronex.Gui.Device.EABox.EABoxInputPanel;
import torronex.Gui.Device.EABox2.EABox2InputPanel;
import torronex.Gui.Device.EDL.EDLInputPanel;
import torronex.Gui.Device.EHZ.EHZInputPanel;
import torronex.Gui.Device.GSM.GSMInputPanel;
import torronex.Gui.Device.GSMModem.GSMModemInputPanel;
import torronex.Gui.Device.ILon.ILonInputPanel;
import torronex.Gui.Device.MBus.MBusInputPanel;
import torronex.Gui.Device.MBusCynox.MBusCynoxInputPanel;
import torronex.Gui.Device.MBusSocomec.MBusSocomecInputPanel;
import torronex.Gui.Device.MSL.MSLInputPanel;
import torronex.Gui.Device.MSL2.MSL2InputPanel;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.Device.ModBus.ModBusInputPanel;
import torronex.Gui.Device.NTCModul.NTCModulInputPanel;
import torronex.Gui.Device.OPC.OPCInputPanel;
import torronex.Gui.Device.OptoLog.OptoLogInputPanel;
import torronex.Gui.Device.PWMBox.PWMBoxInputPanel;
import torronex.Gui.Device.SML.SMLInputPanel;
import torronex.Gui.Device.SMS2.SMS2InputPanel;
import torronex.Gui.Device.SV9.SV9InputPanel;
import torronex.Gui.Device.Sequencer.SequencerInputPanel;
import torronex.Gui.Device.U1600.U1600InputPanel;
import torronex.Gui.Device.Vida.VidaInputPanel;
import torronex.Gui.Device.Vida84.Vida84InputPanel;
import torronex.Gui.Device.ZEM.ZEMInputPanel;
import torronex.Gui.MainFrame;
import torronex.Gui.Search.MBusSearchDialog;
import torronex.Gui.SimpleTree.AddressTreePanel;
import torronex.Gui.SimpleTree.SimpleTreeListener;
import torronex.LastState;
import torronex.Log.ComLogWriter;
import torronex.Main;
import torronex.Modem;
import torronex.Port;
import torronex.ProEnergy.PEAddress;
import torronex.TCPPort;
import torronex.Tools.StateListener;
import torronex.job.AD08.DBAD08Device;
import torronex.job.EABox.DBEABoxDevice;
import torronex.job.EBox.DBEBoxDevice;
import torronex.job.EDL.DBEDLDevice;
import torronex.job.MBus.DBMBusDevice;
import torronex.job.MBusCynox.DBMBusCynoxDevice;
import torronex.job.MSL.DBMSLDevice;
import torronex.job.MSL2.DBMSL2Device;
import torronex.job.MSL3.DBMSL3Device;
import torronex.job.ModBus.DBModBusDevice;
import torronex.job.OPC.DBOPCDevice;
import torronex.job.U1600.DBU1600Device;

import frontoffice.Database.DBFactory;
import frontoffice.Database.Service.Job;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class AddressDeviceMainPanel
    extends JPanel
    implements BasicMainPanel, SimpleTreeListener
{
  /**
   * Listeners told the selected tab index on every tab change; addStateListener keeps at most
   * five, dropping the oldest when a sixth arrives.
   */
  ArrayList<StateListener> stateLister = new ArrayList<StateListener>();
  /**
   * Set by the frame constructor, so getDefault returns the last panel built with a frame, or null
   * before any such panel exists.
   */
  static AddressDeviceMainPanel addressDeviceMainPanel = null;

  /**
   * Returns the device panel now or last shown; null until the first device has been selected.
   */
  public DeviceInputPanel getDeviceInputPanel()
  {
    return deviceInputPanel;
  }

  private static final long serialVersionUID = -6223505212962677379L;
  /**
   * Loaded once for the class and loaded again by the frame constructor; it supplies the tree
   * title and the button and tab labels.
   */
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Res");
  /**
   * Small window shown for two seconds after each save; a new one is created per click.
   */
  SaveWindow saveWindow = null;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPMain = new JPanel();
  JToolBar jToolBar1 = new JToolBar();
  JButton jBSave = new JButton();
  JSplitPane jSplitPane1 = new JSplitPane();
  BorderLayout borderLayout2 = new BorderLayout();
  JPopupMenu jPMTree = new JPopupMenu();
  /**
   * Result of the MBus bus search, handed to an MSL3 input panel by changeToDevicePanel and
   * cleared at the end of that method.
   */
  MSL3MBusDevice msl3MBusDevice = null;
  AddressTreePanel addressTree
      = new AddressTreePanel(res.getString("messorte"));
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel jPDevice = new JPanel();
  /**
   * Currently selected address; simpleTreeValueChanged resets it to null on every selection and
   * sets it again only for address nodes.
   */
  Address address = null;
  /**
   * Last selected device; it is not cleared when an address or text node is chosen, so copy and
   * cut can still act on it.
   */
  BasicDevice device = null;
  /**
   * Set only when the selected device has no parent device; createDevice and paste use it as the
   * parent for new or moved devices.
   */
  BasicDevice parentDevice = null;
  MainFrame frame = null;
  DeviceInputPanel deviceInputPanel = null;
  JPanel rightPanel = null;
  private JPanel panelCopyRight;
  private JLabel lCopyRight;
  /**
   * Persisted UI state that remembers the last selected device name.
   */
  LastState lastState = null;
  /**
   * Static so the last device is restored at most once per run, even if the panel is built again.
   */
  static boolean firstLoad = true;

  JButton jBNewDevice = new JButton();
  Component component1 = Box.createHorizontalStrut(8);
  JButton jBDelete = new JButton();
  AddressInputPanel addressInputPanel = null;
  JMenuItem jMINewAddress = new JMenuItem();
  JButton jBNewAddress = new JButton();
  /**
   * Timestamp of the last accepted action, shared by every instance through checkLast.
   */
  static long lastAction = 0;
  JMenuItem jMIDelete = new JMenuItem();
  JMenuItem jMIFileInfo = new JMenuItem();
  JMenuItem jMICopy = new JMenuItem();
  JMenuItem jMIPaste = new JMenuItem();
  JMenuItem jMICut = new JMenuItem();
  JMenuItem jMIBusSearch = new JMenuItem();
  /**
   * Device type registry; its list decides whether the new-device button opens a chooser dialog.
   */
  BasicDeviceType deviceType = null;
  Component hstrut1 = Box.createHorizontalStrut(8);
  JButton jBDisconnect = new JButton();
  /**
   * Static, so at most one update thread started here stays live across instances;
   * changeToDevicePanel stops the old one before starting another.
   */
  static UpdateThread updateThread = null;

  /**
   * Builds only the widget layout; frame, lastState and deviceType stay null, the tree listener is
   * not registered, and the static instance is not set.
   */
  public AddressDeviceMainPanel()
  {
    try
    {
      jbInit();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Builds the panel for a frame, registers it as the default instance and sets the initial button
   * state from the program type code.
   */
  public AddressDeviceMainPanel(MainFrame frame)
  {
    this.frame = frame;
    deviceType = BasicDeviceType.getDefault();
    addressDeviceMainPanel = this;
    res = ResourceBundle.getBundle("res.Gui.Device.Res");
    try
    {
      lastState = LastState.getDefault();
      // Buttons are replaced by factory buttons before jbInit, so the action listeners it adds
      // attach to the buttons actually placed in the toolbar rather than to the field-initialised
      // ones.
      jBDelete = ButtonFactory.getDefault().getButton(3);
      jBNewDevice = ButtonFactory.getDefault().
          getButton(32);
      jBNewDevice.setText(res.getString("neues_geraet"));
      jBSave = ButtonFactory.getDefault().getButton(1);
      jBNewAddress = ButtonFactory.getDefault().
          getButton(21);
      jbInit();
      // Called after jbInit, so the new-address item that jbInit adds becomes the first entry of
      // the popup menu.
      initDeviceButton();
      addressTree.addListener(this);
      disableAllButtons();
      disableDisconnect();
      setAddressButtonEnabled();
      jBDelete.setEnabled(false);
      jBSave.setEnabled(false);
      // The bus search item was already put into the popup by initDeviceButton, while it still had
      // the default visible state; from here on only setVisible controls whether it shows.
      jMIBusSearch.setVisible(false);
      // The type code decides which toolbar buttons appear: for 13 the delete and create buttons
      // are hidden, for 32 they are forced visible, and several other codes only show the bus
      // search item, some also recolouring tree and toolbar.
      if (Main.getType() == 13)
      {
        jBDelete.setEnabled(false);
        jBDelete.setVisible(false);
        jBNewAddress.setEnabled(false);
        jBNewAddress.setVisible(false);
        jBNewDevice.setEnabled(false);
        jBNewDevice.setVisible(false);
      }
      else if (Main.getType() == 32)
      {
        jBDelete.setEnabled(true);
        jBDelete.setVisible(true);
        jBNewAddress.setEnabled(true);
        jBNewAddress.setVisible(true);
        jBNewDevice.setEnabled(true);
        jBNewDevice.setVisible(true);
      }
      else if (Main.getType() == 26
               || Main.getType() == 27)
      {
        addressTree.setTreeBackground(new Color(193, 193, 193));
        setColor(jToolBar1, Color.white);
        jToolBar1.setBackground(Color.white);
        jMIBusSearch.setVisible(true);
      }
      else if (Main.getType() == 12
               || Main.getType() == 1
               || Main.getType() == 5
               || Main.getType() == 7)
      {
        jMIBusSearch.setVisible(true);
      }
      // The right side starts empty, and save is then enabled exactly when the device folder is
      // writable, overriding the earlier disable.
      changeToEmptyPanel();
      jBSave.setEnabled(BasicDevice.getDeviceFolder().canWrite());
      // Restores the last selected device once, only for type 1 and only when a non-empty name was
      // stored; the search runs on a separate thread so the constructor returns first.
      if (firstLoad && Main.getType() == 1
          && lastState.getDeviceName() != null
          && lastState.getDeviceName().length() > 0)
      {
        firstLoad = false;
        Thread t = new Thread()
        {
          @Override
          public void run()
          {
            find(lastState.getDeviceName());
          }
        };
        t.start();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Returns the panel registered by the most recent frame constructor.
   */
  public static AddressDeviceMainPanel getDefault()
  {
    return addressDeviceMainPanel;
  }

  /**
   * Labels the disconnect button by port class: a Modem is checked before a TCPPort, and any other
   * port, including null, gets the serial-port text.
   */
  public void enableDisconnect(Port port)
  {
    if (port instanceof Modem)
    {
      jBDisconnect.setText(res.getString("modemverbindung_beenden"));
    }
    else if (port instanceof TCPPort)
    {
      jBDisconnect.setText(res.getString("tcp_verbindung_beenden"));
    }
    else
    {
      jBDisconnect.setText(res.getString("serielle_schnittstelle_schliessen"));
    }
    jBDisconnect.setVisible(true);
  }

  public void disableDisconnect()
  {
    jBDisconnect.setVisible(false);
  }

  /**
   * Fills the tree popup after the new-address item: delete, file info, a separator, then cut,
   * copy and a paste item that stays disabled until copy or cut is used and a target is selected,
   * followed by the bus search entry.
   */
  public void initDeviceButton()
  {
    ArrayList<JMenuItem> list = new ArrayList<JMenuItem>();
    JMenuItem jMINewDevice = null;
    jPMTree.add(jMIDelete);
    jPMTree.add(jMIFileInfo);
    jPMTree.addSeparator();
    jMIPaste.setEnabled(false);
    jPMTree.add(jMICut);
    jPMTree.add(jMICopy);
    jPMTree.add(jMIPaste);
    if (jMIBusSearch.isVisible())
    {
      jPMTree.addSeparator();
      jPMTree.add(jMIBusSearch);
    }
  }

  /**
   * Adds a listener and enforces the cap of five; for example the sixth listener added evicts the
   * first.
   */
  public void addStateListener(StateListener listener)
  {
    stateLister.add(listener);
    if (stateLister.size() > 5)
    {
      stateLister.remove(0);
    }
  }

  /**
   * Sorts the menu items by their text, ignoring case.
   *
   * @param list
   * the menu items to sort
   */
  public synchronized static void sortByName(ArrayList<JMenuItem> list)
  {
    // Compares menu texts with compareToIgnoreCase, so "abc" and "ABC" sort as equal and keep
    // their relative order.
    Comparator<JMenuItem> myComparator = new Comparator<JMenuItem>()
    {
      public int compare(JMenuItem o1, JMenuItem o2)
      {
        int result = 0;
        result = o1.getText().compareToIgnoreCase(o2.getText());
        return result;
      }
    };

    // Sorts the caller's list in place; nothing is returned.
    Collections.sort(list, myComparator);
  }

  public void setDeviceMenuVisible(boolean flag)
  {
    // Shows or hides the new-device toolbar button.
    jBNewDevice.setVisible(flag);
  }

  public void enableDeviceButton(boolean flag)
  {
    // Used by the button-state helpers and the right-click handler to allow or block creating a
    // device.
    jBNewDevice.setEnabled(flag);
  }

  /**
   * Wires each button, menu item and the tab pane to its adapter and lays out the panel: toolbar
   * in the north, split pane in the centre with the tree left and rightPanel right. The changeTo
   * methods later swap the contents of rightPanel.
   */
  private void jbInit() throws Exception
  {
    hstrut1 = Box.createHorizontalStrut(8);
    this.setLayout(borderLayout1);
    jBSave.addActionListener(new AddressDeviceMainPanel_jBSave_actionAdapter(this));
    jPMain.setLayout(borderLayout2);
    jBNewDevice.addActionListener(new AddressDeviceMainPanel_jBNewDevice_actionAdapter(this));
    jBDelete.addActionListener(new AddressDeviceMainPanel_jBDelete_actionAdapter(this));
    jMINewAddress.setText("Neue Adresse");
    jMINewAddress.addActionListener(new AddressDeviceMainPanel_jMINewAddress_actionAdapter(this));
    jBNewAddress.addActionListener(new AddressDeviceMainPanel_jBNewAddress_actionAdapter(this));
    jMIDelete.setText("Löschen");
    jMIDelete.addActionListener(new AddressDeviceMainPanel_jMIDelete_actionAdapter(this));
    jMIFileInfo.setText("Datei");
    jMIFileInfo.addActionListener(new AddressDeviceMainPanel_jMIFileInfo_actionAdapter(this));
    jMICopy.setText("Kopieren");
    jMICopy.addActionListener(new AddressDeviceMainPanel_jMICopy_actionAdapter(this));
    jMICut.setText("Ausschneiden");
    jMICut.addActionListener(new AddressDeviceMainPanel_jMICut_actionAdapter(this));
    jMIPaste.setText("Einfügen");
    jMIPaste.addActionListener(new AddressDeviceMainPanel_jMIPaste_actionAdapter(this));
    jMIBusSearch.setText("MBus-Gerätesuche");
    jMIBusSearch.addActionListener(new AddressDeviceMainPanel_jMIMBusSearch_actionAdapter(this));
    jTabbedPane1.addChangeListener(new AddressDeviceMainPanel_jTabbedPane1_changeAdapter(this));
    jBDisconnect.setBackground(Color.LIGHT_GRAY);
    jBDisconnect.setForeground(Color.red);
    jBDisconnect.setText(res.getString("verbindung_trennen"));
    jBDisconnect.addActionListener(new AddressDeviceMainPanel_jBDisconnect_actionAdapter(this));
    this.add(jPMain, BorderLayout.CENTER);
    jToolBar1.add(jBSave);
    jToolBar1.add(jBDelete);
    jToolBar1.add(jBNewAddress);
    jToolBar1.add(component1);
    jToolBar1.add(jBNewDevice);
    jToolBar1.add(hstrut1);
    jToolBar1.add(jBDisconnect);
    this.add(jToolBar1, BorderLayout.NORTH);
    jPMain.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(addressTree, "left");
    rightPanel = new JPanel();
    rightPanel.setLayout(new BorderLayout());
    jSplitPane1.add(rightPanel, "right");
    jPMTree.add(jMINewAddress);
    // Gives the tree 200 pixels on first display.
    jSplitPane1.setDividerLocation(200);
  }

  /**
   * Shows an 80 by 90 save window 35 and 55 pixels inside the frame's top-left corner, hides it
   * after two seconds on a background thread, and meanwhile saves the device and then the address.
   */
  public void jBSave_actionPerformed(ActionEvent e)
  {
    saveWindow = new SaveWindow();
    saveWindow.setBounds(frame.getBounds().x + 35,
                         frame.getBounds().y + 55, 80, 90);
    saveWindow.setVisible(true);
    Thread t = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          sleep(2000);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
        saveWindow.setVisible(false);
      }
    };
    t.start();
    // The device is saved here on the event thread, before a later selection can replace it.
    saveDevice();
    // The address is saved only when its typed name is unique among all addresses; otherwise a
    // message names the clashing text and nothing is written.
    if (address != null)
    {
      if (checkAddressName())
      {
        if (addressInputPanel != null)
        {
          addressInputPanel.save();
        }
        try
        {
          address.save();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this,
                                      "Kenzeichnung bereits vergeben: " +
                                      addressInputPanel.getAddressName());
      }
    }
  }

  /**
   * Saves the selected device when its name is unique: the input panel copies its fields into the
   * device, the device is saved and logged, the device list is marked changed, the database side
   * is checked and the new flag is cleared. Any exception from these steps shows an error and
   * leaves the new flag set.
   */
  public void saveDevice()
  {
    if (device != null)
    {
      if (checkDeviceName())
      {
        if (deviceInputPanel != null)
        {
          deviceInputPanel.save();
        }
        try
        {
          device.save();
          ComLogWriter.getDefault().writeLog("Save: " + device.getName());
          DBHandler.getDefault().setDevicesChanged(true);
          checkChannel(device);
          device.setIsNew(false);
          // Runs only after a successful save and only warns; the device stays saved even when the
          // job check fails.
          if (!checkJobOK())
          {
            JOptionPane.showMessageDialog(this,
                                          "Jobintervall kleiner 3Std. bei Modemverbindung.",
                                          "Warnung", JOptionPane.WARNING_MESSAGE);
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(this, "Error.",
                                        "Error:" + ex.getMessage(),
                                        JOptionPane.ERROR_MESSAGE);
        }
      }
      else
      {
        JOptionPane.showMessageDialog(this,
                                      "Es gibt bereits ein Gerät mit gleichem Namen.",
                                      "Fehler", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  // Creates the database counterpart of an active device; some types also check their channels
  public void checkChannel(BasicDevice device)
  {
    try
    {
      // Does nothing unless both the database handler and the device are active.
      if (DBHandler.getDefault().isActive()
          && device.isActive())
      {
        DBFactory f = DBHandler.getDefault().getDBFactory();
        // The first matching instanceof wins, so a type listed after one of its supertypes would
        // take that supertype's branch.
        if (device instanceof MSL3Device)
        {
          MSL3Device d = (MSL3Device) device;
          DBMSL3Device m = new DBMSL3Device(d, f);
          m.checkChannel();
        }
        else if (device instanceof AD08Device)
        {
          AD08Device d = (AD08Device) device;
          DBAD08Device m = new DBAD08Device(d, f);
          m.checkChannel();
        }
        else if (device instanceof ModBusDevice)
        {
          ModBusDevice d = (ModBusDevice) device;
          DBModBusDevice m = new DBModBusDevice(d, f);
          m.checkChannel();
        }
        else if (device instanceof MBusDevice)
        {
          MBusDevice d = (MBusDevice) device;
          DBMBusDevice m = new DBMBusDevice(d, f);
          m.checkChannel();
        }
        else if (device instanceof OPCDevice)
        {
          OPCDevice d = (OPCDevice) device;
          DBOPCDevice m = new DBOPCDevice(d, f);
          m.checkChannel();
        }
        else if (device instanceof MBusCynoxDevice)
        {
          MBusCynoxDevice d = (MBusCynoxDevice) device;
          DBMBusCynoxDevice m = new DBMBusCynoxDevice(d, f);
        }
        else if (device instanceof EABoxDevice)
        {
          EABoxDevice d = (EABoxDevice) device;
          DBEABoxDevice m = new DBEABoxDevice(d, f);
        }
        else if (device instanceof EBoxDevice)
        {
          EBoxDevice d = (EBoxDevice) device;
          DBEBoxDevice m = new DBEBoxDevice(d, f);
        }
        else if (device instanceof MSLDevice)
        {
          MSLDevice d = (MSLDevice) device;
          DBMSLDevice m = new DBMSLDevice(d, f);
        }
        else if (device instanceof MSL2Device)
        {
          MSL2Device d = (MSL2Device) device;
          DBMSL2Device m = new DBMSL2Device(d, f);
        }
        else if (device instanceof U1600Device)
        {
          U1600Device d = (U1600Device) device;
          DBU1600Device m = new DBU1600Device(d, f);
        }
        else if (device instanceof EDLDevice)
        {
          EDLDevice d = (EDLDevice) device;
          DBEDLDevice m = new DBEDLDevice(d, f);
        }
      }
    }
    catch (Exception e)
    {
      // Exceptions are printed and swallowed so that saveDevice goes on to clear the new flag.
      e.printStackTrace();
    }
  }

  ///zuerst checken ob jobIntervall für Modem ok ist.
  public boolean checkJobOK()
  {
    // Returns false only when the database and device are active, the device has a database
    // counterpart, job 0 exists, the port is a modem, the job period is 4 and the hour value is
    // below 3; for example period 4 with hour 2 on a modem gives false and saveDevice warns.
    boolean ret = true;
    if (DBHandler.getDefault().isActive()
        && device.isActive()
        && device.getDBDevice() != null)
    {
      try
      {
        Job job = Job.get(device.getDBDevice(), 0);
        if (job != null
            && device.getPortType() == Port.PORT_MODEM
            && job.getPeriod() == 4
            && job.getHour() < 3)
        {
          ret = false;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return ret;
  }

  /**
   * Checks the typed name, or the stored name when no panel exists, against every device after
   * trimming and ignoring case, skipping the device with the same ID; for example "Meter 1 "
   * clashes with another device named "meter 1".
   */
  public boolean checkDeviceName()
  {
    boolean ret = true;
    String name = device.getName().trim();
    if (deviceInputPanel != null)
    {
      name = deviceInputPanel.getDeviceName().trim();
    }
    for (BasicDevice d : BasicDevice.list())
    {
      if (d.getName() != null && d.getName().trim().
          equalsIgnoreCase(name)
          && d.getDeviceID() != device.getDeviceID())
      {
        ret = false;
        break;
      }
      else if (d.getName() == null && d.getAddress() != null)
      {
        // Devices without a name never clash; they are only logged by the name of their address.
        Debug.printerr("AddressDeviceMainPanel checkDeviceName:" +
                       d.getAddress().
                       getName());
      }
    }
    return ret;
  }

  /**
   * Returns true when there is no address panel or no address; otherwise it compares the typed
   * name with every other address, trimmed and ignoring case, just like checkDeviceName.
   */
  public boolean checkAddressName()
  {
    boolean ret = true;
    if (addressInputPanel != null && address != null)
    {
      String name = address.getName().trim();
      if (addressInputPanel != null)
      {
        name = addressInputPanel.getAddressName().trim();
      }
      for (Address d : Address.list())
      {
        if (d.getName() != null
            && d.getName().trim().equalsIgnoreCase(name)
            && d.getAddressID() != address.getAddressID())
        {
          ret = false;
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Tree selection callback. It first clears the remembered device name, winds down the current
   * device panel (asking to save changes, removing its listener, closing its connection unless the
   * new node shares it), then shows the panel for the new node and sets buttons and paste
   * accordingly.
   */
  public void simpleTreeValueChanged(Object source)
  {
    if (Main.getType() == 1)
    {
      lastState.setDeviceName("");
      lastState.save();
    }
    parentDevice = null;
    if (deviceInputPanel != null)
    {
      frame.setTable(null);
      // The save question is skipped for type 1; there, unsaved changes are dropped without
      // asking, and the default option is "Nein".
      if (deviceInputPanel.dataHasChanged()
          && Main.getType() != 1)
      {
        Object[] options =
            {
            "Ja", "Nein"};
        int answer = JOptionPane.showOptionDialog(SwingUtilities.
            getWindowAncestor(this),
            "Die Daten haben sich geändert. Jetzt speichern?",
            "Save", JOptionPane.YES_NO_OPTION,
            JOptionPane.ERROR_MESSAGE, null, options, options[1]);
        if (answer == JOptionPane.YES_OPTION)
        { ;
          deviceInputPanel.save();
        }
      }
      deviceInputPanel.removeListener();
      boolean closeConnection = true;
      // When the new node is a device that shares a connection with the old one, the open port is
      // passed on instead of being closed, so the interface is not opened twice.
      if (source instanceof BasicDevice)
      {
        closeConnection = !isOneConnection(deviceInputPanel.getDevice(),
                                     (BasicDevice) source);
        if (!closeConnection)
        {
          ( (BasicDevice) source).setPort(deviceInputPanel.getDevice().getPort());
        }
      }
      if (closeConnection && !deviceInputPanel.isClosed())
      {
        // The old panel is captured in a final local because changeToDevicePanel replaces the
        // field before the background close may run.
        final DeviceInputPanel oldPanel = deviceInputPanel;
        Thread t = new Thread()
        {
          @Override
          public void run()
          {
            try
            {
              oldPanel.close();
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        };
        t.start();
      }
    }
    jMIPaste.setEnabled(false);
    address = null;
    // A String node leaves only address-level actions available and empties the right side.
    if (source instanceof String)
    {
      setAddressButtonEnabled();
      jBDelete.setEnabled(false);
      jBSave.setEnabled(false);
      changeToEmptyPanel();
    }
    else if (source instanceof Address)
    {
      address = (Address) source;
      changeToAddressPanel();
      setDeviceButtonEnabled();
      jBDelete.setEnabled(true);
      jBSave.setEnabled(true);
      // Paste is offered on an address only while something has been copied or cut.
      if (cutDevice != null || copyDevice != null)
      {
        jMIPaste.setEnabled(true);
      }
    }
    else if (source instanceof BasicDevice)
    {
      device = (BasicDevice) source;
      // Only a top-level device becomes the parent for creating or pasting; selecting a child
      // leaves parentDevice null and paste disabled.
      if (device.getParentDevice() == null)
      {
        parentDevice = device;
        if (cutDevice != null || copyDevice != null)
        {
          jMIPaste.setEnabled(true);
        }
      }
      changeToDevicePanel();
      if (Main.getType() == 1)
      {
        lastState.setDeviceName(device.getName());
        lastState.save();
      }
    }
  }

  /**
   * Gerät und Parent teilen dieselbe Schnittstelle. Deshalb darf sie nicht
   * doppelt geöffnet werden.
   */
  public boolean isOneConnection(BasicDevice d1, BasicDevice d2)
  {
    // Returns true only when one device is the direct parent of the other and they reach the
    // hardware the same way: both via the pool modem with equal telephone numbers, or neither via
    // it with an equal port and then the same TCP address, the same telephone, or a serial port. A
    // pair where only one uses the pool modem gives false.
    boolean ret = false;
    boolean isParent = false;
    if (d1 != null && d2 != null)
    {
      if (d1.getParentDevice() != null
          && d1.getParentDevice().equals(d2)
          || d2.getParentDevice() != null
          && d2.getParentDevice().equals(d1))
      {
        isParent = true;
      }
      if (isParent && d1.usePoolModem() && d2.usePoolModem()
          && d1.getTelephone() != null
          && d1.getTelephone().equals(d2.getTelephone()))
      {
        ret = true;
      }
      else if (isParent && !d1.usePoolModem() && !d2.usePoolModem()
               && d1.getPort() != null
               && d1.getPort().equals(d2.getPort()))
      {
        if (d1.getPortType() == Port.PORT_TCPIP
            && d1.getTCPAddress() != null
            && d1.getTCPAddress().equals(d2.getTCPAddress()))
        {
          ret = true;
        }
        else if (d1.getPortType() == Port.PORT_MODEM
                 && d1.getTelephone() != null
                 && d1.getTelephone().equals(d2.getTelephone()))
        {
          ret = true;
        }
        else if (d1.getPortType() == Port.PORT_SERIAL)
        {
          ret = true;
        }
      }
    }
    return ret;
  }

  /**
   * Fills the tabs with the address panel followed by its sub-panels; nothing happens when no
   * address is selected.
   */
  public void changeToAddressPanel()
  {
    if (address != null)
    {
      rightPanel.removeAll();
      rightPanel.add(jTabbedPane1, BorderLayout.CENTER);
      if (Main.getType() == 26
          || Main.getType() == 27)
      {
        rightPanel.add(getPanelCopyRight(), BorderLayout.SOUTH);
      }
      jTabbedPane1.removeAll();
      // A PEAddress gets a fresh input panel; for any other address the previous addressInputPanel
      // is reused.
      if (address instanceof PEAddress)
      {
        addressInputPanel = new PEAddressInputPanel(frame, this,
            (PEAddress) address);
      }
      jTabbedPane1.add(addressInputPanel, res.getString("adresse"));
      addressInputPanel.setBackground(Color.red);
      for (AddressSubPanel p : addressInputPanel.subPanels())
      {
        jTabbedPane1.add(p, p.getPanelName());
      }
      if (Main.getType() == 26
          || Main.getType() == 27)
      {
        setColor(jTabbedPane1, new Color(237, 237, 237));
      }
    }
  }


  /**
   * Built lazily and reused on every panel switch; adding it to rightPanel again moves the same
   * instance there.
   */
  protected JPanel getPanelCopyRight()
  {
    if (panelCopyRight == null)
    {
      panelCopyRight = new JPanel();
      FlowLayout fl_panelCopyRight = (FlowLayout) panelCopyRight.getLayout();
      // A new JPanel has a FlowLayout, so the cast holds and the label is right-aligned.
      fl_panelCopyRight.setAlignment(FlowLayout.RIGHT);
      panelCopyRight.add(getLCopyRight());
    }
    return panelCopyRight;
  }

  protected JLabel getLCopyRight()
  {
    if (lCopyRight == null)
    {
      lCopyRight =
          new JLabel("Copyright @ Acme Instruments 2011");
    }
    return lCopyRight;
  }

  /**
   * Walks the component tree recursively; only JPanels get the colour, but every JComponent child
   * is descended into.
   */
  public void setColor(JComponent parent, Color color){
    Component[] c = parent.getComponents();
    for (Component element : c){
      if (element instanceof javax.swing.JComponent){
        if (element instanceof javax.swing.JPanel)
          ((javax.swing.JComponent)element).setBackground(color);
        Component[] cc = ((javax.swing.JComponent)element).getComponents();
        if(cc == null) continue;
        setColor((javax.swing.JComponent)element,color);
      }
    }
  }

  /**
   * Replaces the right side with a new EmptyPanel; invalidate and validate around the swap make
   * the layout recompute.
   */
  public void changeToEmptyPanel()
  {
    rightPanel.invalidate();
    rightPanel.removeAll();
    rightPanel.add(new EmptyPanel(), BorderLayout.CENTER);
    if (Main.getType() == 26
        || Main.getType() == 27)
    {
      rightPanel.add(getPanelCopyRight(), BorderLayout.SOUTH);
    }
    rightPanel.validate();
  }

  /**
   * Saves the address panel, stops the update thread, disposes the old device panel and builds
   * tabs for the selected device's class, then starts a new update thread and sets the buttons by
   * whether the device has a parent.
   */
  public void changeToDevicePanel()
  {
    if (addressInputPanel != null)
    {
      addressInputPanel.save();
    }
    if (updateThread != null)
    {
      updateThread.stopIt();
    }
    if (device != null)
    {
      if (deviceInputPanel != null)
      {
        deviceInputPanel.dispose();
      }
      rightPanel.removeAll();
      rightPanel.add(jTabbedPane1, BorderLayout.CENTER);
      if (Main.getType() == 26
          || Main.getType() == 27)
      {
        rightPanel.add(getPanelCopyRight(), BorderLayout.SOUTH);
      }
      jTabbedPane1.removeAll();
      // The first matching class wins, so a subclass must appear before its superclass to get its
      // own panel.
      if (device instanceof SMS2Device)
      {
        deviceInputPanel = new SMS2InputPanel(frame, this,
                                              (SMS2Device) device);
      }
      else if (device instanceof ABBDevice)
      {
        deviceInputPanel = new ABBInputPanel(frame, this,
                                             (ABBDevice) device);
      }
      else if (device instanceof EHZDevice)
      {
        deviceInputPanel = new EHZInputPanel(frame, this,
                                             (EHZDevice) device);
      }
      else if (device instanceof U1600Device)
      {
        deviceInputPanel = new U1600InputPanel(frame, this,
                                               (U1600Device) device);
      }
      else if (device instanceof MSLDevice)
      {
        deviceInputPanel = new MSLInputPanel(frame, this,
            (MSLDevice) device);
      }
      else if (device instanceof EDLDevice)
      {
        deviceInputPanel = new EDLInputPanel(frame, this,
                                             (EDLDevice) device);
      }
      else if (device instanceof SMLDevice)
      {
        deviceInputPanel = new SMLInputPanel(frame, this,
                                             (SMLDevice) device);
      }
      else if (device instanceof MSL2Device)
      {
        deviceInputPanel = new MSL2InputPanel(frame, this,
                                              (MSL2Device) device);
      }
      else if (device instanceof MSL3Device)
      {
        deviceInputPanel = new MSL3InputPanel(frame, this,
                                              (MSL3Device) device);
      }
      else if (device instanceof EABoxDevice)
      {
        deviceInputPanel = new EABoxInputPanel(frame, this,
            (EABoxDevice) device);
      }
      else if (device instanceof VidaDevice)
      {
        deviceInputPanel = new VidaInputPanel(frame, this,
                                              (VidaDevice) device);
      }
      else if (device instanceof Vida84Device)
      {
        deviceInputPanel = new Vida84InputPanel(frame, this,
            (Vida84Device) device);
      }
      else if (device instanceof ILonDevice)
      {
        deviceInputPanel = new ILonInputPanel(frame, this, (ILonDevice) device);
      }
      else if (device instanceof OptoLogDevice)
      {
        deviceInputPanel = new OptoLogInputPanel(frame, this,
                                                 (OptoLogDevice) device);
      }
      else if (device instanceof GSMDevice)
      {
        deviceInputPanel = new GSMInputPanel(frame, this, (GSMDevice) device);
      }
      else if (device instanceof SV9Device)
      {
        deviceInputPanel = new SV9InputPanel(frame, this, (SV9Device) device);
      }
      else if (device instanceof MBusCynoxDevice)
      {
        deviceInputPanel = new MBusCynoxInputPanel(frame, this,
            (MBusCynoxDevice)
            device);
      }
      else if (device instanceof MBusDevice)
      {
        deviceInputPanel = new MBusInputPanel(frame, this, (MBusDevice) device);
      }
      else if (device instanceof GSMModemDevice)
      {
        deviceInputPanel = new GSMModemInputPanel(frame, this,
                                                  (GSMModemDevice) device);
      }
      else if (device instanceof NTCModulDevice)
      {
        deviceInputPanel = new NTCModulInputPanel(frame, this,
                                                  (NTCModulDevice) device);
      }
      else if (device instanceof AD08Device)
      {
        deviceInputPanel = new AD08InputPanel(frame, this, (AD08Device) device);
      }
      else if (device instanceof AD44Device)
      {
        deviceInputPanel = new AD44InputPanel(frame, this, (AD44Device) device);
      }
      else if (device instanceof BacNetDevice)
      {
        deviceInputPanel = new BacNetInputPanel(frame, this,
                                                (BacNetDevice) device);
      }
      else if (device instanceof EABox2Device)
      {
        deviceInputPanel = new EABox2InputPanel(frame, this,
            (EABox2Device) device);
      }
      else if (device instanceof AD08FrakoDevice)
      {
        deviceInputPanel = new AD08FrakoInputPanel(frame, this,
            (AD08FrakoDevice)
            device);
      }
      else if (device instanceof PWMBoxDevice)
      {
        deviceInputPanel = new PWMBoxInputPanel(frame, this,
                                                (PWMBoxDevice) device);
      }
      else if (device instanceof ZEMDevice)
      {
        deviceInputPanel = new ZEMInputPanel(frame, this, (ZEMDevice) device);
      }
      else if (device instanceof SequencerDevice)
      {
        deviceInputPanel = new SequencerInputPanel(frame, this,
            (SequencerDevice)
            device);
      }
      else if (device instanceof ModBusDevice)
      {
        deviceInputPanel = new ModBusInputPanel(frame, this,
            (ModBusDevice) device);
      }
      else if (device instanceof OPCDevice)
      {
        deviceInputPanel = new OPCInputPanel(frame, this, (OPCDevice) device);
      }
      else if (device instanceof MBusSocomecDevice)
      {
        deviceInputPanel = new MBusSocomecInputPanel(frame, this,
            (MBusSocomecDevice)
            device);
      }
      // every tab is wrapped in a JScrollPane
      JScrollPane x = null;
      x = new JScrollPane();
      deviceInputPanel.setAutoscrolls(true);
      // Preferred sizes of 400 by 470 for the main tab and 400 by 550 for sub-panels make the
      // scroll panes scroll once the window is smaller.
      deviceInputPanel.setPreferredSize(new Dimension(400, 470));
      x.setViewportView(deviceInputPanel);
      jTabbedPane1.add(x, res.getString("geraet"));
      for (DeviceSubPanel p : deviceInputPanel.subPanels())
      {
      	x = new JScrollPane();
        p.setAutoscrolls(true);
        p.setPreferredSize(new Dimension(400, 550));
        x.setViewportView(p);
        jTabbedPane1.add(x, p.getPanelName());
      }
      // The MBus device found by the bus search is passed on only here, once the tabs are built
      // (its thread would otherwise build them off the event thread while this one adds them).
      // It is cleared at the end of this method, so it applies to a single opening.
      if (deviceInputPanel instanceof MSL3InputPanel)
        ( (MSL3InputPanel) deviceInputPanel).setMsl3MBusDevice(msl3MBusDevice);
      deviceInputPanel.setAddressDeviceMainPanel(this);
      // The previous thread gets up to 500 ms to end before the new one starts.
      if (updateThread != null)
      {
        updateThread.stopIt();
        try
        {
          updateThread.join(500);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      updateThread = new UpdateThread(this, deviceInputPanel);
      updateThread.start();
      try
      {
        // Blocks the caller for up to 500 ms, or less if the new thread finishes sooner.
        updateThread.join(500);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      deviceInputPanel.setAddressDeviceMainPanel(this);
      deviceInputPanel.invalidate();
      jTabbedPane1.invalidate();
    }
    // A child device can't hold further devices, so only save and delete stay enabled for it.
    if (device.getParentDevice() == null)
    {
      setDeviceButtonEnabled();
    }
    else
    {
      setOnlyDefaultButtonsEnabled();
    }
    msl3MBusDevice = null;
  }

  /**
   * Selects the tab whose scrolled view has the same class as the given panel; with several
   * matches the last one wins. Every tab is cast to JScrollPane, as changeToDevicePanel builds
   * them.
   */
  public void selectTab(DeviceSubPanel p)
  {
    JScrollPane s = null;
    for (int i = 0; i < jTabbedPane1.getComponentCount(); i++)
    {
      s = (JScrollPane)jTabbedPane1.getComponent(i);
      if (s.getViewport().getComponent(0).getClass().equals(p.getClass()))
      {
        jTabbedPane1.setSelectedComponent(s);
      }
    }
  }
  
  /**
   * Selects a tab by position in the tab pane.
   */
  public void selectTab(int index)
  {
    jTabbedPane1.setSelectedIndex(index);
  }


  /**
   * Double clicks on the tree are ignored.
   */
  public void simpleTreeDoubleClick(MouseEvent e, Object source)
  { ;
  }

  /**
   * Shows the tree popup at the mouse; new address is offered only on the text node, and new
   * device only on an address or a top-level device.
   */
  public void simpleTreeRightMouse(MouseEvent e, Object source)
  { ;
    Object o = addressTree.getCurrentObject();
    jMIBusSearch.setEnabled(true);
    if (o instanceof String)
    {
      jMINewAddress.setVisible(true);
      enableDeviceButton(false);
      jPMTree.show( (Component) e.getSource(), e.getX(), e.getY());
    }
    else if (o instanceof Address)
    {
      jMINewAddress.setVisible(false);
      enableDeviceButton(true);
      jPMTree.show( (Component) e.getSource(), e.getX(), e.getY());
    }
    else if (o instanceof BasicDevice)
    {
      jMINewAddress.setVisible(false);
      if ( ( (BasicDevice) o).getParentDevice() == null)
      {
        enableDeviceButton(true);
      }
      else
      {
        enableDeviceButton(false);
      }
      jPMTree.show( (Component) e.getSource(), e.getX(), e.getY());
    }
  }

  /**
   * Forwards activation to the current device panel, if any.
   */
  public void setActive()
  {
    if (deviceInputPanel != null)
    {
      deviceInputPanel.setSubActive();
    }
  }

  /**
   * Forwards deactivation to the current device panel, if any.
   */
  public void setInActive()
  {
    if (deviceInputPanel != null)
    {
      deviceInputPanel.setSubInActive();
    }
  }

  /**
   * Only prints the calling thread's stack trace to standard error; no state changes.
   */
  public void init()
  {
    Thread.dumpStack();
  }

  /**
   * Creates a device after the 500 ms check: with more than one registered type the user picks one
   * in a dialog, where no choice returns null and nothing is created; with a single type that one
   * is used.
   */
  public void jBNewDevice_actionPerformed(ActionEvent e)
  {
    if (checkLast(e))
    { //Device
      BasicDeviceType t = null;
      if (deviceType.list().size() > 1)
      {
        SelectDeviceTypeDialog dialog = new
            SelectDeviceTypeDialog(frame,
                                   "Auswahl", true);
        dialog.pack();
        int x = frame.getX() + 100;
        int y = frame.getY() + 10;
        dialog.setBounds(x, y, 510, 410);
        dialog.setVisible(true);
        t = dialog.getDeviceType();
      }
      else
      {
        t = deviceType.list().get(0);
      }
      if (t != null)
      {
        createDevice(t);
      }
    }
  }

  public void jBDelete_actionPerformed(ActionEvent e)
  {
    if (checkLast(e))
    {
      deleteCurrent();
    }
  }

  /**
   * Asks once, then deletes the selected tree objects, devices before addresses, and marks the
   * device list changed; the tree is reloaded even when the answer is no.
   */
  public void deleteCurrent()
  {
    Object object = addressTree.getCurrentObject();
    String name = null;
    int response = JOptionPane.showConfirmDialog(this,
        new String[]
                  {"Markierte Objekte wirklich löschen?"}, "Löschen",
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // OK_OPTION and YES_OPTION share the same value in JOptionPane, so a yes answer passes this
    // test.
    if (response == JOptionPane.OK_OPTION)
    {
      // The selection is copied first so that deletions can't change the list being walked.
      ArrayList<Object> l = new ArrayList<Object>(addressTree.selectedObjects());
      for (Object o : l)
      {
        if (o instanceof BasicDevice)
        {
          ( (BasicDevice) o).delete();
        }
      }
      for (Object o : l)
      {
        if (o instanceof Address)
        {
          ( (Address) o).delete();
        }
      }
      DBHandler.getDefault().setDevicesChanged(true);
    }
    reloadTree();
  }

  /**
   * Shows path, existence and read/write flags of the selected node's file; it also stores the
   * node in address or device as a side effect.
   */
  public void fileInfo()
  {
    Object object = addressTree.getCurrentObject();
    File file = null;
    if (object instanceof Address)
    {
      address = (Address) object;
      file = address.getFile();
    }
    else if (object instanceof BasicDevice)
    {
      device = (BasicDevice) object;
      try
      {
        file = device.getFile();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    if (file != null)
    {
      JOptionPane.showMessageDialog(this,
                                    file.getAbsolutePath() + "\r\n"
                                    + "Exist: " + file.exists() + " Write:" +
                                    file.canWrite() + " Read:" +
                                    file.canRead(),
                                    "Datei Info", JOptionPane.WARNING_MESSAGE);
    }
    else
    {
      JOptionPane.showMessageDialog(this,
                                    "\r\n Datei nicht vorhanden.",
                                    "Datei Info", JOptionPane.WARNING_MESSAGE);
    }
  }

  /**
   * Builds a unique name and creates the device under the selected top-level device or the
   * selected address, marks it new and adds it to the tree without saving it.
   */
  public BasicDevice createDevice(BasicDeviceType type)
  {
    String n = type.getNewText1() + " " + type.getName() + " " +
        type.getNewText2();
    n = n.trim();
    String nOgr = n;
    boolean ok = true;
    int c = 1;
    // Appends a counter until no device name matches ignoring case; for example with "Foo" and
    // "Foo1" taken the loop tries "Foo1" and then settles on "Foo2".
    do
    {
      ok = true;
      for (BasicDevice d : BasicDevice.list())
      {
        if (d.getName() != null && d.getName().equalsIgnoreCase(n))
        {
          ok = false;
          n = nOgr + c;
          break;
        }
      }
      c++;
    }
    while (!ok);
    BasicDevice device = null;
    if (parentDevice != null)
    {
      device = parentDevice.getAddress().createDevice(type, parentDevice, n);
      // Warns, after creating it, when one of these child types is put under an MSL3 device whose
      // device address is 1.
      if (parentDevice instanceof MSL3Device
          && (device instanceof EABoxDevice || device instanceof OptoLogDevice)
          && parentDevice.getDeviceAddress() == 1)
      {
        JOptionPane.showMessageDialog(this,
                                      "Bitte ändern Sie die MSL3-Addresse auf einen Wert ungleich 1");
      }
    }
    else
    {
      device = address.createDevice(type, null, n);
    }
    device.setIsNew(true);
    addressTree.addNode(device);
    return device;
  }

  public void jMINewAddress_actionPerformed(ActionEvent e)
  {
    if (checkLast(e))
    {
      createAddress();
    }
  }

  /**
   * Creates and saves a uniquely named PEAddress, using the same counter scheme as createDevice,
   * then hands the tree insert and panel switch to SwingStarter.
   */
  public void createAddress()
  {
    String n = res.getString("neue_adresse");
    String nOrg = n;
    boolean ok = true;
    int c = 1;
    do
    {
      ok = true;
      for (Address d : Address.list())
      {
        if (d.getName().equalsIgnoreCase(n))
        {
          ok = false;
          n = nOrg + c;
          break;
        }
      }
      c++;
    }
    while (!ok);
    address = PEAddress.createNew(n);
    try
    {
      address.save();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    Thread t = new Thread()
    {
      @Override
      public void run()
      {
        addressTree.addNode(address);
        changeToAddressPanel();
      }
    };
    SwingStarter.start(t);
  }

  public void jMINewDevice_actionPerformed(ActionEvent e, BasicDeviceType t)
  {
    if (checkLast(e))
    {
      createDevice(t);
    }
  }

  public void jBNewAddress_actionPerformed(ActionEvent e)
  {
    if (checkLast(e))
    {
      createAddress();
    }
  }

  /**
   * Nothing can be saved, deleted or created.
   */
  public void disableAllButtons()
  {
    jBSave.setEnabled(false);
    jBDelete.setEnabled(false);
    jBNewAddress.setEnabled(false);
    enableDeviceButton(false);
  }

  /**
   * Address-level state: new addresses allowed, new devices not.
   */
  public void setAddressButtonEnabled()
  {
    jBSave.setEnabled(true);
    jBDelete.setEnabled(true);
    jBNewAddress.setEnabled(true);
    enableDeviceButton(false);
  }

  /**
   * State for an address or top-level device: new devices allowed, new addresses not.
   */
  public void setDeviceButtonEnabled()
  {
    jBSave.setEnabled(true);
    jBDelete.setEnabled(true);
    jBNewAddress.setEnabled(false);
    enableDeviceButton(true);
  }

  /**
   * State for a child device: only save and delete stay enabled.
   */
  public void setOnlyDefaultButtonsEnabled()
  {
    jBSave.setEnabled(true);
    jBDelete.setEnabled(true);
    jBNewAddress.setEnabled(false);
    enableDeviceButton(false);
  }

  /**
   * Creates a device of the registry type at indexes 3 and 0, subject to the 500 ms check.
   */
  public void jMINewBslPlus_actionPerformed(ActionEvent e)
  {
    if (checkLast(e))
    {
      createDevice(BasicDeviceType.getDefault().get(3, 0));
    }
  }

  /**nur einmal in 500msec*/
  public boolean checkLast(ActionEvent e)
  {
    // Accepts an event only when it is more than 500 ms after the last accepted one; for example
    // events at 1000, 1400 and 1501 ms are accepted, rejected and accepted, since a rejected event
    // does not move the mark.
    if (e.getWhen() > lastAction + 500)
    {
      lastAction = e.getWhen();
      return true;
    }
    return false;
  }

  public void jMIDelete_actionPerformed(ActionEvent e)
  {
    if (checkLast(e))
    {
      deleteCurrent();
    }
  }

  public void jMIFileInfo_actionPerformed(ActionEvent e)
  {
    if (checkLast(e))
    {
      fileInfo();
    }
  }

  /**
   * Clipboard for paste; copy and cut each clear the other, so at most one of them is set.
   */
  BasicDevice copyDevice = null;
  BasicDevice cutDevice = null;

  public void jMICopy_actionPerformed(ActionEvent e)
  {
    // Takes the last selected device; paste stays disabled until a target node is selected.
    copyDevice = device;
    cutDevice = null;
    jMIPaste.setEnabled(false);
  }

  public void jMICut_actionPerformed(ActionEvent e)
  {
    copyDevice = null;
    // Marks the last selected device to be moved on paste; nothing changes until then.
    cutDevice = device;
    jMIPaste.setEnabled(false);
  }

  /**
   * Hands the reload, validate and repaint of the tree to SwingStarter.
   */
  public void reloadTree()
  {
    Thread t = new Thread()
    {
      @Override
      public void run()
      {
        addressTree.reloadCurrentTree();
        addressTree.validate();
        addressTree.repaint();
      }
    };
    SwingStarter.start(t);
  }

  /**
   * Pastes the clipboard: a cut device is moved, a copied one is duplicated; paste is disabled
   * first so a second click does nothing until the next selection.
   */
  public void jMIPaste_actionPerformed(ActionEvent e)
  {
    jMIPaste.setEnabled(false);
    try
    {
      if (cutDevice != null)
      {
        Debug.println("parentDevice:" + parentDevice);
        Address a1 = cutDevice.getAddress();
        // Moving under a top-level device copies its address, parent link and all connection
        // settings onto the cut device, saves it and reloads the device lists of the new parent,
        // the old parent and the address.
        if (parentDevice != null)
        {
          BasicDevice oldParent = cutDevice.getParentDevice();
          cutDevice.setAddress(parentDevice.getAddress());
          cutDevice.setParentDevice(parentDevice);
          cutDevice.setPortName(parentDevice.getPortName());
          cutDevice.setTelephone(parentDevice.getTelephone());
          cutDevice.setTCPAddress(parentDevice.getTCPAddress());
          cutDevice.setPortType(parentDevice.getPortType());
          cutDevice.setPort(parentDevice.getPort());
          cutDevice.save();
          parentDevice.reloadDeviceList();
          if (oldParent != null)
          {
            oldParent.reloadDeviceList();
          }
          parentDevice.getAddress().reloadDeviceList();
          int deviceAddress = cutDevice.getDeviceAddress();
          // The moved device must not share an address with its new parent or a sibling; for
          // example with parent 1 and siblings 2 and 3 a device at 1 goes to 2, then 3, then 4,
          // saving after each step.
          if (parentDevice.getDeviceAddress() == deviceAddress)
          {
            deviceAddress++;
            cutDevice.setDeviceAddress(deviceAddress);
            cutDevice.save();
          }
          boolean change = false;
          // increase the device address until no sibling uses it
          do
          {
            change = false;
            for (BasicDevice b:parentDevice.devices())
            {
              if (b.getDeviceID() != cutDevice.getDeviceID()
                  && b.getDeviceAddress() == deviceAddress)
              {
                deviceAddress++;
                cutDevice.setDeviceAddress(deviceAddress);
                cutDevice.save();
                change = true;
              }
            }
          }
          while (change);
          reloadTree();
          return;
        }
        // Without a parent target the device moves to the selected address when it comes from
        // another address, or when it was a child and now becomes top-level.
        if (a1.getAddressID() != address.getAddressID()
            || (cutDevice.getParentDevice() != null && parentDevice == null))
        {
          cutDevice.setAddress(address);
          cutDevice.setParentDevice(parentDevice);
          cutDevice.save();
          address.reloadDeviceList();
          if (a1 != null)
          {
            a1.reloadDeviceList();
          }
          reloadTree();
        }
      }
      else if (copyDevice != null)
      {
        // A copy is pasted into the current address, or the address of the selected top-level
        // device, as a new tree node.
        device = copyDevice.getCopy(parentDevice != null ? parentDevice.getAddress() : address);
        addressTree.addNode(device);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * After the search dialog's setVisible returns, looks through every MSL3 device's MBus
   * configuration for the entered ID and selects the first MSL3 device that has it, keeping the
   * matched MBus device for the next device panel.
   */
  public void jMIMBusSearch_actionPerformed(ActionEvent e)
  {
    MBusSearchDialog dialog = new MBusSearchDialog(frame);
    dialog.setVisible(true);
    msl3MBusDevice = null;
    if (dialog.getMBusID() != null && dialog.getMBusID().length() > 0)
    {
      MSL3Device msl3Device = null;
      for (BasicDevice d : BasicDevice.list())
      {
        if (d instanceof MSL3Device)
        {
          msl3Device = (MSL3Device) d;
          msl3MBusDevice = searchMBusID(msl3Device, dialog.getMBusID());
          if (msl3MBusDevice != null)
          {
            //found / select in tree
            find(msl3Device.getName());
            break;
          }
        }
      }
    }
  }

  public void find(String deviceName)
  {
    addressTree.find(deviceName);
  }

  /**
   * Returns the first configured MBus device whose serial number equals the ID, or null; the ID
   * must be decimal integer text, because Integer.parseInt throws NumberFormatException otherwise.
   */
  public MSL3MBusDevice searchMBusID(MSL3Device msl3Device, String mBusID)
  {
    MSL3MBusDevice device = null;
    for (MSL3MBusDevice d : msl3Device.getMBusConfig().mBusDevices())
    {
      if (d.getSerialNr() == Integer.parseInt(mBusID))
      {
        device = d;
        break;
      }
    }
    return device;
  }

  /**
   * Runs on every selection change of the tab pane, including those caused when the changeTo
   * methods empty and refill it. An SV9 panel is stopped, every other sub-panel loses focus, the
   * selected one gains it, and the frame gets the tab's table or null.
   */
  public void jTabbedPane1_stateChanged(ChangeEvent e)
  {
    if (deviceInputPanel != null && deviceInputPanel instanceof SV9InputPanel)
    {
      ( (SV9InputPanel) deviceInputPanel).stopIt();
    }
    Object sel = jTabbedPane1.getSelectedComponent();
    if (sel instanceof JScrollPane)
    {
      Object tab = ( (JScrollPane) sel).getViewport().getComponent(0);
      if (deviceInputPanel != null)
      {
        for (DeviceSubPanel p : deviceInputPanel.subPanels())
        {
          if (tab != null && !tab.equals(p))
          {
            p.panelLostFocus();
          }
        }
      }
      if (tab instanceof DeviceSubPanel)
      {
        try
        {
          ( (DeviceSubPanel) tab).panelGetFocus();
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }
      }
      if (tab != null)
      {
        if (tab instanceof IHasTable)
        {
          frame.setTable( (IHasTable) tab);
        }
        else
        {
          frame.setTable(null);
        }
      }
      else
      {
        frame.setTable(null);
      }
    }
    for (StateListener l : stateLister)
    {
      // Listeners get the selected index, which JTabbedPane reports as -1 when no tab is selected.
      l.stateChanged(jTabbedPane1.getSelectedIndex());
    }
  }

  /**
   * Closes the current device panel's connection on the calling thread, whereas a tree selection
   * closes the old one in the background.
   */
  public void jBDisconnect_actionPerformed(ActionEvent e)
  {
    if (deviceInputPanel != null)
    {
      deviceInputPanel.close();
    }
  }

}

/**
 * Forwards the delete button's action to jBDelete_actionPerformed; jbInit registers it, as it does
 * every adapter below.
 */
class AddressDeviceMainPanel_jBDelete_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jBDelete_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDelete_actionPerformed(e);
  }
}

/**
 * Forwards the disconnect button's action to jBDisconnect_actionPerformed.
 */
class AddressDeviceMainPanel_jBDisconnect_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jBDisconnect_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBDisconnect_actionPerformed(e);
  }
}

/**
 * Forwards the new-address button's action to jBNewAddress_actionPerformed.
 */
class AddressDeviceMainPanel_jBNewAddress_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jBNewAddress_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBNewAddress_actionPerformed(e);
  }
}

/**
 * Forwards the new-device button's action to jBNewDevice_actionPerformed.
 */
class AddressDeviceMainPanel_jBNewDevice_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jBNewDevice_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBNewDevice_actionPerformed(e);
  }
}

/**
 * Forwards the save button's action to jBSave_actionPerformed.
 */
class AddressDeviceMainPanel_jBSave_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jBSave_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jBSave_actionPerformed(e);
  }
}

/**
 * Forwards the copy menu item's action to jMICopy_actionPerformed.
 */
class AddressDeviceMainPanel_jMICopy_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jMICopy_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMICopy_actionPerformed(e);
  }
}

/**
 * Forwards the cut menu item's action to jMICut_actionPerformed.
 */
class AddressDeviceMainPanel_jMICut_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jMICut_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMICut_actionPerformed(e);
  }
}

/**
 * Forwards the delete menu item's action to jMIDelete_actionPerformed.
 */
class AddressDeviceMainPanel_jMIDelete_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jMIDelete_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIDelete_actionPerformed(e);
  }
}

/**
 * Forwards the file-info menu item's action to jMIFileInfo_actionPerformed.
 */
class AddressDeviceMainPanel_jMIFileInfo_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jMIFileInfo_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIFileInfo_actionPerformed(e);
  }
}

/**
 * Forwards the bus search menu item's action to jMIMBusSearch_actionPerformed.
 */
class AddressDeviceMainPanel_jMIMBusSearch_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jMIMBusSearch_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIMBusSearch_actionPerformed(e);
  }
}

/**
 * Forwards the new-address menu item's action to jMINewAddress_actionPerformed.
 */
class AddressDeviceMainPanel_jMINewAddress_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jMINewAddress_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMINewAddress_actionPerformed(e);
  }
}

/**
 * Forwards the paste menu item's action to jMIPaste_actionPerformed.
 */
class AddressDeviceMainPanel_jMIPaste_actionAdapter implements java.awt.event.ActionListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jMIPaste_actionAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIPaste_actionPerformed(e);
  }
}

/**
 * Forwards tab pane selection changes to jTabbedPane1_stateChanged.
 */
class AddressDeviceMainPanel_jTabbedPane1_changeAdapter implements javax.swing.event.ChangeListener {
  private AddressDeviceMainPanel adaptee;

  AddressDeviceMainPanel_jTabbedPane1_changeAdapter(AddressDeviceMainPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void stateChanged(ChangeEvent e) {
    adaptee.jTabbedPane1_stateChanged(e);
  }
}
