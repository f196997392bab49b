/*
 * Drives the Vida input panel's data and load-profile tabs against a VidaStandIn listening on a
 * local TCP port. Before each test, open() creates a fresh VidaStandIn and a newly named
 * VidaDevice, builds every sub-panel and saves the password through the first tab, and only then
 * opens the device. After each test, close() removes the panel's listener, closes the device and
 * then the VidaStandIn. The button handlers are called directly and finish later, so each test
 * polls with waitFor until the panel shows a result and then asserts.
 */
package torronex.Gui.Device.Vida;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Vida.VidaDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.vida.VidaStandIn;

/**
 * The Vida122 tabs: the load profile after the "ab" time, and the clock set, clock read and
 * gateway read of the data tab, each after the login with the device's password.
 */
public class VidaPanelTest
{
	static final PortOwner OWNER = () -> "test";
	/**
	 * Gives each test's device its own name, VidaPanel1, VidaPanel2 and so on.
	 */
	static int count = 0;
	/**
	 * Set by the main panel's setActive and setInActive and read by the polling test thread, so it
	 * is volatile to make those writes visible there.
	 */
	volatile boolean active = true;
	final BasicMainPanel mainPanel = new BasicMainPanel()
	{
		public void setActive()
		{
			active = true;
		}

		public void setInActive()
		{
			active = false;
		}

		public void init()
		{
		}
	};
	VidaStandIn standIn = null;
	VidaDevice device = null;
	VidaInputPanel input = null;

	@BeforeAll
	static void home() throws Exception
	{
		// Runs once for the class, so every device and option the program keeps under the home
		// folder goes to one fresh temporary folder.
		System.setProperty("user.home", Files.createTempDirectory("vidapanel").toString());
	}

	@BeforeEach
	void open() throws Exception
	{
		// Port 0 leaves the choice of port open; getPort tells the device which port to connect
		// to.
		standIn = new VidaStandIn(0);
		standIn.setPassword("geheim");
		device = VidaDevice.createDevice(null, null, "VidaPanel" + (++count));
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		input = new VidaInputPanel(null, mainPanel, device);
		// The components must be built before the password field below can be written and saved.
		for (DeviceSubPanel p : input.subPanels())
		{
			p.initComponents();
		}
		((VidaDataPanel) input.subPanels().get(0)).jTFPassword.setText("geheim");
		input.subPanels().get(0).save();
		assertEquals(Port.PORT_OK, device.open(OWNER));
	}

	@AfterEach
	void close() throws Exception
	{
		input.removeListener();
		device.close(OWNER);
		standIn.close();
	}

	static void waitFor(java.util.function.BooleanSupplier c) throws Exception
	{
		// Polls every 100 ms for up to 300 tries (30 s) and returns even when the condition never
		// holds, which leaves the failure to the assertion. The empty invokeAndWait then lets
		// every event queued so far run first, such as table updates.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void loadProfileTabReadsTheRecordsAfterItsTime() throws Exception
	{
		VidaLPPanel lp = (VidaLPPanel) input.subPanels().get(1);
		// Cuts the "ab" time to whole seconds, for example 1234567890123 ms becomes 1234567890000,
		// so it lines up with the records filled below.
		long from = ((Date) lp.jFTFrom.getValue()).getTime() / 1000 * 1000;
		// Fills records from one day before "ab" to 20 periods after it, but only the 20 records
		// after "ab" are expected in the table.
		standIn.fill(from - 86400000L, from + 20 * VidaStandIn.PERIOD, 2);
		lp.jBRead_actionPerformed(null);
		waitFor(() -> lp.jTableLP.getRowCount() > 0);
		assertEquals(20, lp.jTableLP.getRowCount());
		// The first row lies one period after "ab", so a record exactly at "ab" is not read.
		assertEquals(from + VidaStandIn.PERIOD, device.vidaData().get(0).getTime());
		assertEquals(97 * 2 + 0.5, device.vidaData().get(0).getDouble(1), 0.001);
	}

	@Test
	void dataTabSetsAndReadsTheClockAndReadsTheGateway() throws Exception
	{
		VidaDataPanel data = (VidaDataPanel) input.subPanels().get(0);
		// Sets the VidaStandIn's clock an hour behind, so only a successful write can bring it
		// within 5 s of now.
		standIn.setTime(System.currentTimeMillis() - 3600000L);
		data.jBWriteTime_actionPerformed(null);
		waitFor(() -> active);
		assertTrue(active);
		assertTrue(Math.abs(standIn.getTime() - System.currentTimeMillis()) < 5000);
		data.jBReadTime_actionPerformed(null);
		// Reading the clock fills jTFTime, and device.getTime must then also be within 5 s of now;
		// the field text is the failure message.
		waitFor(() -> data.jTFTime.getText().length() > 0);
		assertTrue(Math.abs(device.getTime() - System.currentTimeMillis()) < 5000, data.jTFTime.getText());
		data.jBReadGateway_actionPerformed(null);
		waitFor(() -> data.jTFGateway.getText().length() > 0);
		// Expects the gateway text exactly as the VidaStandIn reports it.
		assertEquals("192168001001", data.jTFGateway.getText());
	}
}
