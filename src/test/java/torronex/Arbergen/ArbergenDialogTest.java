/*
 * Creates an MSL3 device with one meter of serial 12345678 and two channels, and writes a
 * three-sheet workbook. It then drives MainFrame's Arbergen action, the file chooser and the
 * import button on the Swing event thread, polling between steps. Finally it reloads the devices
 * from disk to check the channel names, and reads the info panel for the rows that found no meter.
 */
package torronex.Arbergen;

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
 * Arbergen import of the tools menu: the rows of the chosen .xls name the M-Bus channels of the
 * MSL3 meter with their secondary address (matched by unit, m³ to a channel in litres), the
 * device is saved, and rows without a meter are listed.
 */
class ArbergenDialogTest {

  /**
   * Writes the cells of one row as text labels, cell i into column i.
   */
  static void row(WritableSheet s, int r, String... cells) throws Exception {
    for (int c = 0; c < cells.length; c++) s.addCell(new Label(c, r, cells[c]));
  }

  @Test
  void namesTheChannelsOfTheMetersAndListsTheRest() throws Exception {
    File home = Files.createTempDirectory("arbergen").toFile();
    System.setProperty("user.home", home.getPath());
    DefaultAddress address = new DefaultAddress();
    address.setName("Arbergen");
    MSL3Device device = MSL3Device.createDevice(address, null, "MSL3 Haus 7", 0);
    MSL3MBusDevice meter = device.getMBusConfig().createMSL3MBusDevice("WMZ", 0);
    meter.setSerialNr(12345678);
    // The channel definitions carry kWh and l, while rows 1 and 2 have kWh and m³, so each row
    // must find its channel by unit.
    meter.mBusChannel().add(new MSL3MBusChannel(meter, "M0_1#0#4#0#6#0#true#1.0#kWh#0"));
    meter.mBusChannel().add(new MSL3MBusChannel(meter, "M0_2#1#4#0#19#0#true#1.0#l#0"));
    // Saved so the device is on disk before the import runs.
    device.save();

    File xls = new File(home, "arbergen.xls");
    WritableWorkbook w = Workbook.createWorkbook(xls);
    WritableSheet s = w.createSheet("Wärme", 0);
    String[] head = {"Nr", "Wohnung", "Medium", "Bezeichnung", "Seriennummer", "", "Einheit", "Primär",
        "Sekundär", "", "", "", "Datenlogger"};
    row(s, 0, head);
    // Rows 1 and 2 carry the meter's serial 12345678 in column 8 under Sekundär. Row 3 carries
    // 87654321, which no meter has, so only that row may be listed.
    row(s, 1, "1", "Whg 3", "Wärme", "WMZ Bad", "4711", "", "kWh", "5", "12345678", "", "", "", "DL 1");
    row(s, 2, "2", "Whg 3", "Kaltwasser", "WZ Bad", "4712", "", "m³", "6", "12345678", "", "", "", "DL 1");
    row(s, 3, "3", "Whg 9", "Wärme", "WMZ Flur", "4713", "", "kWh", "7", "87654321", "", "", "", "DL 1");
    // Wasser and Strom hold only the heading, so the import must accept sheets without data rows.
    row(w.createSheet("Wasser", 1), 0, head);
    row(w.createSheet("Strom", 2), 0, head);
    w.write();
    w.close();

    MainFrame main = new MainFrame();
    // invokeLater leaves the test thread free to wait with shown for the dialog that the action
    // opens.
    SwingUtilities.invokeLater(() -> main.jMIArbergen_actionPerformed(null));
    ArbergenDialog d = shown(ArbergenDialog.class);
    SwingUtilities.invokeLater(() -> find(d, AbstractButton.class, "Auswahl").doClick());
    JFileChooser chooser = shown(JFileChooser.class);
    // Selecting and approving the file run on the event thread, and the test waits until both are
    // done.
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(xls);
      chooser.approveSelection();
    });
    // Polls up to 50 times at 100 ms, about 5 seconds, until the import button is enabled after
    // the file was chosen.
    for (int i = 0; i < 50 && !d.getJBImport().isEnabled(); i++) Thread.sleep(100);
    SwingUtilities.invokeAndWait(() -> d.getJBImport().doClick());
    // Waits the same way for the result text, which is checked once it names the missing row.
    for (int i = 0; i < 50 && !d.getInfoPanel().getText().contains("Whg 9"); i++) Thread.sleep(100);
    String text = d.getInfoPanel().getText();
    assertTrue(text.startsWith("Nicht gefunden:") && text.contains("Whg 9 Wärme WMZ Flur"), text);
    assertFalse(text.contains("Whg 3"), text);

    // relodedList reads the devices back from disk, so the names below must have been saved. Each
    // name is the flat plus the medium; for example "Whg 3" and "Wärme" give "Whg 3 Wärme".
    MSL3Device read = (MSL3Device) BasicDevice.relodedList().get(0);
    MSL3MBusDevice m = read.getMBusConfig().mBusDevices().get(0);
    assertEquals("Whg 3 Wärme", m.mBusChannel().get(0).getName());
    assertEquals("Whg 3 Kaltwasser", m.mBusChannel().get(1).getName());
    // Both windows are closed on the event thread so no frame is left behind for later tests.
    SwingUtilities.invokeAndWait(() -> {
      d.dispose();
      main.dispose();
    });
  }
}
