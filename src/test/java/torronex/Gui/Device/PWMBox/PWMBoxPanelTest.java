/*
 * Starts a PWMBoxStandIn with duty 17.5 on channel 0 and opens a TCP PWMBoxDevice on it. The test
 * then presses read on the first tab of PWMBoxInputPanel. The log line appears later, so it polls
 * jTFLog for up to 10 s and flushes the event queue before checking.
 */
package torronex.Gui.Device.PWMBox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.PWMBox.PWMBoxDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.pwmbox.PWMBoxStandIn;

/**
 * The PWM box tab's "lesen" shows the box's log line.
 */
public class PWMBoxPanelTest
{
	static final PortOwner OWNER = () -> "test";
	final BasicMainPanel mainPanel = new BasicMainPanel()
	{
		public void setActive()
		{
		}

		public void setInActive()
		{
		}

		public void init()
		{
		}
	};

	@Test
	void readButtonShowsTheLogLine() throws Exception
	{
		// Points user.home at a fresh temporary directory before the device is created.
		System.setProperty("user.home", Files.createTempDirectory("pwmpanel").toString());
		try (PWMBoxStandIn standIn = new PWMBoxStandIn(0))
		{
			standIn.setDuty(0, 17.5);
			PWMBoxDevice device = PWMBoxDevice.createDevice(null, null, "PWMPanel");
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			assertEquals(Port.PORT_OK, device.open(OWNER));
			PWMBoxLogPanel log = (PWMBoxLogPanel) new PWMBoxInputPanel(null, mainPanel, device).subPanels().get(0);
			log.initComponents();
			log.jBRead_actionPerformed(null);
			for (int i = 0; i < 100 && log.jTFLog.getText().isEmpty(); i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
			// Decimals use a comma, so 17.5 appears as 17,5, followed by 0,0.
			assertTrue(log.jTFLog.getText().startsWith("17,5;0,0;"), log.jTFLog.getText());
			// The listener is removed before the device is closed.
			log.removeListener();
			device.close(OWNER);
		}
	}
}
