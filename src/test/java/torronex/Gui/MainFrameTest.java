/*
 * Starts the program once for the class, through Main on the event thread, with a temporary home
 * that holds one address, and then checks the main window and its menus. All tests share the
 * static frame. The bounds test opens a second window through Main and afterwards sets
 * MainFrame.mainFrame back to the first one. Swing work runs on the event thread, while the tests
 * wait on their own thread by polling with short sleeps. find walks the component tree depth first
 * and returns the first match, or null.
 */
package torronex.Gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.DefaultOption;
import torronex.Device.Common.BasicDevice;
import torronex.Gui.Common.IHasTable;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.E2S.E2SFrame;
import torronex.Gui.Service.ServiceFrame;
import torronex.Gui.WebServer.WebServerFrame;
import torronex.Main;
import torronex.ProEnergy.PEAddress;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program start (Main builds the main window with the address tree), the table menu, the
 * window bounds kept in DefaultOption, the language switch and the size of the tool windows.
 */
class MainFrameTest {

  static Path home;
  static MainFrame frame;
  static String rootTitle;

  @BeforeAll
  static void start() throws Exception {
    home = Files.createTempDirectory("mainwindow");
    System.setProperty("user.home", home.toString());
    // The lists are loaded after user.home changes, and the address list once more after the save,
    // so the tree that Main builds holds "Werk Nord".
    Address.reloadList();
    BasicDevice.relodedList();
    PEAddress.createNew("Werk Nord").save();
    Address.reloadList();
    SwingUtilities.invokeAndWait(() -> new Main());
    frame = MainFrame.getDefault();
    // The expected root title comes from the resource bundle rather than being written out, so the
    // check follows the bundle's text.
    rootTitle = ResourceBundle.getBundle("res.Gui.Device.Res").getString("messorte");
  }

  @AfterAll
  static void close() throws Exception {
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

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

  @Test
  void startOpensTheMainWindowWithTheAddressTree() throws Exception {
    assertTrue(frame.isVisible());
    assertNotNull(frame.addressDeviceMainPanel);
    JTree tree = find(frame.getContentPane(), JTree.class);
    TreeNode root = (TreeNode) tree.getModel().getRoot();
    assertEquals(rootTitle, root.toString());
    // Each child of the root is checked, and the node's text only has to contain the address name.
    boolean found = false;
    for (int i = 0; i < root.getChildCount(); i++) {
      found |= root.getChildAt(i).toString().contains("Werk Nord");
    }
    assertTrue(found, "address of the address folder is in the tree");
  }

  @Test
  void boundsAreKeptForTheNextStart() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      frame.setBounds(30, 40, 600, 420);
      frame.saveBounds();
    });
    // Reads the option file back by Java deserialization, which checks what was written to disk
    // and not only the options held in memory.
    try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(DefaultOption.getOptionFile()))) {
      DefaultOption d = (DefaultOption) in.readObject();
      assertEquals(30, d.getIntValue(DefaultOption.MF_X));
      assertEquals(40, d.getIntValue(DefaultOption.MF_Y));
      assertEquals(600, d.getIntValue(DefaultOption.MF_W));
      assertEquals(420, d.getIntValue(DefaultOption.MF_H));
    }
    // A second start through Main must come up with the saved bounds.
    SwingUtilities.invokeAndWait(() -> new Main());
    MainFrame second = MainFrame.getDefault();
    assertEquals(new Rectangle(30, 40, 600, 420), second.getBounds());
    SwingUtilities.invokeAndWait(() -> second.dispose());
    // Makes the class's frame the default window again, because the later tests use frame.
    MainFrame.mainFrame = frame;
  }

  @Test
  void tableOfTheSelectedTabIsCopiedAndSaved() throws Exception {
    SaveableJTable table = new SaveableJTable();
    table.setModel(new DefaultTableModel(new Object[][] {{"01.01.2026", 1.5}, {"02.01.2026", 2.5}},
                                         new Object[] {"<html>Zeit<br>UTC</html>", "Wert"}));
    IHasTable tab = () -> table;
    // With no table, both table menu items are disabled.
    SwingUtilities.invokeAndWait(() -> frame.setTable(null));
    assertFalse(frame.jMITableCopy.isEnabled());
    assertFalse(frame.jMITableSave.isEnabled());
    SwingUtilities.invokeAndWait(() -> {
      frame.setTable(tab);
      frame.jMITableCopy.doClick();
    });
    // The HTML header becomes "Zeit UTC" (the line break turns into a space), cells are separated
    // by tabs, and every row, the last one included, ends with CRLF.
    String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    assertEquals("Zeit UTC\tWert\r\n01.01.2026\t1.5\r\n02.01.2026\t2.5\r\n", text);

    File target = home.resolve("werte").toFile();
    // invokeLater, because the save item shows a modal file chooser that would keep invokeAndWait
    // from returning. The loop looks for the chooser in every showing window, polling for up to 10
    // s.
    SwingUtilities.invokeLater(() -> frame.jMITableSave.doClick());
    JFileChooser chooser = null;
    for (int i = 0; i < 100 && chooser == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w.isShowing()) chooser = chooser != null ? chooser : find(w, JFileChooser.class);
      }
    }
    assertNotNull(chooser, "file chooser of the table menu");
    JFileChooser c = chooser;
    SwingUtilities.invokeAndWait(() -> {
      c.setSelectedFile(target);
      c.approveSelection();
    });
    // The save adds ".txt" to the chosen name.
    File saved = new File(target.getPath() + ".txt");
    for (int i = 0; i < 50 && !saved.exists(); i++) Thread.sleep(100);
    // the event thread writes the file after the chooser has closed
    SwingUtilities.invokeAndWait(() -> { });
    // The saved file must hold exactly the text that was copied to the clipboard.
    assertEquals(text, Files.readString(saved.toPath()));
  }

  @Test
  void languageSwitchChangesTheMenusAndIsStored() throws Exception {
    // initpara.txt lies in the working directory. Its old content is kept and written back in
    // finally, or the file is deleted if it was not there before.
    File para = new File("initpara.txt");
    byte[] before = para.exists() ? Files.readAllBytes(para.toPath()) : null;
    try {
      SwingUtilities.invokeAndWait(() -> frame.changeLanguage("en"));
      assertEquals("File", frame.jMFile.getText());
      assertTrue(Files.readString(para.toPath()).contains("Locale=en"));
      SwingUtilities.invokeAndWait(() -> frame.changeLanguage("de"));
      assertEquals("Datei", frame.jMFile.getText());
      assertTrue(Files.readString(para.toPath()).contains("Locale=de"));
    }
    finally {
      if (before == null) para.delete();
      else Files.write(para.toPath(), before);
    }
  }

  @Test
  void toolWindowsOpenInTheSizeOfTheirMain() throws Exception {
    // The menu actions are paired by index with the frame classes they open, and both service
    // items open a ServiceFrame.
    Runnable[] open = {() -> frame.jMIXPort_actionPerformed(null), () -> frame.jMIWebServer_actionPerformed(null),
        () -> frame.jMIServiceStart_actionPerformed(null), () -> frame.jMIServiceStop_actionPerformed(null)};
    Class<?>[] types = {E2SFrame.class, WebServerFrame.class, ServiceFrame.class, ServiceFrame.class};
    // Creates webimages/kunde and hands on the webimages folder itself, which getParent returns.
    File images = Files.createDirectories(home.resolve("webimages/kunde")).getParent().toFile();
    for (int i = 0; i < open.length; i++) {
      // invokeLater, because an action may show a modal chooser.
      SwingUtilities.invokeLater(open[i]);
      if (types[i] == WebServerFrame.class) {
        // without the image folder of the network drive the frame asks for one
        JFileChooser c = SwingTestSupport.shown(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
          c.setSelectedFile(images);
          c.approveSelection();
        });
      }
      JFrame f = (JFrame) SwingTestSupport.shown(types[i]);
      // Each tool window must open at 400 by 400, and the class name labels a failure.
      assertEquals(new Dimension(400, 400), f.getSize(), types[i].getSimpleName());
      SwingUtilities.invokeAndWait(() -> f.dispose());
    }
  }
}
