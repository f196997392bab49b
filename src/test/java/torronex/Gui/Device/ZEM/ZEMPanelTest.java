/*
 * Reads a ZEM load profile through the first tab of its input panel from a ZEMStandIn on a local
 * TCP port, with device address 1 and the same password set on both sides. After "lesen" the test
 * waits for the five expected rows and flushes the event queue. It then checks on the event thread
 * that every cell's prepared renderer shows the same text as the table value.
 */
package torronex.Gui.Device.ZEM;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.Device.ZEM.ZEMDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import standin.zem.ZEMStandIn;

/**
 * The ZEM device tab's load profile "lesen" reads the records from the "ab" day
 * into the table, which draws them.
 */
public class ZEMPanelTest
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
	void loadProfileTabReadsTheRecordsOfItsDay() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("zempanel").toString());
		try (ZEMStandIn standIn = new ZEMStandIn(0))
		{
			standIn.setPassword("12");
			ZEMDevice device = ZEMDevice.createDevice(null, null, "ZEMPanel");
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.setPasswort("12");
			assertEquals(Port.PORT_OK, device.open(OWNER));
			ZEMLPPanel lp = (ZEMLPPanel) new ZEMInputPanel(null, mainPanel, device).subPanels().get(0);
			lp.initComponents();
			// Takes the "ab" time in whole seconds.
			long day = ((Date) lp.jFTFrom.getValue()).getTime() / 1000 * 1000;
			// Fills records from one day before "ab" to one hour after it, so the table must hold
			// only the part on the "ab" day.
			standIn.fill(1, day - 86400000L, day + 3600000L);
			lp.jBRead_actionPerformed(null);
			// Waits for all five rows rather than the first one, then flushes the event queue.
			for (int i = 0; i < 300 && lp.jTableLP.getRowCount() < 5; i++)
				Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
			// the "ab" day from 00:00 till 01:00: 5 quarter hours
			assertEquals(5, lp.jTableLP.getRowCount());
			// each cell is drawn by the renderer of its column's class
			SwingUtilities.invokeAndWait(() -> {
				// The cast assumes a JLabel renderer for every column, and assertEquals compares
				// the model value with the label text. The check therefore holds only where the
				// value equals the shown string.
				for (int r = 0; r < lp.jTableLP.getRowCount(); r++)
					for (int c = 0; c < lp.jTableLP.getColumnCount(); c++)
						assertEquals(lp.jTableLP.getValueAt(r, c),
								((JLabel) lp.jTableLP.prepareRenderer(lp.jTableLP.getCellRenderer(r, c), r, c)).getText());
			});
			lp.removeListener();
			device.close(OWNER);
		}
	}
}
