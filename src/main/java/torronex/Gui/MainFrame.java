/*
 * Builds the application's main window and routes its menus to the other screens. jbInit picks a
 * device-list panel or an address-tree panel from Main.getType(), fills the menus, and connects
 * each item through a small adapter class to one handler method. Handlers share three pieces of
 * state: the static instance returned by getDefault, the current table that setTable provides for
 * the Table menu, and the info panel of the latest device search, which the SVListener callback
 * writes to. The close box leads to exit, which saves the window bounds before the process ends.
 */
package torronex.Gui;

import torronex.Address;
import torronex.Arbergen.ArbergenDialog;
import torronex.Borgfeld.BorgfeldDialog;
import torronex.Debug;
import torronex.DebugDialog;
import torronex.DefaultOption;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.AddressBook.ProEnergy.PETelephoneDialog;
import torronex.Gui.AddressBook.ProEnergy.ProEnergyPasswordDialog;
import torronex.Gui.Backup.BackupDialog;
import torronex.Gui.Common.ByteTimeFrame;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.AddressDeviceMainPanel;
import torronex.Gui.Device.DeviceFrame;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceMainPanel;
import torronex.Gui.Device.EABox.Test.EATestDialog;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.Device.PowerLine.PowerLinePanel;
import torronex.Gui.E2S.E2SFrame;
import torronex.Gui.Modem.ModemInputPanel;
import torronex.Gui.Restore.RestoreThread;
import torronex.Gui.Service.LogViewerDialog;
import torronex.Gui.Service.ServiceConfigDialog;
import torronex.Gui.Service.ServiceFrame;
import torronex.Gui.ServiceJSon.JSonServiceFrame;
import torronex.Gui.Terminal.TerminalFrame;
import torronex.Gui.USBDriver.USBDriverDialog;
import torronex.Gui.WebServer.WebServerFrame;
import torronex.Log.Gui.LogPanel;
import torronex.Main;
import torronex.Modem;
import torronex.Port;
import torronex.TCPIP_Discoverer.SVFinder;
import torronex.TCPIP_Discoverer.SVListener;
import torronex.TCPIP_Discoverer.SVTCPDevice;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The main window: the address tree with the device tabs (AddressDeviceMainPanel), or for the
 * SMS flavours the device list (DeviceMainPanel), and the menus that open every other screen.
 * Its bounds are kept in DefaultOption (MF_X, MF_Y, MF_W, MF_H) when it is closed.
 */
public class MainFrame extends JFrame implements SVListener {

  private static final long serialVersionUID = 1L;
  /**
   * Not final, because changeLanguage replaces it, and every later getString call in this class
   * then reads the new bundle.
   */
  static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Res");
  /**
   * Set by each constructor call, so getDefault returns the most recently built frame, or null
   * before the first one exists.
   */
  static MainFrame mainFrame = null;

  JPanel contentPane = null;
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * jbInit creates exactly one of these two panels and leaves the other null. exit,
   * reloadAddressDevice and the port test only use the tree panel, so in device-list mode they
   * skip that step.
   */
  AddressDeviceMainPanel addressDeviceMainPanel = null;
  DeviceMainPanel deviceMainPanel = null;
  /**
   * Null whenever the selected tab has no table; setTable disables the Table menu items in that
   * state.
   */
  IHasTable table = null;
  /**
   * Replaced by each device search. svTCPDeviceFound writes to whichever panel is stored here, so
   * results from an older search that is still running also go to the newest dialog.
   */
  JInfoPanel discoveryInfo = null;

  /**
   * Each menu and item is kept as a field so that setTexts can relabel it after a language change.
   */
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMFile = new JMenu();
  JMenuItem jMIBackup = new JMenuItem();
  JMenuItem jMIRestore = new JMenuItem();
  JMenuItem jMIExit = new JMenuItem();
  JMenu jMTable = new JMenu();
  JMenuItem jMITableSave = new JMenuItem();
  JMenuItem jMITableCopy = new JMenuItem();
  JMenuItem jMITablePrint = new JMenuItem();
  JMenu jMTools = new JMenu();
  JMenuItem jMITerminal = new JMenuItem();
  JMenuItem jMIModem = new JMenuItem();
  JMenuItem jMILog = new JMenuItem();
  JMenuItem jMIPortTest = new JMenuItem();
  JMenuItem jMIConverter = new JMenuItem();
  JMenuItem jMIXPort = new JMenuItem();
  JMenuItem jMIWebServer = new JMenuItem();
  JMenuItem jMIUSBDriver = new JMenuItem();
  JMenuItem jMIDiscover = new JMenuItem();
  JMenuItem jMIEATest = new JMenuItem();
  JMenuItem jMIPowerLine = new JMenuItem();
  JMenuItem jMIWriteUnlock = new JMenuItem();
  JMenuItem jMITelephone = new JMenuItem();
  JMenuItem jMIArbergen = new JMenuItem();
  JMenuItem jMIBorgfeld = new JMenuItem();
  JMenuItem jMIDebug = new JMenuItem();
  JMenu jMService = new JMenu();
  JMenuItem jMIServiceStart = new JMenuItem();
  JMenuItem jMIServiceStop = new JMenuItem();
  JMenuItem jMIServiceConfig = new JMenuItem();
  JMenuItem jMIServiceLog = new JMenuItem();
  JMenu jMLanguage = new JMenu();
  JMenuItem jMIGerman = new JMenuItem();
  JMenuItem jMIEnglish = new JMenuItem();
  JMenu jMHelp = new JMenu();
  JMenuItem jMIUpdate = new JMenuItem();

  public MainFrame() {
    // Assigned before jbInit, so getDefault already returns this frame while the panels are being
    // built.
    mainFrame = this;
    try {
      // The close box does nothing by itself. The window listener added in jbInit turns it into a
      // call to exit(), so the bounds are saved and the process ends.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      jbInit();
    }
    catch (Exception exception) {
      // A failure in jbInit is only printed; the frame then shows whatever had been added before
      // the failure.
      exception.printStackTrace();
    }
  }

  public static MainFrame getDefault() {
    return mainFrame;
  }

  /**
   * The SMS flavours edit a plain device list; all others the address tree.
   */
  static boolean useDeviceList() {
    // Nine type constants select the device list, and any other type value, including one not
    // listed, gets the address tree.
    int t = Main.getType();
    return t == Main.COMSERVER_STULZ || t == Main.COMSERVER_STULZ_SERIAL
        || t == Main.COMSERVER_PROENERGY_BSLPLUS || t == Main.COMSERVER_SMS2
        || t == Main.COMSERVER_BROETJE_SMS22 || t == Main.COMSERVER_NOW_SMS
        || t == Main.COMSERVER_COMPTROL_VARIO || t == Main.COMSERVER_NOW_SMS_AGRO
        || t == Main.COMSERVER_WOLF;
  }

  private void jbInit() throws Exception {
    contentPane = (JPanel) getContentPane();
    contentPane.setLayout(borderLayout1);
    setTitle(res.getString("titel"));
    addWindowListener(new MainFrame_this_windowAdapter(this));
    if (useDeviceList()) {
      deviceMainPanel = new DeviceMainPanel(this);
      contentPane.add(deviceMainPanel, BorderLayout.CENTER);
    }
    else {
      addressDeviceMainPanel = new AddressDeviceMainPanel(this);
      contentPane.add(addressDeviceMainPanel, BorderLayout.CENTER);
    }
    // Texts are set before the items are put into menus, so items that are never added still
    // receive their texts.
    setTexts();
    // Every item gets its listener, whether or not it is later added to a menu.
    jMIBackup.addActionListener(new MainFrame_jMIBackup_actionAdapter(this));
    jMIRestore.addActionListener(new MainFrame_jMIRestore_actionAdapter(this));
    jMIExit.addActionListener(new MainFrame_jMIExit_actionAdapter(this));
    jMITableSave.addActionListener(new MainFrame_jMITableSave_actionAdapter(this));
    jMITableCopy.addActionListener(new MainFrame_jMITableCopy_actionAdapter(this));
    jMITablePrint.addActionListener(new MainFrame_jMITablePrint_actionAdapter(this));
    jMITerminal.addActionListener(new MainFrame_jMITerminal_actionAdapter(this));
    jMIModem.addActionListener(new MainFrame_jMIModem_actionAdapter(this));
    jMILog.addActionListener(new MainFrame_jMILog_actionAdapter(this));
    jMIPortTest.addActionListener(new MainFrame_jMIPortTest_actionAdapter(this));
    jMIConverter.addActionListener(new MainFrame_jMIConverter_actionAdapter(this));
    jMIXPort.addActionListener(new MainFrame_jMIXPort_actionAdapter(this));
    jMIWebServer.addActionListener(new MainFrame_jMIWebServer_actionAdapter(this));
    jMIUSBDriver.addActionListener(new MainFrame_jMIUSBDriver_actionAdapter(this));
    jMIDiscover.addActionListener(new MainFrame_jMIDiscover_actionAdapter(this));
    jMIEATest.addActionListener(new MainFrame_jMIEATest_actionAdapter(this));
    jMIPowerLine.addActionListener(new MainFrame_jMIPowerLine_actionAdapter(this));
    jMIWriteUnlock.addActionListener(new MainFrame_jMIWriteUnlock_actionAdapter(this));
    jMITelephone.addActionListener(new MainFrame_jMITelephone_actionAdapter(this));
    jMIArbergen.addActionListener(new MainFrame_jMIArbergen_actionAdapter(this));
    jMIBorgfeld.addActionListener(new MainFrame_jMIBorgfeld_actionAdapter(this));
    jMIDebug.addActionListener(new MainFrame_jMIDebug_actionAdapter(this));
    jMIServiceStart.addActionListener(new MainFrame_jMIServiceStart_actionAdapter(this));
    jMIServiceStop.addActionListener(new MainFrame_jMIServiceStop_actionAdapter(this));
    jMIServiceConfig.addActionListener(new MainFrame_jMIServiceConfig_actionAdapter(this));
    jMIServiceLog.addActionListener(new MainFrame_jMIServiceLog_actionAdapter(this));
    jMIGerman.addActionListener(new MainFrame_jMIGerman_actionAdapter(this));
    jMIEnglish.addActionListener(new MainFrame_jMIEnglish_actionAdapter(this));
    jMIUpdate.addActionListener(new MainFrame_jMIUpdate_actionAdapter(this));

    jMFile.add(jMIBackup);
    // The restore item only appears when the database handler reports itself active, because
    // restoring works from DBHandler.getDefault().getDBFactory().
    if (DBHandler.getDefault().isActive()) {
      jMFile.add(jMIRestore);
    }
    jMFile.addSeparator();
    jMFile.add(jMIExit);
    jMTable.add(jMITableSave);
    jMTable.add(jMITableCopy);
    jMTable.add(jMITablePrint);
    jMTools.add(jMITerminal);
    jMTools.add(jMIModem);
    jMTools.add(jMILog);
    jMTools.add(jMIPortTest);
    jMTools.addSeparator();
    jMTools.add(jMIConverter);
    jMTools.add(jMIXPort);
    jMTools.add(jMIWebServer);
    jMTools.add(jMIUSBDriver);
    jMTools.add(jMIDiscover);
    jMTools.add(jMIEATest);
    jMTools.add(jMIPowerLine);
    // Write unlock is offered for one type constant only, behind its own separator; the telephone
    // book is offered for that type and for one more.
    if (Main.getType() == Main.COMSERVER_COFELY) {
      jMTools.addSeparator();
      jMTools.add(jMIWriteUnlock);
    }
    if (Main.getType() == Main.COMSERVER_COFELY
        || Main.getType() == Main.COMSERVER_PROENERGY_BSLPLUS) {
      jMTools.add(jMITelephone);
    }
    // The import flags and Debug.show() are checked only once, here, so a later change to them
    // does not change the menu.
    if (Main.isArbergen()) {
      jMTools.add(jMIArbergen);
    }
    if (Main.isBorgfeld()) {
      jMTools.add(jMIBorgfeld);
    }
    if (Debug.show()) {
      jMTools.add(jMIDebug);
    }
    jMService.add(jMIServiceStart);
    jMService.add(jMIServiceStop);
    jMService.add(jMIServiceConfig);
    jMService.add(jMIServiceLog);
    jMLanguage.add(jMIGerman);
    jMLanguage.add(jMIEnglish);
    jMHelp.add(jMIUpdate);
    jMenuBar1.add(jMFile);
    jMenuBar1.add(jMTable);
    jMenuBar1.add(jMTools);
    // The Service menu appears when Main reports a service or when the type uses the JSON service;
    // its start and stop handlers choose the frame class with the same JSON test.
    if (Main.hasService() || isJSonService()) {
      jMenuBar1.add(jMService);
    }
    jMenuBar1.add(jMLanguage);
    jMenuBar1.add(jMHelp);
    setJMenuBar(jMenuBar1);
    // Starts with the table items disabled until a tab hands over a table.
    setTable(null);
  }

  /**
   * True for a single type constant. It decides both whether the Service menu is shown and which
   * service frame class is opened.
   */
  static boolean isJSonService() {
    return Main.getType() == Main.COMSERVER_GMC_JSON;
  }

  /**
   * The texts of the window in the current language.
   */
  void setTexts() {
    jMFile.setText(res.getString("datei"));
    jMIBackup.setText(res.getString("sicherung"));
    jMIRestore.setText(res.getString("wiederherstellen_db"));
    jMIExit.setText(res.getString("beenden"));
    jMTable.setText(res.getString("tabelle"));
    jMITableSave.setText(res.getString("speichern"));
    jMITableCopy.setText(res.getString("kopieren"));
    jMITablePrint.setText(res.getString("drucken"));
    jMTools.setText(res.getString("extras"));
    jMITerminal.setText(res.getString("terminal"));
    jMIModem.setText(res.getString("modem"));
    jMILog.setText(res.getString("log"));
    jMIPortTest.setText(res.getString("schnittstellentest"));
    jMIConverter.setText(res.getString("umrechner"));
    jMIXPort.setText(res.getString("xport"));
    jMIWebServer.setText(res.getString("webserver"));
    jMIUSBDriver.setText(res.getString("usb_treiber"));
    jMIDiscover.setText(res.getString("geraetesuche"));
    jMIWriteUnlock.setText(res.getString("schreibfreigabe"));
    jMITelephone.setText(res.getString("telefonbuch"));
    jMIArbergen.setText(res.getString("import_arbergen"));
    jMIBorgfeld.setText(res.getString("import_borgfeld"));
    // The debug item, the test items and the two language names are fixed strings, so a language
    // change leaves them as they are.
    jMIDebug.setText("Debug");
    jMIEATest.setText("EA-Box Test");
    jMIPowerLine.setText("PowerLine Test");
    jMService.setText(res.getString("dienst"));
    jMIServiceStart.setText(res.getString("dienst_starten"));
    jMIServiceStop.setText(res.getString("dienst_beenden"));
    jMIServiceConfig.setText(res.getString("einstellungen"));
    jMIServiceLog.setText(res.getString("log_anzeigen"));
    jMLanguage.setText(res.getString("sprache"));
    jMIGerman.setText("Deutsch");
    jMIEnglish.setText("English");
    jMHelp.setText(res.getString("hilfe"));
    jMIUpdate.setText(res.getString("update"));
  }

  /**
   * The table of the selected tab (null: none); the table menu works on it.
   */
  public void setTable(IHasTable table) {
    this.table = table;
    // For example, a tab without a table passes null and all three items go grey. A non-null table
    // enables them even if its getSaveableJTable() later returns null, which the handlers check
    // for.
    boolean b = table != null;
    jMITableSave.setEnabled(b);
    jMITableCopy.setEnabled(b);
    jMITablePrint.setEnabled(b);
  }

  /**
   * Reads addresses, devices and modems again (after a restore) and shows them.
   */
  public void reloadAddressDevice() {
    // The three lists are reset in this order before any panel is touched. In device-list mode
    // nothing else happens; in tree mode the device tab is emptied before the tree is reloaded.
    Address.reloadList();
    BasicDevice.relodedList();
    Modem.resetList();
    if (addressDeviceMainPanel != null) {
      addressDeviceMainPanel.changeToEmptyPanel();
      addressDeviceMainPanel.reloadTree();
    }
  }

  /**
   * Stores position and size for the next start.
   */
  public void saveBounds() {
    DefaultOption d = DefaultOption.getDefault();
    // getBounds gives the screen position and size. For example, a window at 120,80 with size
    // 1024x768 stores MF_X 120, MF_Y 80, MF_W 1024 and MF_H 768, and d.write() then persists the
    // options.
    Rectangle r = getBounds();
    d.setValue(DefaultOption.MF_X, Integer.valueOf(r.x));
    d.setValue(DefaultOption.MF_Y, Integer.valueOf(r.y));
    d.setValue(DefaultOption.MF_W, Integer.valueOf(r.width));
    d.setValue(DefaultOption.MF_H, Integer.valueOf(r.height));
    d.write();
  }

  /**
   * Closes the connection of the device shown, stores the bounds and ends the program.
   */
  public void exit() {
    try {
      // Only the tree panel's device tab is closed, and only when it has a device input panel that
      // is not already closed.
      if (addressDeviceMainPanel != null
          && addressDeviceMainPanel.getDeviceInputPanel() != null
          && !addressDeviceMainPanel.getDeviceInputPanel().isClosed()) {
        addressDeviceMainPanel.getDeviceInputPanel().close();
      }
    }
    catch (Exception e) {
      // An exception while closing is printed and does not stop the bounds from being saved or the
      // program from exiting.
      e.printStackTrace();
    }
    saveBounds();
    // Ends the JVM with status 0 without disposing any window, so no code after this call runs.
    System.exit(0);
  }

  /**
   * The window's close box and the Exit item both end up in exit().
   */
  public void this_windowClosing(WindowEvent e) {
    exit();
  }

  public void jMIExit_actionPerformed(ActionEvent e) {
    exit();
  }

  public void jMIBackup_actionPerformed(ActionEvent e) {
    BackupDialog dialog = new BackupDialog(this);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
  }

  /**
   * Writes the address and device files from the database, then shows them.
   */
  public void jMIRestore_actionPerformed(ActionEvent e) {
    // Any answer other than Yes, including closing the dialog, returns before anything is written.
    int answer = JOptionPane.showConfirmDialog(this, res.getString("wiederherstellen_frage"),
                                               res.getString("wiederherstellen_db"),
                                               JOptionPane.YES_NO_OPTION);
    if (answer != JOptionPane.YES_OPTION) return;
    // The info dialog is non-modal, so this handler carries on and the restore output appears in
    // the dialog while the restore runs.
    final JInfoPanel info = showInfoDialog(res.getString("wiederherstellen_db"));
    final RestoreThread t = new RestoreThread(DBHandler.getDefault().getDBFactory());
    // Each text the restore reports is appended unchanged to the info panel.
    t.setListener(new WriteListener() {
      public void write(Object source, String text) {
        info.write(text);
      }
    });
    Thread w = new Thread("MainFrameRestore") {
      @Override
      public void run() {
        // run() is called directly rather than start(), so the restore runs inside this worker
        // thread and the reload below begins only after it has returned.
        t.run();
        // The reload is posted to the event thread because it rebuilds Swing components.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            reloadAddressDevice();
          }
        });
      }
    };
    w.start();
  }

  public void jMITableSave_actionPerformed(ActionEvent e) {
    // Does nothing when no table is set or the table has no saveable view; save and copy show no
    // message in that case.
    if (table != null && table.getSaveableJTable() != null) {
      table.getSaveableJTable().saveToFile();
    }
  }

  public void jMITableCopy_actionPerformed(ActionEvent e) {
    if (table != null && table.getSaveableJTable() != null) {
      table.getSaveableJTable().copyToClipboard();
    }
  }

  public void jMITablePrint_actionPerformed(ActionEvent e) {
    // The same null checks as save and copy, collected into one local variable.
    SaveableJTable t = table == null ? null : table.getSaveableJTable();
    if (t != null) {
      try {
        t.print();
      }
      catch (PrinterException ex) {
        ex.printStackTrace();
        // Only a PrinterException is caught here; its message is shown in an error dialog whose
        // title is the print text.
        JOptionPane.showMessageDialog(this, ex.getMessage(), res.getString("drucken"),
                                      JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  public void jMITerminal_actionPerformed(ActionEvent e) {
    TerminalFrame f = new TerminalFrame();
    // Tool windows open 50 pixels right of and below the main window's top-left corner, each with
    // its own fixed size, and a new window is created on every click.
    f.setBounds(getX() + 50, getY() + 50, 800, 600);
    f.setVisible(true);
  }

  public void jMIModem_actionPerformed(ActionEvent e) {
    JFrame f = new JFrame(res.getString("modem"));
    f.getContentPane().add(new ModemInputPanel(), BorderLayout.CENTER);
    f.setBounds(getX() + 50, getY() + 50, 700, 550);
    f.setVisible(true);
  }

  public void jMILog_actionPerformed(ActionEvent e) {
    JFrame f = new JFrame(res.getString("log"));
    f.getContentPane().add(new LogPanel(), BorderLayout.CENTER);
    f.setBounds(getX() + 50, getY() + 50, 900, 600);
    f.setVisible(true);
  }

  /**
   * Opens the port of the device shown in a test window (send text, see what comes back).
   */
  public void jMIPortTest_actionPerformed(ActionEvent e) {
    BasicDevice device = null;
    // Only the tree panel's device tab can supply a device; in device-list mode p stays null and
    // the no-device message is shown.
    DeviceInputPanel p = addressDeviceMainPanel == null ? null
        : addressDeviceMainPanel.getDeviceInputPanel();
    if (p != null) {
      device = p.getDevice();
    }
    // A non-null device means p was non-null as well, so the close call below has a panel to act
    // on.
    if (device == null || device.getPort() == null) {
      JOptionPane.showMessageDialog(this, res.getString("kein_geraet"));
      return;
    }
    // The tab's connection is closed before the test window is given the device's port.
    if (!device.isClosed()) {
      p.close();
    }
    String address = null;
    if (device.getPortType() == Port.PORT_TCPIP) {
      address = device.getTCPAddress();
    }
    else if (device.getPortType() == Port.PORT_MODEM) {
      address = device.getTelephone();
    }
    else {
      // Serial ports get a colon-separated string with a fixed 1 in the third place. For example,
      // baud 9600 and 8 bits give 9600:8:1: followed by the parity value.
      address = device.getBaud() + ":" + device.getBit() + ":1:" + device.getParity();
    }
    // DeviceFrame receives the port and the address string built above, and is placed 80 pixels
    // right of and below the main window's corner.
    DeviceFrame f = new DeviceFrame(device.getPort(), address);
    f.setBounds(getX() + 80, getY() + 80, 420, 380);
    f.setVisible(true);
  }

  public void jMIConverter_actionPerformed(ActionEvent e) {
    ByteTimeFrame f = new ByteTimeFrame();
    f.setBounds(getX() + 50, getY() + 50, 500, 500);
    f.setVisible(true);
  }

  public void jMIXPort_actionPerformed(ActionEvent e) {
    E2SFrame f = new E2SFrame();
    // The size is set before setLocationRelativeTo because centring uses the window's current
    // size.
    f.setSize(400, 400);
    f.setLocationRelativeTo(this);
    f.setVisible(true);
  }

  public void jMIWebServer_actionPerformed(ActionEvent e) {
    WebServerFrame f = new WebServerFrame();
    f.setSize(400, 400);
    f.setLocationRelativeTo(this);
    f.setVisible(true);
  }

  public void jMIUSBDriver_actionPerformed(ActionEvent e) {
    USBDriverDialog d = new USBDriverDialog(this);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
  }

  /**
   * Searches the network for 10 seconds and lists the devices that answer.
   */
  public void jMIDiscover_actionPerformed(ActionEvent e) {
    // The dialog is created on the event thread and stored before the worker starts, so results
    // from the finder have a target from the first moment.
    discoveryInfo = showInfoDialog(res.getString("geraetesuche"));
    discoveryInfo.write(res.getString("suche_laeuft"));
    Thread t = new Thread("MainFrameDiscover") {
      @Override
      public void run() {
        try {
          SVFinder s = new SVFinder(MainFrame.this);
          s.start();
          // Waits at most 10000 ms. If the finder ends sooner the wait ends with it, and stopIt is
          // called in either case.
          s.join(10000);
          s.stopIt();
        }
        catch (Exception ex) {
          ex.printStackTrace();
          discoveryInfo.write(ex.toString());
        }
        // Written after the try block, so it appears whether the search ended normally or with an
        // exception.
        discoveryInfo.write(res.getString("suche_beendet"));
      }
    };
    t.start();
  }

  /**
   * Called by the finder for each device it hears from; the line shows name, MAC, IP and
   * description, separated by two spaces each.
   */
  public void svTCPDeviceFound(SVTCPDevice device) {
    // Before the first search the field is null, so a found device is dropped.
    if (discoveryInfo != null) {
      discoveryInfo.write(device.getName() + "  " + device.getMac() + "  " + device.getIp()
                          + "  " + device.getDescription());
    }
  }

  JInfoPanel showInfoDialog(String title) {
    // The false argument makes the dialog non-modal, so setVisible returns at once and the caller
    // gets the panel to write to while the dialog stays open.
    JDialog d = new JDialog(this, title, false);
    JInfoPanel info = JInfoPanel.create();
    d.getContentPane().add(info, BorderLayout.CENTER);
    d.setBounds(getX() + 100, getY() + 100, 600, 350);
    d.setVisible(true);
    return info;
  }

  public void jMIWriteUnlock_actionPerformed(ActionEvent e) {
    // This dialog is modal, so the handler waits until it is closed; its title is a fixed string,
    // not taken from the bundle.
    ProEnergyPasswordDialog d = new ProEnergyPasswordDialog(this, "Passwort Eingabe", true);
    d.setBounds(getX() + 100, getY() + 100, 420, 340);
    d.setVisible(true);
  }

  public void jMITelephone_actionPerformed(ActionEvent e) {
    PETelephoneDialog d = new PETelephoneDialog(this, res.getString("telefonbuch"), true);
    d.setBounds(getX() + 100, getY() + 100, 450, 320);
    d.setVisible(true);
  }

  public void jMIArbergen_actionPerformed(ActionEvent e) {
    ArbergenDialog d = new ArbergenDialog(this);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
  }

  public void jMIBorgfeld_actionPerformed(ActionEvent e) {
    BorgfeldDialog d = new BorgfeldDialog(this);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
  }

  public void jMIEATest_actionPerformed(ActionEvent e) {
    // Non-modal, with null as the last argument; its title is fixed, like the menu text.
    EATestDialog d = new EATestDialog(this, "EA-Box Test", false, null);
    d.setBounds(getX() + 100, getY() + 100, 510, 340);
    d.setVisible(true);
  }

  public void jMIPowerLine_actionPerformed(ActionEvent e) {
    JFrame f = new JFrame("PowerLine Test");
    f.getContentPane().add(new PowerLinePanel(this), BorderLayout.CENTER);
    f.setBounds(getX() + 50, getY() + 50, 600, 450);
    f.setVisible(true);
  }

  public void jMIDebug_actionPerformed(ActionEvent e) {
    DebugDialog d = new DebugDialog(this, "Debug", false);
    d.setBounds(getX() + 100, getY() + 100, 600, 400);
    d.setVisible(true);
  }

  public void jMIServiceStart_actionPerformed(ActionEvent e) {
    // The start handler passes true and the stop handler passes false to the same frame class, and
    // the type decides which of the two classes is used.
    if (isJSonService()) {
      showServiceFrame(new JSonServiceFrame(true));
    }
    else {
      showServiceFrame(new ServiceFrame(true));
    }
  }

  public void jMIServiceStop_actionPerformed(ActionEvent e) {
    if (isJSonService()) {
      showServiceFrame(new JSonServiceFrame(false));
    }
    else {
      showServiceFrame(new ServiceFrame(false));
    }
  }

  /**
   * The service frames place their parts without a layout, so they get the size of the tool
   * frames (400 x 400).
   */
  void showServiceFrame(JFrame f) {
    f.setSize(400, 400);
    f.setLocationRelativeTo(this);
    f.setVisible(true);
  }

  public void jMIServiceConfig_actionPerformed(ActionEvent e) {
    // Modal, and titled with the Service menu's text.
    ServiceConfigDialog d = new ServiceConfigDialog(this, res.getString("dienst"), true);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
  }

  /**
   * Created without an owner, then centred on the main window.
   */
  public void jMIServiceLog_actionPerformed(ActionEvent e) {
    LogViewerDialog d = new LogViewerDialog();
    d.setLocationRelativeTo(this);
    d.setVisible(true);
  }

  /**
   * The German and English items pass the codes de and en to changeLanguage.
   */
  public void jMIGerman_actionPerformed(ActionEvent e) {
    changeLanguage("de");
  }

  public void jMIEnglish_actionPerformed(ActionEvent e) {
    changeLanguage("en");
  }

  /**
   * Switches the language, stores it for the next start and shows the menus in it; open device
   * tabs show it when they are opened again.
   */
  public void changeLanguage(String locale) {
    // Main's locale is set first, then the resources of MSL3InputPanel and of this class are
    // fetched again. setTexts runs last, so it reads from the bundle fetched just before it.
    Main.setLocale(locale);
    MSL3InputPanel.reloadResource();
    res = ResourceBundle.getBundle("res.Gui.Res");
    setTexts();
  }

  public void jMIUpdate_actionPerformed(ActionEvent e) {
    UpdateDialog d = new UpdateDialog(this);
    d.setLocationRelativeTo(this);
    d.setVisible(true);
  }
}

/**
 * Forwards the window's closing event to the frame; with DO_NOTHING_ON_CLOSE set, this is how the
 * close box ends the program.
 */
class MainFrame_this_windowAdapter extends WindowAdapter {
  private MainFrame adaptee;

  MainFrame_this_windowAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  @Override
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}

/**
 * Each adapter from here on holds the frame and forwards actionPerformed unchanged to the handler
 * of its item. Adding an item means adding one such class and registering it in jbInit.
 */
class MainFrame_jMIBackup_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIBackup_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIBackup_actionPerformed(e);
  }
}

class MainFrame_jMIRestore_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIRestore_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIRestore_actionPerformed(e);
  }
}

class MainFrame_jMIExit_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIExit_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIExit_actionPerformed(e);
  }
}

class MainFrame_jMITableSave_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMITableSave_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMITableSave_actionPerformed(e);
  }
}

class MainFrame_jMITableCopy_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMITableCopy_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMITableCopy_actionPerformed(e);
  }
}

class MainFrame_jMITablePrint_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMITablePrint_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMITablePrint_actionPerformed(e);
  }
}

class MainFrame_jMITerminal_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMITerminal_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMITerminal_actionPerformed(e);
  }
}

class MainFrame_jMIModem_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIModem_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIModem_actionPerformed(e);
  }
}

class MainFrame_jMILog_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMILog_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMILog_actionPerformed(e);
  }
}

class MainFrame_jMIPortTest_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIPortTest_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIPortTest_actionPerformed(e);
  }
}

class MainFrame_jMIConverter_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIConverter_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIConverter_actionPerformed(e);
  }
}

class MainFrame_jMIXPort_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIXPort_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIXPort_actionPerformed(e);
  }
}

class MainFrame_jMIWebServer_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIWebServer_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIWebServer_actionPerformed(e);
  }
}

class MainFrame_jMIUSBDriver_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIUSBDriver_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIUSBDriver_actionPerformed(e);
  }
}

class MainFrame_jMIDiscover_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIDiscover_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIDiscover_actionPerformed(e);
  }
}

class MainFrame_jMIWriteUnlock_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIWriteUnlock_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIWriteUnlock_actionPerformed(e);
  }
}

class MainFrame_jMITelephone_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMITelephone_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMITelephone_actionPerformed(e);
  }
}

class MainFrame_jMIArbergen_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIArbergen_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIArbergen_actionPerformed(e);
  }
}

class MainFrame_jMIBorgfeld_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIBorgfeld_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIBorgfeld_actionPerformed(e);
  }
}

class MainFrame_jMIDebug_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIDebug_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIDebug_actionPerformed(e);
  }
}

class MainFrame_jMIServiceStart_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIServiceStart_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIServiceStart_actionPerformed(e);
  }
}

class MainFrame_jMIServiceStop_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIServiceStop_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIServiceStop_actionPerformed(e);
  }
}

class MainFrame_jMIServiceConfig_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIServiceConfig_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIServiceConfig_actionPerformed(e);
  }
}

class MainFrame_jMIServiceLog_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIServiceLog_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIServiceLog_actionPerformed(e);
  }
}

class MainFrame_jMIGerman_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIGerman_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIGerman_actionPerformed(e);
  }
}

class MainFrame_jMIEnglish_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIEnglish_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIEnglish_actionPerformed(e);
  }
}

class MainFrame_jMIUpdate_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIUpdate_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIUpdate_actionPerformed(e);
  }
}

/**
 * Registered in jbInit like the others; its item is in the Tools menu for every type.
 */
class MainFrame_jMIEATest_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIEATest_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIEATest_actionPerformed(e);
  }
}

/**
 * Its item is also in the Tools menu for every type, and its handler passes the frame to the
 * PowerLine panel.
 */
class MainFrame_jMIPowerLine_actionAdapter implements ActionListener {
  private MainFrame adaptee;

  MainFrame_jMIPowerLine_actionAdapter(MainFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jMIPowerLine_actionPerformed(e);
  }
}
