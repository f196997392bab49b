/*
 * Drives the Borgfeld import the way a user would: the main window's menu action, then the
 * dialog's Auswahl button and file chooser, all on the Swing event thread. The first test saves
 * one MSL3 with a meter at primary address 5 and writes a three-sheet workbook whose rows point at
 * that device and at two unsaved ones. It then polls until the import has run and checks both the
 * dialog's info text and the device read back from disk. The second test hands a one-sheet
 * workbook straight to importData and expects an error text.
 */
package torronex.Borgfeld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torronex.Gui.SwingTestSupport.find;
import static torronex.Gui.SwingTestSupport.shown;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDevice;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Gui.MainFrame;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.Test;

/**
 * Borgfeld import of the tools menu: each row of the chosen .xls (sheets Strom, Wärme, Wasser, the
 * MSL name in another column on each) names the logged M-Bus channel of the meter with its primary
 * address in the MSL3 of that name; the device is saved and rows without a meter are listed.
 * A workbook without the three sheets is reported as an error.
 */
class BorgfeldDialogTest {

  /**
   * Writes each cell as a text Label in row r, column by column from 0, so cells[11] lands in
   * column 11 and empty strings only hold places.
   */
  static void row(WritableSheet s, int r, String... cells) throws Exception {
    for (int c = 0; c < cells.length; c++) s.addCell(new Label(c, r, cells[c]));
  }

  @Test
  void namesTheLoggedChannelOfTheMeterAndListsTheRest() throws Exception {
    // user.home is set to a new temporary folder before any device is made, so files placed under
    // the home folder by this test go there.
    File home = Files.createTempDirectory("borgfeld").toFile();
    System.setProperty("user.home", home.getPath());
    DefaultAddress address = new DefaultAddress();
    address.setName("Borgfeld");
    MSL3Device device = MSL3Device.createDevice(address, null, "MSL3 Haus 2", 0);
    MSL3MBusDevice meter = device.getMBusConfig().createMSL3MBusDevice("WMZ", 0);
    meter.setAddress(5);
    // The meter gets two channels; the assertions below expect the first to keep the name M5_1 and
    // the second to take the Wärme row's name.
    meter.mBusChannel().add(new MSL3MBusChannel(meter, "M5_1#0#12#0#120#0#false#1.0#null#0"));
    meter.mBusChannel().add(new MSL3MBusChannel(meter, "M5_2#1#4#0#6#0#true#1.0#kWh#0"));
    device.save();

    File xls = new File(home, "borgfeld.xls");
    WritableWorkbook w = Workbook.createWorkbook(xls);
    WritableSheet strom = w.createSheet("Strom", 0);
    WritableSheet waerme = w.createSheet("Wärme", 1);
    WritableSheet wasser = w.createSheet("Wasser", 2);
    for (WritableSheet s : new WritableSheet[] {strom, waerme, wasser}) {
      // The header goes in row 2 and data from row 3, with the MSL header in column 11 on all
      // three sheets.
      row(s, 2, "Nr", "Wohnung", "Seriennummer", "Primär", "", "", "", "", "", "", "", "MSL");
    }
    // The Strom row names "MSL3 Haus 1" in column 7 and the Wasser row names "MSL3 Haus 9" in
    // column 12, neither of them saved, so both are expected in the list; Wasser appears under its
    // column-8 text Kaltwasser. The Wärme row names "msl3 haus 2" in column 11 in lower case with
    // primary address 5, so it must match the saved device and meter regardless of case.
    row(strom, 3, "1", "Whg 1", "111", "7", "", "", "", "MSL3 Haus 1");
    row(waerme, 3, "2", "Whg 2", "222", "5", "", "", "", "", "", "", "msl3 haus 2");
    row(wasser, 3, "3", "Whg 2", "333", "5", "", "", "Kaltwasser", "", "", "", "", "MSL3 Haus 9");
    w.write();
    w.close();

    MainFrame main = new MainFrame();
    // The menu action is queued on the event thread, and shown waits for the dialog; the Auswahl
    // click opens the chooser, whose selection is then approved on the event thread.
    SwingUtilities.invokeLater(() -> main.jMIBorgfeld_actionPerformed(null));
    BorgfeldDialog d = shown(BorgfeldDialog.class);
    SwingUtilities.invokeLater(() -> find(d, AbstractButton.class, "Auswahl").doClick());
    JFileChooser chooser = shown(JFileChooser.class);
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(xls);
      chooser.approveSelection();
    });
    // Polls up to 50 times at 100 ms, five seconds in all, for the Import button to become enabled
    // after the file is chosen; the same is done below for the info text to list Kaltwasser, the
    // last expected row.
    for (int i = 0; i < 50 && !d.getJBImport().isEnabled(); i++) Thread.sleep(100);
    SwingUtilities.invokeAndWait(() -> d.getJBImport().doClick());
    for (int i = 0; i < 50 && !d.getInfoPanel().getText().contains("Kaltwasser"); i++) Thread.sleep(100);
    String text = d.getInfoPanel().getText();
    assertTrue(text.contains("Whg 1 Strom") && text.contains("Whg 2 Kaltwasser"), text);
    assertFalse(text.contains("Wärme"), text);

    // The device is read back from its file: channel 0 keeps M5_1 and channel 1 now carries the
    // apartment plus the sheet name.
    MSL3Device read = (MSL3Device) BasicDevice.relodedList().get(0);
    MSL3MBusDevice m = read.getMBusConfig().mBusDevices().get(0);
    assertEquals("M5_1", m.mBusChannel().get(0).getName());
    assertEquals("Whg 2 Wärme", m.mBusChannel().get(1).getName());
    SwingUtilities.invokeAndWait(() -> {
      d.dispose();
      main.dispose();
    });
  }

  @Test
  void workbookWithoutThreeSheetsIsReported() throws Exception {
    // With only a Strom sheet, the import is expected to write an info text beginning with Fehler.
    File xls = File.createTempFile("borgfeld", ".xls");
    WritableWorkbook w = Workbook.createWorkbook(xls);
    row(w.createSheet("Strom", 0), 3, "1", "Whg 1", "111", "7", "", "", "", "MSL3 Haus 1");
    w.write();
    w.close();
    BorgfeldDialog d = new BorgfeldDialog(null);
    // The file is set directly on the dialog's field, bypassing the chooser.
    d.file = xls;
    d.importData();
    // An empty invokeAndWait returns only after the tasks queued earlier on the event thread have
    // run, so any text the import posted there is in place before the check.
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(d.getInfoPanel().getText().startsWith("Fehler"), d.getInfoPanel().getText());
    SwingUtilities.invokeAndWait(d::dispose);
  }
}
