package torronex.Gui.Device.SML;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.SML.SMLDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.EHZ.EHZVLPanel;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sml.SMLStandIn;

/**
 * The SML device tab: "Lesen" waits for the data the meter pushes and lists its values.
 */
public class SMLPanelTest
{
	/**
	 * Port owner passed to both open and close, so the device is released by the same owner that
	 * claimed it.
	 */
	static final PortOwner OWNER = () -> "test";
	/**
	 * Main panel whose callbacks do nothing, because this test has no main window to switch active
	 * or inactive.
	 */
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

	@BeforeAll
	static void home() throws Exception
	{
		// Points the home directory at a fresh temp folder, so any files the device or panel write
		// do not touch a real profile.
		System.setProperty("user.home", Files.createTempDirectory("SMLpanel").toString());
	}

	@Test
	void readButtonListsPushedValues() throws Exception
	{
		try (SMLStandIn standIn = new SMLStandIn(0))
		{
			// The first value, 98765432, is expected further down as 9876543.2, one tenth of the
			// raw count.
			standIn.setValues(98765432L, 1000L, -250);
			SMLDevice device = SMLDevice.createDevice(null, null, "SMLPanel");
			// Turned off so the TCP address set below is used for the link.
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			assertEquals(Port.PORT_OK, device.open(OWNER));
			SMLInputPanel input = new SMLInputPanel(null, mainPanel, device);
			// The SML input panel is expected to hold exactly one sub-panel, an EHZVLPanel.
			assertEquals(1, input.subPanels().size());
			EHZVLPanel p = (EHZVLPanel) input.subPanels().get(0);
			p.initComponents();
			assertEquals("Aktuelle Werte", p.getPanelName());
			p.jBRead_actionPerformed(null);
			// Polls at most 150 times 100 ms, about 15 s, and stops as soon as any text shows up.
			for (int i = 0; i < 150 && p.jTAValues.getText().isEmpty(); i++)
			{
				Thread.sleep(100);
			}
			// Runs an empty task on the event thread and waits for it, so text updates queued
			// before it have been applied when the text is checked.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(p.jTAValues.getText().contains("2 1-0:1.8.0*255 9876543.2"), p.jTAValues.getText());
			// The listener is removed before the device is closed, so the panel gets no further
			// events during shutdown.
			input.removeListener();
			device.close(OWNER);
		}
	}
}
