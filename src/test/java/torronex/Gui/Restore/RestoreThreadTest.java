/*
 * Tests a restore from the database. It stores a location with one device and two parameters, and
 * writes an older address file for that location. It then starts the restore action of a new main
 * window on the event thread and answers the question dialog with Yes. Then it polls until the
 * device can be found, checks the moved old file, the address, the device and its link to the
 * address, and checks that the right pane received components only on the event thread.
 */
package torronex.Gui.Restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.DBHandler;
import torronex.Gui.MainFrame;
import torronex.Gui.SwingTestSupport;
import torronex.Gui.Service.ServicePara;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import frontoffice.Database.Communication.Device;
import frontoffice.Database.Communication.DeviceLocation;
import frontoffice.Database.Communication.DevicePara;
import frontoffice.Database.DBFactory;

/**
 * Restore from the database (file menu): each location with a device becomes an address file and
 * each of its devices a device file with its parameters; files already there are moved aside, and
 * the main window shows what was restored.
 */
class RestoreThreadTest {

  @AfterAll
  static void release() throws Exception {
    // Resets the shared database handler and puts the program type back to 0, so later test
    // classes in the same JVM do not inherit the comserver type set here.
    DBHandler.reset();
    setProgramType(0);
  }

  static void setProgramType(int type) throws Exception {
    // The private static field is written by reflection; setInt takes null as the target because
    // the field is static.
    java.lang.reflect.Field f = Main.class.getDeclaredField("type");
    f.setAccessible(true);
    f.setInt(null, type);
  }

  @Test
  void writesAddressAndDeviceFilesFromTheDatabase() throws Exception {
    // user.home points to a new temporary directory before any work path is read.
    System.setProperty("user.home", Files.createTempDirectory("restore").toString());
    setProgramType(Main.COMSERVER_DEFAULT);
    ServicePara p = ServicePara.getDefault();
    p.setHost("127.0.0.1");
    p.setUser("fo");
    p.setPassword("fo");
    // The handler is reset after the service parameters are set and before getDefault asks for the
    // factory.
    DBHandler.reset();
    DBFactory factory = DBHandler.getDefault().getDBFactory();
    DeviceLocation location = factory.createDeviceLocation();
    location.setName("Wasserwerk Nord");
    location.setCity("Bremen");
    location.store();
    Device device = location.createDevice();
    device.setName("WZ 1");
    device.setType(25);
    device.store();
    // Each pair is a parameter name and its value; the "DeviceAddress" of 7 is what the restored
    // device must report.
    for (String[] x : new String[][] {{"GeraeteTyp", "25"}, {"DeviceAddress", "7"}}) {
      DevicePara dp = device.createDevicePara(x[0]);
      dp.setValue(x[1]);
      dp.store();
    }
    File addressFolder = new File(Toolbox.getWorkPath(), "address");
    addressFolder.mkdirs();
    // The existing file has City=alt; the restore must move it to addressold and produce an
    // address with the database city, Bremen.
    Files.writeString(new File(addressFolder, "Wasserwerk Nord.txt").toPath(), "Name=Wasserwerk Nord\r\nCity=alt\r\n");

    MainFrame main = new MainFrame();
    // after the restore the right side of the main window is emptied on the event thread
    Container right = (Container) SwingTestSupport.find(main.getContentPane(), JSplitPane.class, null).getRightComponent();
    // emptied[0] records that a component was added; emptied[1] starts true and is ANDed with the
    // event-thread check on each addition, so one addition off the event thread leaves it false.
    boolean[] emptied = { false, true };
    right.addContainerListener(new ContainerAdapter() {
      public void componentAdded(ContainerEvent e) {
        emptied[1] &= SwingUtilities.isEventDispatchThread();
        emptied[0] = true;
      }
    });
    // invokeLater keeps the test thread free while the action shows its modal question on the
    // event thread.
    SwingUtilities.invokeLater(() -> main.jMIRestore_actionPerformed(null));
    JOptionPane ask = null;
    // Polls about every 100 ms, up to 100 times (about 10 s), for a showing JDialog whose first
    // content component is a JOptionPane.
    for (int i = 0; i < 100 && ask == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
          ask = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
        }
      }
    }
    JOptionPane yes = ask;
    // Setting the value on the option pane closes the question as if Yes had been pressed.
    SwingUtilities.invokeAndWait(() -> yes.setValue(JOptionPane.YES_OPTION));

    File deviceFile = new File(Toolbox.getWorkPath(), "device/WZ 1.txt");
    // Waits up to about 10 s for the device to become findable by its name.
    for (int i = 0; i < 100 && BasicDevice.find("WZ 1") == null; i++) Thread.sleep(100);
    assertTrue(new File(Toolbox.getWorkPath(), "addressold/Wasserwerk Nord.txt").exists());
    Address address = null;
    for (Address a : Address.list()) {
      if ("Wasserwerk Nord".equals(a.getName())) address = a;
    }
    assertNotNull(address);
    assertEquals("Bremen", address.getCity());
    BasicDevice restored = BasicDevice.find("WZ 1");
    // The device file's text serves as the failure message.
    assertNotNull(restored, Files.readString(deviceFile.toPath()));
    assertEquals(7, restored.getDeviceAddress());
    assertEquals(address.getAddressID(), restored.getAddress().getAddressID());
    // Waits up to about 10 s for the first component to be added to the right pane.
    for (int i = 0; i < 100 && !emptied[0]; i++) Thread.sleep(100);
    assertTrue(emptied[0] && emptied[1]);
    SwingUtilities.invokeAndWait(() -> main.dispose());
  }
}
