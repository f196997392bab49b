/*
 * Runs the OPC input tab against an OPCStandIn with two items. Each click on jBReadPaths lists one
 * namespace level into pathModel; a selected row plus jBNewChannel creates an OPCChannel;
 * jBReadValues writes current values into jTAValues. Clicks and table reads go to the event thread
 * through invokeAndWait. The reads finish later, so every check waits with waitFor.
 */
package torronex.Gui.Device.OPC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.OPC.OPCChannel;
import torronex.Device.OPC.OPCDataType;
import torronex.Device.OPC.OPCDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;

import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.opc.OPCStandIn;

/**
 * The device tab of an OPC gateway reads the namespace level by level (GetList) into its
 * path table; an item chosen there becomes a channel of the device, whose current value the tab
 * reads (GetItemValues).
 */
public class OPCInputPanelTest {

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
		System.setProperty("user.home", Files.createTempDirectory("opcinput").toString());
	}

	/**
	 * Polls the condition on the event thread every 100 ms for at most 150 rounds (15 s) and
	 * returns its last result. An exception from the condition is wrapped, so invokeAndWait
	 * reports it as an InvocationTargetException.
	 */
	static boolean waitFor(Callable<Boolean> c) throws Exception {
		// One-element array so the lambda run on the event thread can hand its result back.
		boolean[] b = new boolean[1];
		for (int i = 0; i < 150 && !b[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				try {
					b[0] = c.call();
				}
				catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
		return b[0];
	}

	@Test
	void browsesNamespaceAndMakesItemAChannel() throws Exception {
		try (OPCStandIn standIn = new OPCStandIn(0)) {
			standIn.addItem("Anlage.Kessel.Temperatur", "VT_R8", 61.5, 0);
			standIn.addItem("Anlage.Zaehler", "VT_I4", 5, 0);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort OPC");
			OPCDevice device = (OPCDevice) address.createDevice(new BasicDeviceType(35, 0, "OPC"), null, "OPCBrowse");
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			OPCInputPanel p = new OPCInputPanel(null, mainPanel, device);
			// With no row selected the read lists the top level only: one row, Anlage, with the
			// path in column 1.
			SwingUtilities.invokeAndWait(() -> p.jBReadPaths.doClick());
			assertTrue(waitFor(() -> p.pathModel.getRowCount() == 1));
			assertEquals("Anlage", p.pathModel.getValueAt(0, 1));
			// Selecting Anlage and reading again replaces the rows with its children,
			// Anlage.Kessel then Anlage.Zaehler.
			SwingUtilities.invokeAndWait(() -> {
				p.jTablePaths.setRowSelectionInterval(0, 0);
				p.jBReadPaths.doClick();
			});
			assertTrue(waitFor(() -> p.pathModel.getRowCount() == 2));
			assertEquals("Anlage.Kessel", p.pathModel.getValueAt(0, 1));
			SwingUtilities.invokeAndWait(() -> {
				p.jTablePaths.setRowSelectionInterval(1, 1);
				p.jBNewChannel.doClick();
			});
			// Row 1 is Anlage.Zaehler; as the first channel it gets number 1 and keeps the item's
			// VT_I4 type.
			OPCChannel c = device.findOPCChannel("Anlage.Zaehler");
			assertEquals(1, c.getChannelNr());
			assertEquals(OPCDataType.VT_I4, c.getOPCDataType());
			// From the same tab, the current value of the new channel is listed
			SwingUtilities.invokeAndWait(() -> p.jBReadValues.doClick());
			// The integer 5 is listed as 5.0 after the channel name; the text after the
			// parenthesis is not checked.
			assertTrue(waitFor(() -> p.jTAValues.getText().startsWith(c.getName() + ": 5.0 (")), p.jTAValues.getText());
			device.close(() -> "test");
		}
	}
}
