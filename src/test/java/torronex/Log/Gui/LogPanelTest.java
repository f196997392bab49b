/*
 * Starts a MainLogService on a free port and adds one job entry and one TCP entry to the
 * LogCenter. It then selects the job type in a LogPanel and clicks read. The panel's text must
 * hold the job entry and not the TCP one.
 */
package torronex.Log.Gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Log.LogCenter;
import torronex.Log.LogData;
import torronex.Log.MainLogService;
import torronex.TCPPort;

import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Log window: "Lesen" asks the log service of the program for the entries of one type and shows
 * them.
 */
public class LogPanelTest
{
	@Test
	void showsTheJobEntriesFromTheLogService() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("logpanel").toString());
		int port;
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		// Set before the panel is built, to the same port the service below listens on.
		MainLogService.PORT_PROGRAM = port;
		MainLogService service = new MainLogService(port);
		service.start();
		TCPPort p = new TCPPort("127.0.0.1:1");
		LogCenter.getDefault().add(LogData.JOB_TEXT, p, "Job Testeintrag");
		LogCenter.getDefault().add(LogData.TCP_DATA, p, "TCP Testdaten");
		LogPanel panel = new LogPanel();
		SwingUtilities.invokeAndWait(() -> {
			panel.jCBType.setSelectedIndex(LogData.JOB_TEXT);
			panel.jBRead.doClick();
		});
		// The read button comes back on once reading has ended; after up to ten seconds of
		// polling, 300 ms more are allowed before the text is taken.
		for (int i = 0; i < 100 && !panel.jBRead.isEnabled(); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		String text = panel.getText();
		assertTrue(text.contains("Job Testeintrag") && !text.contains("TCP Testdaten"), text);
		service.stopIt();
	}
}
