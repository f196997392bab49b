/*
 * Tests the write unlock dialog of MainFrame in the read-only type that a marker file in the work
 * path selects. open triggers the menu action and waits for the dialog window. The test opens the
 * dialog three times: to unlock writing with the default password, to set a new relay password,
 * and to check that the write password was kept and the new relay password unlocks the relays.
 * Password files in the current directory are removed or restored in finally.
 */
package torronex.Gui.AddressBook.ProEnergy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Gui.MainFrame;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Write unlock of the read-only flavour (marker initcofely.bin): the dialog of the tools menu
 * unlocks writing with the default password "technik"; changing the relay password keeps the
 * write password, and the new one unlocks the relays at the next opening.
 */
class ProEnergyPasswordDialogTest {

  static ProEnergyPasswordDialog open(MainFrame main) throws Exception {
    // The action is queued without waiting; the loop then looks for the shown dialog every 100 ms
    // for up to 10 seconds and fails with AssertionError after that.
    SwingUtilities.invokeLater(() -> main.jMIWriteUnlock_actionPerformed(null));
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof ProEnergyPasswordDialog && w.isShowing()) return (ProEnergyPasswordDialog) w;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no password dialog");
  }

  @Test
  void unlocksWithThePasswordAndKeepsTheOtherOneWhenOneIsChanged() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("password").toString());
    Files.createFile(new File(Toolbox.getWorkPath(), "initcofely.bin").toPath());
    // A relative path, so the file lives in the working directory of the run, not in the temporary
    // home; it must not exist yet, or its passwords would change the outcome.
    File passwords = new File("initcomserverebox.bin");
    assertFalse(passwords.exists());
    // a job test before this one leaves initdefault.bin (Main.setInternType) in the folder
    File defaults = new File("initdefault.bin");
    byte[] saved = defaults.exists() ? Files.readAllBytes(defaults.toPath()) : null;
    // Removed so that the leftover file cannot affect Main.getType; finally writes its saved bytes
    // back.
    defaults.delete();
    try {
      assertEquals(Main.COMSERVER_COFELY, Main.getType());
      assertFalse(Main.canWrite());
      MainFrame main = new MainFrame();

      ProEnergyPasswordDialog d = open(main);
      // All clicks and checks run inside one invokeAndWait, so each doClick's listener has
      // finished before the following assertion.
      SwingUtilities.invokeAndWait(() -> {
        d.jPFPassword.setText("falsch");
        d.jBOK.doClick();
        assertFalse(Main.canWrite());
        d.jPFPassword.setText("technik");
        d.jBOK.doClick();
        assertTrue(Main.canWrite());
        assertFalse(d.isDisplayable());
      });

      ProEnergyPasswordDialog c = open(main);
      SwingUtilities.invokeAndWait(() -> {
        c.jPFPasswordRelais.setText("admin");
        c.jPFPasswordRelais2.setText("Relais7");
        c.jPFPasswordRelais3.setText("Relais7");
        // The first relay field gets one value and the second and third the same new value; the
        // click must create initcomserverebox.bin, as checked next.
        c.jButton1.doClick();
        c.dispose();
      });
      assertTrue(passwords.exists());

      ProEnergyPasswordDialog r = open(main);
      SwingUtilities.invokeAndWait(() -> {
        // The write password is still the default after the relay change, and the relays stay
        // locked until the new relay password is entered.
        assertEquals("technik", r.password);
        assertFalse(Main.canWriteRelais());
        r.jPFPasswordRelais.setText("Relais7");
        r.jBOK.doClick();
        assertTrue(Main.canWriteRelais());
        main.dispose();
      });
    }
    finally {
      passwords.delete();
      if (saved != null) Files.write(defaults.toPath(), saved);
    }
  }
}
