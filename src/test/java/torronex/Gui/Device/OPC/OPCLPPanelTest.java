/*
 * Fills an OPCStandIn with value history for two items and reads it through OPCLPPanel, which
 * builds an LPTableModel in its reader thread. The test sets the date range on the event thread
 * and clicks read. It then joins p.reader and polls p.model, since the model appears only when the
 * read is done. Column 0 holds the time and the other columns follow the channel numbers.
 */
package torronex.Gui.Device.OPC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.OPC.OPCDataType;
import torronex.Device.OPC.OPCDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.Tools.Toolbox;

import java.nio.file.Files;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.opc.OPCStandIn;

/**
 * The "lastprofil" tab reads the value history of the gateway into its table, one row per
 * time with each row's own values in channel order.
 */
public class OPCLPPanelTest {

	BasicMainPanel mainPanel = new BasicMainPanel() {
		public void setActive() {
		}

		public void setInActive() {
		}

		public void init() {
		}
	};

	@BeforeAll
	static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("opcpanel").toString());
	}

	@Test
	void readsValueHistoryIntoTable() throws Exception {
		try (OPCStandIn standIn = new OPCStandIn(0)) {
			// Truncates now to a 15-minute boundary and goes back one hour, e.g. 10:37:12 becomes
			// 09:30:00, so all four history points lie in the past.
			long t0 = System.currentTimeMillis() / 900000L * 900000L - 3600000L;
			standIn.addItem("A", "VT_R8", 0, t0);
			standIn.addItem("B", "VT_R8", 0, t0);
			for (int i = 0; i < 4; i++) {
				standIn.addHistory("A", t0 + i * 900000L, 10 + i);
			}
			// B has a value only at the second time, so row 0 must show an empty cell for B while
			// row 1 shows 99.0.
			standIn.addHistory("B", t0 + 900000L, 99);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort OPC");
			OPCDevice device = (OPCDevice) address.createDevice(new BasicDeviceType(35, 0, "OPC"), null, "OPCPanel");
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.createOPCChannel("A", "Kanal A", 1, OPCDataType.VT_R8);
			device.createOPCChannel("B", "Kanal B", 2, OPCDataType.VT_R8);
			OPCLPPanel p = new OPCLPPanel(null, mainPanel, device);
			SwingUtilities.invokeAndWait(() -> {
				p.initComponents();
				p.jFTFrom.setDate(new Date(t0));
				p.jFTTill.setDate(new Date(t0 + 3 * 900000L));
			});
			p.jBRead.doClick();
			// The join waits at most 30 s; the loop below then gives the model up to 50 × 100 ms
			// more.
			p.reader.join(30000);
			for (int i = 0; i < 50 && p.model == null; i++) {
				Thread.sleep(100);
			}
			LPTableModel model = p.model;
			assertNotNull(model);
			// The range t0 to t0 + 3 × 900000 ms gives four rows, with both ends included.
			assertEquals(4, model.getRowCount());
			assertEquals("Kanal B", model.getColumnName(2));
			assertEquals(Toolbox.getTimeString(t0), model.getValueAt(0, 0));
			assertEquals("10.0", model.getValueAt(0, 1));
			assertEquals("", model.getValueAt(0, 2));
			assertEquals("11.0", model.getValueAt(1, 1));
			assertEquals("99.0", model.getValueAt(1, 2));
			assertEquals("13.0", model.getValueAt(3, 1));
			device.close(() -> "test");
		}
	}
}
