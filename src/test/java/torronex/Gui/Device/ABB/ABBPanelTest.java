/*
 * Builds ABBInputPanel for a device connected over TCP/IP to a local ABB simulator and drives its
 * sub-panels directly: saving settings, calling the read buttons' action methods and inspecting
 * the resulting tables. Read results arrive later, so waitFor polls a condition and then flushes
 * the Swing event queue before assertions look at components. mainPanel is a BasicMainPanel whose
 * three methods do nothing.
 */
package torronex.Gui.Device.ABB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.ABB.ABBDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.abb.ABBStandIn;

/**
 * The ABB tabs: settings kept in the device, load profile, billing list and registers
 * read with "Lesen".
 */
public class ABBPanelTest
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

	@BeforeAll
	static void home() throws Exception
	{
		// A fresh temporary folder as user.home keeps files the devices save out of the real home
		// directory.
		System.setProperty("user.home", Files.createTempDirectory("abbpanel").toString());
	}

	/**
	 * Polls up to 200 times at 100 ms, about 20 seconds, and returns even if the condition never
	 * held, leaving the assertion to fail; the empty invokeAndWait lets pending Swing events run
	 * first.
	 */
	static void waitFor(java.util.function.BooleanSupplier c) throws Exception
	{
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void tabsReadProfileAndBillingList() throws Exception
	{
		try (ABBStandIn standIn = new ABBStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillProfile(now - 3 * 86400000L, now);
			// The simulator's password matches the one typed into the settings tab below.
			standIn.setPassword("12");
			ABBDevice device = ABBDevice.createDevice(null, null, "ABBPanel");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			assertEquals(Port.PORT_OK, device.open(OWNER));
			ABBInputPanel input = new ABBInputPanel(null, mainPanel, device);
			String names = "";
			// Each sub-panel is initialised before the casts below use its fields and tables.
			for (DeviceSubPanel p : input.subPanels())
			{
				p.initComponents();
				names += p.getPanelName() + ",";
			}
			assertEquals("Einstellungen,Lastprofil,Verrechnungsliste,Register,", names);

			ABBSettingsPanel settings = (ABBSettingsPanel) input.subPanels().get(0);
			settings.jTFPassword.setText("12");
			settings.jCBSyncTime.setSelected(true);
			// save copies the typed password and the sync check box into the device.
			settings.save();
			assertEquals("12", device.getPassword());
			assertTrue(device.getSyncTime());

			ABBLPPanel lp = (ABBLPPanel) input.subPanels().get(1);
			lp.jBRead_actionPerformed(null);
			waitFor(() -> lp.jTable1.getRowCount() > 0);
			// yesterday 00:00 to today 00:00: 97 quarter hours
			assertEquals(97, lp.jTable1.getRowCount());

			ABBVLPanel vl = (ABBVLPanel) input.subPanels().get(2);
			vl.jBRead_actionPerformed(null);
			waitFor(() -> vl.jTable1.getRowCount() > 0);
			assertTrue(vl.jTable1.getRowCount() >= 6);
			// Listener and device are released before the try block closes the simulator.
			input.removeListener();
			device.close(OWNER);
		}
	}

	@Test
	void registerTabReadsTheReadout() throws Exception
	{
		try (ABBStandIn standIn = new ABBStandIn(0))
		{
			standIn.setEnergy(321.5, 2.25);
			ABBDevice device = ABBDevice.createDevice(null, null, "ABBRegister");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			assertEquals(Port.PORT_OK, device.open(OWNER));
			ABBRegisterPanel register = (ABBRegisterPanel) new ABBInputPanel(null, mainPanel, device).subPanels().get(3);
			register.initComponents();
			// the table takes the new model on the Swing event thread
			boolean[] onEventThread = { true };
			// The listener ANDs in whether each model change runs on the event thread, so a single
			// change from another thread leaves false.
			register.jTable1.addPropertyChangeListener("model", e -> onEventThread[0] &= SwingUtilities.isEventDispatchThread());
			register.jBRead_actionPerformed(null);
			// The read button turns enabled again once the read has finished.
			waitFor(() -> register.jBRead.isEnabled());
			assertTrue(onEventThread[0]);
			String shown = "";
			// Column 0 holds the register code and column 2 its value, joined as code=value; so
			// they can be matched to setEnergy(321.5, 2.25).
			for (int i = 0; i < register.jTable1.getRowCount(); i++)
				shown += register.jTable1.getValueAt(i, 0) + "=" + register.jTable1.getValueAt(i, 2) + ";";
			assertTrue(shown.contains("1.8.0=321.5;") && shown.contains("2.8.0=2.25;"), shown);
			device.close(OWNER);
		}
	}
}
