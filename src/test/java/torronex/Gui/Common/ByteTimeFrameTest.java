/*
 * Opens ByteTimeFrame through MainFrame's converter menu action and checks three conversions: hex
 * seconds from a chosen base year, an M-Bus type F date, and milliseconds since 1970. Everything
 * runs in one event-thread task; the menu action shows the frame at once, so it can be picked from
 * Window.getWindows directly afterwards.
 */
package torronex.Gui.Common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.Gui.MainFrame;

import java.awt.Window;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Byte/time converter of the tools menu: hex seconds from the start of a year, an M-Bus date and
 * time (type F) and milliseconds since 1970 become a date.
 */
class ByteTimeFrameTest {

  @Test
  void convertsHexSecondsMBusDateAndMilliseconds() throws Exception {
    System.setProperty("user.home", Files.createTempDirectory("converter").toString());
    // The expected texts are local-time formatting, so the default zone is fixed to keep them the
    // same on any machine.
    java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
    ByteTimeFrame[] f = new ByteTimeFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      MainFrame main = new MainFrame();
      main.jMIConverter_actionPerformed(null);
      for (Window w : Window.getWindows()) {
        if (w instanceof ByteTimeFrame && w.isShowing()) f[0] = (ByteTimeFrame) w;
      }
      ByteTimeFrame t = f[0];
      // The hex bytes 00 00 01 00 are 0x100 = 256 seconds, which is 4 min 16 s past midnight on
      // the first day of the base year. Setting the base to 2000 changes only the year in the
      // result.
      t.jTFBytes.setText("00 00 01 00");
      t.bCalc.doClick();
      assertEquals("01.01.1970 00:04:16", t.jTFTime.getText());
      t.getJTFTimeBase().setValue(2000);
      t.bCalc.doClick();
      assertEquals("01.01.2000 00:04:16", t.jTFTime.getText());

      // The radio stays on M-Bus date and time for the rest of the test, including the 13-digit
      // input below, which is expected to be read as milliseconds since 1970.
      t.getRbMBusDateTime().doClick();
      t.jTFBytes.setText("35 0A 0A 23");
      t.bCalc.doClick();
      assertEquals("10.03.2016 10:53:00", t.jTFTime.getText());

      t.jTFBytes.setText("1700000000000");
      t.bCalc.doClick();
      assertEquals("14.11.2023 23:13:20", t.jTFTime.getText());
      t.jBEnd.doClick();
      main.dispose();
    });
  }
}
