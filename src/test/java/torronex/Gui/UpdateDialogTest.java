/*
 * Runs a small HTTP server on the loopback address that serves byte arrays from a shared map,
 * saves its address as the update dialog's WEBSERVER setting and opens the main window once for
 * all tests. Each test fills the map, opens the dialog from the menu through startUpdate and
 * clicks the start button. One test waits for update/ok.bin and compares every downloaded file
 * byte for byte. The other test withholds one file and expects a message and no ok.bin. The update
 * folder is removed afterwards only if the tests created it.
 */
package torronex.Gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torronex.Gui.SwingTestSupport.find;
import static torronex.Gui.SwingTestSupport.shown;

import torronex.Tools.InitPara;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Program update from the main window: the files of the update server (its address a setting,
 * here a server on this machine) land in update/ and update/ok.bin marks the update complete for
 * the next start; a file that cannot be had leaves no ok.bin and tells the user.
 */
class UpdateDialogTest {

  /**
   * Paths relative both to the server's download prefix and to update/; both tests put content
   * under each of these keys.
   */
  static final String[] FILES = {"TorroNex.jar", "lib/purejavacomm.jar", "lib/Database.jar",
      "lib/commonsnet.jar", "lib/jfreechart.jar", "lib/mysql.jar", "lib/jna.jar"};
  /**
   * Shared between the test thread, which fills it, and the server thread, which reads it; a key
   * that is missing gives a 404.
   */
  static Map<String, byte[]> served = new HashMap<>();
  static ServerSocket server;
  static File update = new File("update");
  /**
   * Taken when the class loads, before any test can create the folder, so stop() knows whether the
   * folder belongs to the tests.
   */
  static boolean updateExisted = update.exists();
  static MainFrame frame;

  @BeforeAll
  static void start() throws Exception {
    // Points user.home at a new temporary folder, so whatever the program keeps in the user's home
    // starts empty.
    System.setProperty("user.home", Files.createTempDirectory("update").toString());
    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(() -> {
      // Closing the socket in stop() makes accept throw; the empty catch swallows that and
      // isClosed then ends the loop, while a single broken request only skips one pass.
      while (!server.isClosed()) {
        try (Socket s = server.accept()) {
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
          // The second space-separated token of the request line is the path, e.g. GET
          // /download/comserver/lib/jna.jar HTTP/1.0 gives /download/comserver/lib/jna.jar.
          String path = in.readLine().split(" ")[1];
          // Header lines are read and dropped up to the blank line that ends them, so the reply is
          // written only after the whole request has been read.
          while (!in.readLine().isEmpty()) {
          }
          // Stripping the prefix gives the map key, so /download/comserver/lib/jna.jar looks up
          // lib/jna.jar; any other path gets null and thus a 404 with an empty body.
          byte[] b = path.startsWith("/download/comserver/")
              ? served.get(path.substring("/download/comserver/".length())) : null;
          OutputStream out = s.getOutputStream();
          out.write(((b == null ? "HTTP/1.0 404 Not Found" : "HTTP/1.0 200 OK") + "\r\nContent-Length: "
              + (b == null ? 0 : b.length) + "\r\nConnection: close\r\n\r\n").getBytes());
          if (b != null) out.write(b);
        }
        catch (Exception e) {
        }
      }
    });
    // As a daemon thread it does not keep the JVM alive while the loop is still blocked in accept.
    t.setDaemon(true);
    t.start();
    InitPara p = InitPara.getInitPara(UpdateDialog.class.getCanonicalName());
    // Saved before the main window exists; startUpdate checks that the dialog shows exactly this
    // address.
    p.setValue("WEBSERVER", "127.0.0.1:" + server.getLocalPort());
    p.save();
    SwingUtilities.invokeAndWait(() -> frame = new MainFrame());
  }

  @AfterAll
  static void stop() throws Exception {
    server.close();
    SwingUtilities.invokeAndWait(() -> frame.dispose());
    if (!updateExisted && update.exists()) {
      try (Stream<java.nio.file.Path> s = Files.walk(update.toPath())) {
        // Reverse order puts deeper paths before their parents, so files are deleted before the
        // folders that hold them.
        s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
      }
    }
  }

  /** Opens the dialog from the help menu and starts the update. */
  static UpdateDialog startUpdate() throws Exception {
    // Removes a mark left by the other test or by an earlier run, so that only this update can
    // create it.
    new File(update, "ok.bin").delete();
    // invokeLater rather than invokeAndWait keeps the test thread free while the menu action runs;
    // shown then waits for the dialog to appear.
    SwingUtilities.invokeLater(() -> frame.jMIUpdate_actionPerformed(null));
    UpdateDialog d = shown(UpdateDialog.class);
    SwingUtilities.invokeAndWait(() -> {
      assertEquals("127.0.0.1:" + server.getLocalPort(), find(d, JTextField.class, null).getText());
      find(d, JButton.class, UpdateDialog.res.getString("update_starten")).doClick();
    });
    return d;
  }

  @Test
  void downloadsTheProgramFilesAndMarksTheUpdateComplete() throws Exception {
    for (int i = 0; i < FILES.length; i++) served.put(FILES[i], new byte[] {(byte) i, 1, 2, 3});
    UpdateDialog d = startUpdate();
    File ok = new File(update, "ok.bin");
    // Polls at most 100 times 100 ms, which is ten seconds.
    for (int i = 0; i < 100 && !ok.exists(); i++) Thread.sleep(100);
    assertTrue(ok.exists());
    // Each file's content starts with its own index, so a file saved under the wrong name fails
    // here.
    for (String f : FILES) assertArrayEquals(served.get(f), Files.readAllBytes(new File(update, f).toPath()), f);
    assertNotNull(find(d, JButton.class, "Neustart"), "restart offered");
    SwingUtilities.invokeAndWait(() -> d.dispose());
  }

  @Test
  void aMissingFileLeavesNoCompleteMark() throws Exception {
    for (int i = 0; i < FILES.length; i++) served.put(FILES[i], new byte[] {(byte) i});
    // Requests for this file now get a 404, and the update must then end without writing ok.bin.
    served.remove("lib/Database.jar");
    UpdateDialog d = startUpdate();
    // Waits for the message to the user, then sets its value to OK as a click would.
    JOptionPane message = shown(JOptionPane.class);
    SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
    assertFalse(new File(update, "ok.bin").exists());
    SwingUtilities.invokeAndWait(() -> d.dispose());
  }
}
