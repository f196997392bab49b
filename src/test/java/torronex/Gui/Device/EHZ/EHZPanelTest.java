/*
 * Points an EHZ device over TCP at a local EHZStandIn loaded with five values, opens it under a
 * fixed owner, and takes the single sub-panel of its input panel. Pressing read is followed by
 * polling the value area until it has text, a flush of the event queue, and a check for one
 * formatted line. The listener is then removed and the port closed under the same owner.
 */
package torronex.Gui.Device.EHZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.EHZ.EHZDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ehz.EHZStandIn;

/**
 * The EHZ device tab: "Lesen" waits for the data the meter pushes and lists its values.
 */
public class EHZPanelTest
{
	/**
	 * The same owner opens and closes the port.
	 */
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

	@BeforeAll
	static void home() throws Exception
	{
		// Each run gets its own empty home folder, so nothing left in an earlier home is used.
		System.setProperty("user.home", Files.createTempDirectory("EHZpanel").toString());
	}

	@Test
	void readButtonListsPushedValues() throws Exception
	{
		try (EHZStandIn standIn = new EHZStandIn(0))
		{
			// The second value, 1500.25, is the one that the checked line shows as
			// 00001500.2500*kWh.
			standIn.setValues(2000.5, 1500.25, 500.25, 10.0, 1234.5);
			EHZDevice device = EHZDevice.createDevice(null, null, "EHZPanel");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			assertEquals(Port.PORT_OK, device.open(OWNER));
			EHZInputPanel input = new EHZInputPanel(null, mainPanel, device);
			assertEquals(1, input.subPanels().size());
			EHZVLPanel p = (EHZVLPanel) input.subPanels().get(0);
			p.initComponents();
			assertEquals("Aktuelle Werte", p.getPanelName());
			p.jBRead_actionPerformed(null);
			// Up to 150 polls of 100 ms; polling stops at the first text.
			for (int i = 0; i < 150 && p.jTAValues.getText().isEmpty(); i++)
			{
				Thread.sleep(100);
			}
			// Lets event-thread updates queued before this point finish, so the text is complete
			// before it is checked.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(p.jTAValues.getText().contains("2  1-0:1.8.1*255  00001500.2500*kWh"), p.jTAValues.getText());
			input.removeListener();
			device.close(OWNER);
		}
	}
}
