/*
 * Runs the real MainFrame, shown at fixed bounds on a temporary home, and works the panel from
 * AddressDeviceMainPanel.getDefault() the way a user would, through toolbar clicks, tree
 * selection, dialogs and option panes. All Swing access goes through edt(); waitFor() polls such
 * checks for about 10 s, and dialog() finds a showing window, or a component inside one, of a
 * given type. The tests share one frame and panel, and each starts with its own newAddress, so
 * entries pile up in the tree. The class timeout stops a test stuck on a modal dialog.
 */
package torronex.Gui.Device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicDeviceType;
import torronex.Gui.AddressBook.ProEnergy.PEAddressInputPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.ConnectServer.ConnectServerDialog;
import torronex.Gui.MainFrame;
import torronex.Port;
import torronex.ProEnergy.PEAddress;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The address tree with its tabs, as the main window shows it: addresses and devices are made,
 * edited, saved, moved and deleted; a device's connection is set, opened and closed.
 */
@Timeout(value = 240, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class AddressDeviceMainPanelTest {

  /**
   * Set once in start() and shared by every test.
   */
  static Path home;
  static MainFrame frame;
  static AddressDeviceMainPanel panel;
  static ResourceBundle res;

  @BeforeAll
  static void start() throws Exception {
    home = Files.createTempDirectory("mainwindow");
    System.setProperty("user.home", home.toString());
    // Reloaded after user.home changes so the static address and device lists start from the new,
    // empty home.
    Address.reloadList();
    BasicDevice.relodedList();
    SwingUtilities.invokeAndWait(() -> {
      frame = new MainFrame();
      frame.setBounds(0, 0, 900, 650);
      frame.setVisible(true);
    });
    // The panel is fetched after the frame exists, since the tests work on the one the visible
    // frame shows.
    panel = AddressDeviceMainPanel.getDefault();
    res = ResourceBundle.getBundle("res.Gui.Device.Res");
  }

  @AfterAll
  static void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Runs the callable on the event thread and returns its result. An Exception it throws is caught
   * there and rethrown here as itself, rather than wrapped by invokeAndWait. Errors such as failed
   * assertions are not caught and arrive wrapped in an InvocationTargetException.
   */
  static <T> T edt(Callable<T> c) throws Exception {
    Object[] o = new Object[1];
    Exception[] x = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        o[0] = c.call();
      }
      catch (Exception e) {
        x[0] = e;
      }
    });
    if (x[0] != null) throw x[0];
    @SuppressWarnings("unchecked") T t = (T) o[0];
    return t;
  }

  /**
   * Up to 100 tries 100 ms apart. It returns false instead of throwing, so the caller's assertTrue
   * reports the failure.
   */
  static boolean waitFor(Callable<Boolean> c) throws Exception {
    for (int i = 0; i < 100; i++) {
      if (edt(c)) return true;
      Thread.sleep(100);
    }
    return false;
  }

  /**
   * Depth-first search in component order; returns the first match or null.
   */
  static <T> T find(Container c, Class<T> type) {
    for (Component x : c.getComponents()) {
      if (type.isInstance(x)) return type.cast(x);
      if (x instanceof Container) {
        T t = find((Container) x, type);
        if (t != null) return t;
      }
    }
    return null;
  }

  /** Waits for a shown dialog holding a component of the type. */
  static <T> T dialog(Class<T> type) throws Exception {
    for (int i = 0; i < 100; i++) {
      T t = edt(() -> {
        for (Window w : Window.getWindows()) {
          if (w.isShowing()) {
            // A showing window matches if it is of the type itself or holds such a component
            // anywhere inside.
            if (type.isInstance(w)) return type.cast(w);
            T f = find(w, type);
            if (f != null) return f;
          }
        }
        return null;
      });
      if (t != null) return t;
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog with " + type.getSimpleName());
  }

  /** Answers the option pane that is shown next. */
  static void answer(Object value) throws Exception {
    JOptionPane pane = dialog(JOptionPane.class);
    edt(() -> pane.setValue(value));
  }

  /** Toolbar actions closer than 500 ms to the last one are ignored (checkLast). */
  static void click(javax.swing.AbstractButton b) throws Exception {
    Thread.sleep(600);
    // invokeLater because a click may open a modal dialog that would block an invokeAndWait until
    // answered.
    SwingUtilities.invokeLater(() -> b.doClick());
  }

  /** New Address is offered with the root of the tree selected. */
  static Address newAddress() throws Exception {
    // Row 0 is the tree root; New Address is offered only with it selected.
    edt(() -> find(panel.addressTree, javax.swing.JTree.class).setSelectionRow(0));
    click(panel.jBNewAddress);
    // All three must hold before the tab's fields are edited: the input tab is built, the address
    // is set, and the tree has moved its selection onto the new address.
    assertTrue(waitFor(() -> panel.addressInputPanel != null
                            && panel.address != null
                            && panel.addressTree.getCurrentObject() == panel.address),
               () -> "address " + panel.address + " tab " + panel.addressInputPanel + " selected "
                     + panel.addressTree.getCurrentObject());
    return edt(() -> panel.address);
  }

  static void waitForTabs() throws Exception {
    assertTrue(waitFor(() -> {
      for (DeviceSubPanel p : panel.deviceInputPanel.subPanels()) {
        if (!p.hasInitComponents()) return false;
      }
      return true;
    }));
  }

  @Test
  void addressIsMadeEditedSavedAndDeleted() throws Exception {
    Address a = newAddress();
    assertTrue(a.getFile().exists());
    PEAddressInputPanel input = (PEAddressInputPanel) edt(() -> panel.addressInputPanel);
    edt(() -> {
      // the fields in their order on the tab: name, first and last name, street, postal code,
      // city, telephone, e-mail
      ArrayList<MyTextField> f = new ArrayList<MyTextField>();
      for (Component c : input.getComponents()) {
        if (c instanceof MyTextField) f.add((MyTextField) c);
      }
      f.get(0).setText("Pumpwerk Ost");
      f.get(5).setText("Bremen");
      f.get(6).setText("0421 123");
    });
    click(panel.jBSave);
    // The save click was queued, so the test waits until it has run and renamed the address.
    assertTrue(waitFor(() -> "Pumpwerk Ost".equals(a.getName())));
    assertEquals("Pumpwerk Ost", a.getName());
    // Reloading reads the addresses from their files, so the city and telephone checked below
    // prove they were written, not only held in memory.
    Address.reloadList();
    PEAddress read = null;
    for (Address x : Address.list()) {
      if ("Pumpwerk Ost".equals(x.getName())) read = (PEAddress) x;
    }
    assertNotNull(read, "saved address is read again from its file");
    assertEquals("Bremen", read.getCity());
    assertEquals("0421 123", read.getTelephone());

    // The reload gave new address objects, so the tree is rebuilt and the freshly read address
    // selected with addNode, making it the entry jBDelete removes.
    edt(() -> panel.reloadTree());
    Address shown = read;
    edt(() -> panel.addressTree.addNode(shown));
    click(panel.jBDelete);
    answer(JOptionPane.YES_OPTION);
    // The file is deleted only after the confirm pane is answered, so this waits for it to
    // disappear.
    assertTrue(waitFor(() -> !shown.getFile().exists()));
    Address.reloadList();
    for (Address x : Address.list()) {
      assertFalse("Pumpwerk Ost".equals(x.getName()));
    }
  }

  @Test
  void newDeviceOfEachTypeOpensItsTabsAndIsSavedAndReadAgain() throws Exception {
    Address a = newAddress();
    // The index into this list matches the index into made, which the loops below rely on to pair
    // each device with its type.
    ArrayList<BasicDeviceType> types = BasicDeviceType.getDefault().list();
    // the first type through the button and the type dialog, as the user does
    click(panel.jBNewDevice);
    SelectDeviceTypeDialog d = dialog(SelectDeviceTypeDialog.class);
    edt(() -> {
      d.jLTypes.setSelectedValue(types.get(0), false);
      d.jBOK.doClick();
    });
    assertTrue(waitFor(() -> panel.device != null && panel.device.getAddress() == a));
    ArrayList<BasicDevice> made = new ArrayList<BasicDevice>();
    made.add(edt(() -> panel.device));
    waitForTabs();
    for (BasicDeviceType t : types.subList(1, types.size())) {
      // The address is selected again before each createDevice, because the new device goes under
      // the selected address; the check against a.getAddressID() below relies on this.
      edt(() -> panel.addressTree.addNode(a));
      made.add(edt(() -> panel.createDevice(t)));
      waitForTabs();
    }
    // the tabs of each entry, by entry name: the sub types get the panels the code builds for them
    java.util.HashMap<String, String> tabs = new java.util.HashMap<String, String>();
    for (int i = 0; i < made.size(); i++) {
      BasicDevice device = made.get(i);
      BasicDeviceType type = types.get(i);
      edt(() -> panel.addressTree.addNode(device));
      waitForTabs();
      edt(() -> {
        assertSame(device, panel.deviceInputPanel.getDevice());
        assertEquals(res.getString("geraet"), panel.jTabbedPane1.getTitleAt(0));
        assertSame(panel.deviceInputPanel,
                   ((JScrollPane) panel.jTabbedPane1.getComponentAt(0)).getViewport().getView());
        // One tab for "Gerät" plus one per sub panel.
        assertEquals(1 + panel.deviceInputPanel.subPanels().size(), panel.jTabbedPane1.getTabCount());
        // Builds "type label, then each sub panel class name" separated by spaces, with a space
        // appended afterwards, so the checks below can match whole names such as "
        // MSL3ProgramPanel ".
        String names = panel.deviceInputPanel.jLType.getText();
        for (DeviceSubPanel p : panel.deviceInputPanel.subPanels()) {
          names += " " + p.getClass().getSimpleName();
        }
        tabs.put(type.getName(), names + " ");
        // Saved inside the same task while this device is still the one shown.
        panel.saveDevice();
      });
      assertTrue(device.getFile().exists(), device.getName());
    }
    assertTrue(tabs.get("MSL3 M-Bus Main").contains(" MSL3MBusMainPanel "));
    assertFalse(tabs.get("MSL3 M-Bus Main").contains(" MSL3ModbusPanel "));
    assertTrue(tabs.get("MSL3 MRE").contains(" MSL3ProgramPanel MREOutConfigPanel "));
    assertFalse(tabs.get("MSL3").contains(" MSL3ProgramPanel "));
    assertTrue(tabs.get("0-10V Modul").startsWith("0-10V Modul NTCModulDataPanel"));
    assertTrue(tabs.get("0-20mA Modul").startsWith("0-20mA Modul NTCModulDataPanel"));
    // Reloaded from the saved files; each read device is matched to its original by device ID.
    BasicDevice.relodedList();
    for (int i = 0; i < made.size(); i++) {
      BasicDevice device = made.get(i);
      BasicDevice read = null;
      for (BasicDevice x : BasicDevice.list()) {
        if (x.getDeviceID() == device.getDeviceID()) read = x;
      }
      assertNotNull(read, device.getName());
      assertEquals(device.getClass(), read.getClass());
      // each entry's sub type is kept (an MSL2 keeps its sub type as the event memory instead)
      if (types.get(i).getType() != 18) {
        assertEquals(types.get(i).getSubType(), read.getSubType(), device.getName());
      }
      assertEquals(device.getName(), read.getName());
      assertEquals(a.getAddressID(), read.getAddress().getAddressID());
    }
  }

  @Test
  void deviceIsCopiedAndMovedToAnotherAddress() throws Exception {
    Address a1 = newAddress();
    BasicDevice device = edt(() -> panel.createDevice(BasicDeviceType.getDefault().list().get(0)));
    waitForTabs();
    edt(() -> panel.saveDevice());
    Address a2 = newAddress();

    edt(() -> {
      panel.addressTree.addNode(device);
      panel.jMICopy.doClick();
      panel.addressTree.addNode(a2);
      // Copy enables Paste once another node is selected.
      assertTrue(panel.jMIPaste.isEnabled());
      panel.jMIPaste.doClick();
    });
    BasicDevice copy = edt(() -> panel.device);
    waitForTabs();
    // Paste made a new device under a2, while the original stays under a1.
    assertTrue(copy != device && copy.getAddress() == a2);
    assertSame(a1, device.getAddress());

    edt(() -> {
      panel.addressTree.addNode(device);
      // Cut followed by paste moves the same object instead of copying it.
      panel.jMICut.doClick();
      panel.addressTree.addNode(a2);
      panel.jMIPaste.doClick();
    });
    assertSame(a2, device.getAddress());
    // Reloading from files shows the move was saved, not only made in memory.
    BasicDevice.relodedList();
    for (BasicDevice x : BasicDevice.list()) {
      if (x.getDeviceID() == device.getDeviceID()) {
        assertEquals(a2.getAddressID(), x.getAddress().getAddressID(), "move is saved");
      }
    }
  }

  @Test
  void tcpConnectionIsSetOpenedTestedAndDisconnected() throws Exception {
    // Port 0 on the loopback address gives a free port; this server accepts both the device's
    // connection and the port test's connection.
    try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
      newAddress();
      BasicDevice device = edt(() -> panel.createDevice(BasicDeviceType.getDefault().list().get(0)));
      waitForTabs();
      DeviceInputPanel input = edt(() -> panel.deviceInputPanel);

      // the connect server dialog fills the strip with serial number and port, and the name
      SwingUtilities.invokeLater(() -> input.tcpPanel.openConnectServerDialog());
      ConnectServerDialog c = dialog(ConnectServerDialog.class);
      edt(() -> {
        ArrayList<MyTextField> f = new ArrayList<MyTextField>();
        javax.swing.JButton ok = null;
        // The dialog's panel is the first component of its content pane; the first button in it is
        // taken as OK.
        for (Component x : ((Container) c.getContentPane().getComponent(0)).getComponents()) {
          if (x instanceof MyTextField) f.add((MyTextField) x);
          if (x instanceof javax.swing.JButton && ok == null) ok = (javax.swing.JButton) x;
        }
        // Field 0 is the serial number and field 1 the device name.
        f.get(0).setText("4711");
        f.get(1).setText("Kessel 4711");
        ok.doClick();
      });
      assertTrue(waitFor(() -> input.getDeviceName().equals("Kessel 4711")));
      // The connect server dialog sets the address to the serial number plus the configured
      // connect port.
      assertEquals("4711:" + torronex.Config.getDefault().getConnectPort(), edt(() -> input.tcpPanel.getIP()));

      String address = "127.0.0.1:" + server.getLocalPort();
      edt(() -> {
        input.tcpPanel.setIP(address);
        // Clicks the first check box in the TCP panel; after the save the device is expected to
        // report the TCP port type and this address.
        find(input.tcpPanel, javax.swing.JCheckBox.class).doClick();
        panel.saveDevice();
      });
      assertEquals(Port.PORT_TCPIP, device.getPortType());
      assertEquals(address, device.getTCPAddress());
      assertEquals("Kessel 4711", device.getName());

      // Open connects to the server; accept below returns once the connection is made.
      edt(() -> input.jBOpen.doClick());
      try (Socket s = server.accept()) {
        assertTrue(waitFor(() -> !input.isClosed()));
        // The disconnect button appears only while the TCP connection is open, with its text taken
        // from the resource bundle.
        assertTrue(waitFor(() -> panel.jBDisconnect.isVisible()));
        assertEquals(res.getString("tcp_verbindung_beenden"), edt(() -> panel.jBDisconnect.getText()));
        edt(() -> panel.jBDisconnect.doClick());
        assertTrue(waitFor(() -> input.isClosed()));
        assertTrue(waitFor(() -> !panel.jBDisconnect.isVisible()));
      }

      // port test of the device shown: what is typed goes out; closing the window closes the port
      edt(() -> frame.jMIPortTest_actionPerformed(null));
      DeviceFrame test = dialog(DeviceFrame.class);
      try (Socket s = server.accept()) {
        edt(() -> {
          test.deviceTestPanel.jTASend.setText("PING");
          test.deviceTestPanel.jBSend.doClick();
        });
        InputStream in = s.getInputStream();
        byte[] b = new byte[4];
        int n = 0;
        while (n < 4) n += in.read(b, n, 4 - n);
        assertEquals("PING", new String(b));
        edt(() -> test.deviceTestPanel.jBClose.doClick());
        // The Close button disposes the frame and is expected to close the device's port as well.
        assertFalse(test.isDisplayable());
        assertTrue(device.getPort().isClosed());
      }
    }
  }
}
