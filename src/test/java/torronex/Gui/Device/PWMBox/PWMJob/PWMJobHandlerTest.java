/*
 * Runs the shared PWMJobHandler against a PWMBoxStandIn with one active and one inactive
 * PWMBoxDevice, then checks the single CSV file it writes and that the PWM boxes end up closed or
 * inactive. A second test checks that PWMJobPanel.write puts its text into the pane on the Swing
 * event thread. The handler is reached through getDefault and stopped after every test.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Gui.SwingTestSupport;
import torronex.Port;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.pwmbox.PWMBoxStandIn;

/**
 * The PWM logging job ("Job starten") writes the log lines of the active boxes into
 * &lt;folder&gt;/&lt;device&gt;_&lt;time&gt;.csv; inactive boxes are left out.
 */
public class PWMJobHandlerTest
{
	PWMBoxStandIn standIn = null;

	@BeforeAll
	static void home() throws Exception
	{
		// The home folder points to a fresh temporary directory before any test, so files placed
		// under it do not mix with earlier runs.
		System.setProperty("user.home", Files.createTempDirectory("pwm").toString());
	}

	@AfterEach
	void close() throws Exception
	{
		// stopJob runs even when a test fails, so the shared handler is not left running into the
		// next test.
		PWMJobHandler.getDefault(null).stopJob();
		if(standIn != null) standIn.close();
	}

	PWMBoxDevice box(String name, boolean active)
	{
		PWMBoxDevice d = PWMBoxDevice.createDevice(null, null, name);
		d.setPortType(Port.PORT_TCPIP);
		d.setTCPAddress("127.0.0.1:" + standIn.getPort());
		d.setIsActive(active);
		return d;
	}

	@Test
	void activeBoxesAreLoggedToCsv() throws Exception
	{
		standIn = new PWMBoxStandIn(0);
		standIn.setDuty(0, 42.5);
		box("PWMActive", true);
		box("PWMInactive", false);
		File folder = Files.createTempDirectory("pwmlog").toFile();
		StringBuffer out = new StringBuffer();
		PWMJobHandler.getDefault((s, t) -> out.append(t)).startJob(folder.getAbsolutePath(), 1);
		File[] files = null;
		for(int i = 0; i < 100; i++)
		{
			files = folder.listFiles();
			// Polling ends once a file exists and the box has answered at least two requests, or
			// after 100 × 100 ms = 10 s.
			if(files.length > 0 && standIn.getRequestCount() >= 2) break;
			Thread.sleep(100);
		}
		PWMJobHandler.getDefault(null).stopJob();
		// the job closes the boxes and its files, then writes END
		for(int i = 0; i < 100 && out.indexOf("END ") < 0; i++)
			Thread.sleep(100);
		assertEquals(1, files.length);
		assertTrue(files[0].getName().startsWith("PWMActive_"), files[0].getName());
		List<String> lines = Files.readAllLines(files[0].toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(lines.size() >= 1, out.toString());
		// A line holds the date and time as dd.MM.yyyy HH:mm:ss, then the duty 42.5 written with a
		// decimal comma as 42,5, and ends in ;1.
		assertTrue(lines.get(0).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d;42,5;0,0;.*;1"), lines.get(0));
		for(BasicDevice d : BasicDevice.list())
		{
			assertTrue(!(d instanceof PWMBoxDevice) || d.isClosed() || !d.isActive());
		}
	}

	@Test
	void panelShowsOutputOnEventThread() throws Exception
	{
		PWMJobPanel panel = new PWMJobPanel(null);
		JTextPane pane = SwingTestSupport.find(panel, JTextPane.class, null);
		boolean[] onEventThread = { true };
		// The &= keeps the flag false once any edit happened off the event thread.
		pane.getDocument().addUndoableEditListener(e -> onEventThread[0] &= SwingUtilities.isEventDispatchThread());
		// the job's threads write as this one does
		panel.write(null, "START\r\n");
		// The empty invokeAndWait runs after any edit queued by write, so the pane's text is final
		// when checked.
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(onEventThread[0] && pane.getText().contains("START"), pane.getText());
	}
}
