package torronex.Gui.Service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.DBHandler;
import torronex.Gui.MainFrame;
import torronex.Main;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Service settings of the service menu: "Speichern" writes the database settings to init.txt
 * (the password encrypted), checks the database with them and closes when it answers.
 */
class ServiceConfigDialogTest {

  @Test
  void savesTheSettingsAndChecksTheDatabase() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("serviceconfig").toString());
    java.lang.reflect.Field type = Main.class.getDeclaredField("type");
    type.setAccessible(true);
    type.setInt(null, Main.COMSERVER_DEFAULT);
    File init = new File("init.txt");
    // init.txt lies in the working directory. Its old content is written back in finally, or the
    // file is deleted if it was not there before.
    byte[] before = init.exists() ? Files.readAllBytes(init.toPath()) : null;
    try {
      MainFrame main = new MainFrame();
      // invokeLater, because the dialog may block the call that opens it.
      SwingUtilities.invokeLater(() -> main.jMIServiceConfig_actionPerformed(null));
      ServiceConfigDialog d = null;
      for (int i = 0; i < 100 && d == null; i++) {
        Thread.sleep(100);
        for (Window w : Window.getWindows()) {
          if (w instanceof ServiceConfigDialog && w.isShowing()) d = (ServiceConfigDialog) w;
        }
      }
      ServiceConfigDialog c = d;
      SwingUtilities.invokeAndWait(() -> {
        c.jTFHost.setText("127.0.0.1");
        c.jTFUser.setText("fo");
        c.jPassword.setText("geheim");
        c.jCBReadData.setSelected(false);
        c.jBSave.doClick();
      });
      // isDisplayable turns false once the dialog is disposed; this waits up to 5 s.
      for (int i = 0; i < 50 && c.isDisplayable(); i++) Thread.sleep(100);
      assertFalse(c.isDisplayable(), "closed after the database answered");
      assertTrue(DBHandler.getDefault().isActive());
      String text = Files.readString(init.toPath());
      assertTrue(text.contains("Host=127.0.0.1") && !text.contains("geheim"), text);
      // Clearing the cached ServicePara makes getDefault read init.txt again, so the stored
      // password must come back as the one typed.
      ServicePara.servicePara = null;
      ServicePara read = ServicePara.getDefault();
      assertEquals("fo", read.getUser());
      assertEquals("geheim", read.getPassword());
      assertFalse(read.readData());
      SwingUtilities.invokeAndWait(() -> main.dispose());
    }
    finally {
      DBHandler.reset();
      if (before == null) init.delete();
      else Files.write(init.toPath(), before);
    }
  }

  @Test
  void checkRebuildsTheDatabaseOfTheThiServer() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("servicecheck").toString());
    java.lang.reflect.Field type = Main.class.getDeclaredField("type");
    type.setAccessible(true);
    // The previous type is kept and set back in finally.
    int before = type.getInt(null);
    type.setInt(null, Main.COMSERVER_THI);
    try {
      ServicePara p = ServicePara.getDefault();
      p.setHost("127.0.0.1");
      p.setUser("fo");
      p.setPassword("fo");
      // Reset so that getDefault builds a handler under the THI type with these settings.
      DBHandler.reset();
      assertTrue(DBHandler.getDefault().check());
      assertNotNull(DBHandler.getDefault().getDBFactory());
    }
    finally {
      DBHandler.reset();
      type.setInt(null, before);
    }
  }
}
