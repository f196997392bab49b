/*
 * Tests ILonDataPanel in two ways. One builds a device of type 17 through DefaultAddress, points
 * it at a local i.LON simulator, clicks the write and read buttons and watches the info panel
 * text. The other switches Main's write permission off by reflection and checks the write buttons.
 * waitFor polls the info panel for an expected marker.
 */
package torronex.Gui.Device.ILon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.ILon.ILonDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Main;
import torronex.Port;

import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ilon.ILonStandIn;

/**
 * The data tab of the i.LON writes a value to a data point and reads it back, against the
 * i.LON stand-in.
 */
public class ILonDataPanelTest {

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
		// A fresh temporary folder as user.home keeps saved device files out of the real home
		// directory.
		System.setProperty("user.home", Files.createTempDirectory("ilonpanel").toString());
	}

	/**
	 * Polls up to 100 times at 100 ms and returns silently after about 10 seconds; the following
	 * assertion then reports the failure.
	 */
	static void waitFor(ILonDataPanel p, String text) throws Exception {
		for (int i = 0; i < 100 && !p.infoPanel.getText().contains(text); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void writesAndReadsDataPoint() throws Exception {
		try (ILonStandIn standIn = new ILonStandIn(0)) {
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort iLON");
			// The result is cast to ILonDevice, so type number 17 must yield an i.LON device.
			ILonDevice device = (ILonDevice) address.createDevice(new BasicDeviceType(17, 0, "iLON"), null, "iLONPanel");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			ILonDataPanel p = new ILonDataPanel(null, mainPanel, device);
			// Components are built on the event thread before the fields are filled.
			SwingUtilities.invokeAndWait(p::initComponents);
			p.jTFPoint.setText("NVL_nvoSoll");
			p.jTFValue.setText("22.5");
			p.jBWrite.doClick();
			// "write:" appearing in the info panel marks the write as done before the simulator's
			// point is checked.
			waitFor(p, "write:");
			assertEquals("22.5", standIn.getPoint("NVL_nvoSoll"));
			p.jBReadTime.doClick();
			waitFor(p, "read:");
			assertTrue(p.infoPanel.getText().contains("NVL_nvoSoll: 22.5  read:AL_NO_CONDITION"), p.infoPanel.getText());
		}
	}

	@Test
	void writeStaysOffWithoutWriteRights() throws Exception {
		ILonDataPanel p = new ILonDataPanel(null, mainPanel, null);
		SwingUtilities.invokeAndWait(p::initComponents);
		// canWrite is a static field of Main, changed by reflection; the finally block sets it
		// back to true so later tests keep write access.
		Field f = Main.class.getDeclaredField("canWrite");
		f.setAccessible(true);
		f.setBoolean(null, false);
		try {
			// After setActive, neither write button may be enabled.
			p.setActive();
			assertFalse(p.jBWrite.isEnabled() || p.jBWriteIdentifier.isEnabled());
		}
		finally {
			f.setBoolean(null, true);
		}
	}
}
