/*
 * Reads the Vida84 load profile through the first tab of its input panel from a Vida84StandIn on a
 * local TCP port. The test opens the device first, then builds only that tab, fills the
 * Vida84StandIn, presses "lesen" and polls for up to 30 s for rows. The try-with-resources closes
 * the Vida84StandIn after the listener is removed and the device is closed.
 */
package torronex.Gui.Device.Vida84;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.Device.Vida84.Vida84Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.vida84.Vida84StandIn;

/**
 * From its tab, the Vida84 load profile "lesen" shows the logged rows from the day before its
 * "ab" time.
 */
public class Vida84PanelTest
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
	void loadProfileTabShowsTheLoggedRows() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("vida84panel").toString());
		try (Vida84StandIn standIn = new Vida84StandIn(0))
		{
			Vida84Device device = Vida84Device.createDevice(null, null, "Vida84Panel");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			assertEquals(Port.PORT_OK, device.open(OWNER));
			Vida84LPPanel lp = (Vida84LPPanel) new Vida84InputPanel(null, mainPanel, device).subPanels().get(0);
			lp.initComponents();
			// Takes the "ab" time in whole seconds.
			long day = ((Date) lp.jFTFrom.getValue()).getTime() / 1000 * 1000;
			// Fills three days of records ending 1 ms before "ab", of which only the last day is
			// expected.
			standIn.fill(day - 3 * 86400000L, day - 1, 2);
			lp.jBRead_actionPerformed(null);
			// Stops polling at the first row, so the empty invokeAndWait after the loop is what
			// lets the remaining queued table updates run before the count.
			for (int i = 0; i < 300 && lp.jTableLP.getRowCount() == 0; i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
			// the day before "ab": 96 quarter hours
			assertEquals(96, lp.jTableLP.getRowCount());
			lp.removeListener();
			device.close(OWNER);
		}
	}
}
