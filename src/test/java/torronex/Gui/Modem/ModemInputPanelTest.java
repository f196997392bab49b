/*
 * Writes a modem file for "Pool1" that points at an ATModemStandIn on a local port, reloads the
 * modem list, and checks that ModemInputPanel lists the modem and shows its port. After "Test" is
 * pressed, the result arrives later, so the test polls for up to 10 s until the text holds OK and
 * the button is enabled again. It then requires that "Fehler" does not appear.
 */
package torronex.Gui.Modem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Modem;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.modem.ATModemStandIn;

/**
 * Modem settings and test: the stored modem is listed, and "Test" sends AT and the init strings
 * to the modem (ModemCheck) and reports OK.
 */
public class ModemInputPanelTest
{
	@Test
	void testsTheStoredModem() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("modempanel").toString());
		try (ATModemStandIn atModem = new ATModemStandIn(0))
		{
			// The file uses CRLF-separated Key=value lines and must be in the modem folder before
			// resetList is called.
			try (FileWriter w = new FileWriter(new File(Modem.getModemFolder(), "Pool1.txt")))
			{
				w.write("Name=Pool1\r\nBaud=9600\r\nPort=127.0.0.1:" + atModem.getPort()
						+ "\r\nPorttype=3\r\nFirstInit=ATZ\r\nSecInit=ATE1\r\n");
			}
			// Reloads the modem list so it picks up the file just written.
			Modem.resetList();
			ModemInputPanel p = new ModemInputPanel();
			SwingUtilities.invokeAndWait(() -> p.jLModem.setSelectedIndex(0));
			assertTrue(p.getModem() != null && p.getModem().getName().equals("Pool1"));
			assertTrue(p.jTFPort.getText().equals("127.0.0.1:" + atModem.getPort()), p.jTFPort.getText());
			SwingUtilities.invokeAndWait(() -> p.jBTest.doClick());
			String s = "";
			// Waits for both OK and the re-enabled button before the whole text is checked.
			for (int i = 0; i < 100 && !(s.contains("OK") && p.jBTest.isEnabled()); i++)
			{
				Thread.sleep(100);
				s = p.getText();
			}
			assertTrue(s.contains("OK") && !s.contains("Fehler"), s);
		}
	}
}
