/*
 * Writes a two-line wrapperserver.log into the log folder of the work path under a temporary home,
 * opens the service log from a new main window, and reads the text of the dialog's info panel. The
 * text may fill in after the dialog shows, so the test polls for up to 5 s for the last line
 * before it checks both lines.
 */
package torronex.Gui.Service;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Service log of the service menu: shows the wrapper log where the service start points it (the
 * work path's log folder).
 */
class LogViewerDialogTest {

  @Test
  void showsTheServiceLog() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("servicelog").toString());
    File log = new File(Toolbox.getWorkPath(), "log/wrapperserver.log");
    log.getParentFile().mkdirs();
    Files.writeString(log.toPath(), "STATUS | wrapper  | Launching a JVM...\r\nINFO   | jvm 1    | Job gestartet\r\n");
    MainFrame main = new MainFrame();
    // The dialog is looked up right after this returns, without polling, so it must already be
    // showing.
    SwingUtilities.invokeAndWait(() -> main.jMIServiceLog_actionPerformed(null));
    LogViewerDialog d = null;
    for (Window w : Window.getWindows()) {
      if (w instanceof LogViewerDialog && w.isShowing()) d = (LogViewerDialog) w;
    }
    // The info panel is the first component inside the first component of the content pane.
    JInfoPanel info = (JInfoPanel) ((java.awt.Container) d.getContentPane().getComponent(0)).getComponent(0);
    for (int i = 0; i < 50 && !info.getText().contains("Job gestartet"); i++) Thread.sleep(100);
    assertTrue(info.getText().contains("Launching a JVM") && info.getText().contains("Job gestartet"), info.getText());
    LogViewerDialog v = d;
    SwingUtilities.invokeAndWait(() -> {
      v.dispose();
      main.dispose();
    });
  }
}
