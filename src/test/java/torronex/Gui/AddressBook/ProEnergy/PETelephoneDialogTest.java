/*
 * Drives the telephone dialog of MainFrame on the Swing event thread. The test writes an
 * Anlagen.txt into the EBOX database folder under a temporary work path, opens the dialog through
 * the menu action, and finds it among the shown windows. A start with an unknown database name
 * must show NO CONNECTION, and a start with EBOX must end in READY with both lines in the address
 * book. The old content of AddressData's file is kept and written back afterwards.
 */
package torronex.Gui.AddressBook.ProEnergy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Gui.Device.AddressData;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * ProEnergy address book of the tools menu: "Start" reads the plants of the ProEnergy database
 * into adressbuch.txt, where the address tabs look up the telephone number; a database that
 * cannot be opened is reported.
 */
class PETelephoneDialogTest {

  @Test
  void writesTheAddressBookFromTheDatabase() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("telephone").toString());
    File db = new File(Toolbox.getWorkPath(), "EBDatabase/EBOX");
    db.mkdirs();
    Files.writeString(new File(db, "Anlagen.txt").toPath(),
        "28195;Bremen;Am Markt;1;0421 123456\n28359;Bremen;Lange Reihe;12a;0421 98765\n");
    File book = AddressData.getFile();
    // null records that no file existed, so finally deletes the file the test created instead of
    // writing content back.
    byte[] before = book.exists() ? Files.readAllBytes(book.toPath()) : null;
    MainFrame main = new MainFrame();
    SwingUtilities.invokeLater(() -> main.jMITelephone_actionPerformed(null));
    PETelephoneDialog d = null;
    // Polls the window list every 100 ms for up to 10 seconds; if no dialog appears, d stays null
    // and the first use of t fails.
    for (int i = 0; i < 100 && d == null; i++) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w instanceof PETelephoneDialog && w.isShowing()) d = (PETelephoneDialog) w;
      }
    }
    PETelephoneDialog t = d;
    try {
      SwingUtilities.invokeAndWait(() -> {
        t.jTFDatabase.setText("EBOXALT");
        t.jBStart.doClick();
      });
      // The label is polled from the test thread until it shows any text, for at most 5 seconds.
      for (int i = 0; i < 50 && t.jLState.getText().isEmpty(); i++) Thread.sleep(100);
      assertEquals("NO CONNECTION", t.jLState.getText());

      SwingUtilities.invokeAndWait(() -> {
        t.jTFDatabase.setText("EBOX");
        t.jTFUser.setText("sa");
        t.jBStart.doClick();
      });
      for (int i = 0; i < 50 && !t.jLState.getText().startsWith("READY"); i++) Thread.sleep(100);
      assertTrue(t.jLState.getText().startsWith("READY"), t.jLState.getText());
      // The lookup passes the postcode, then street and house number joined by a space, as the
      // second line of Anlagen.txt gives them.
      assertEquals("0421 98765", AddressData.find("28359", "Lange Reihe 12a").getRufNummer());
      assertEquals(2, AddressData.list().size());
    }
    finally {
      SwingUtilities.invokeAndWait(() -> {
        t.dispose();
        main.dispose();
      });
      if (before == null) book.delete();
      else Files.write(book.toPath(), before);
    }
  }
}
