package torronex.Gui.Device.EABox.Camping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Port;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The camping frame (Main CAMPING) lists the 8 meters of each active EA-Box, reads all
 * counts and relays, and switches the relay of one meter.
 */
public class CampingFrameTest
{
	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
		BasicDevice.relodedList();
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws Exception
	{
		// Polls every 200 ms for up to 150 rounds, about 30 seconds, and returns quietly on
		// timeout, so the assertion after each call reports the failure.
		for(int i = 0; i < 150 && !done.getAsBoolean(); i++) Thread.sleep(200);
	}

	@Test
	void readsAllMetersAndSwitchesARelay() throws Exception
	{
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			standIn.setMeterCount(3, 4000);
			// 0x08 is 1 << 3, the bit the test later computes for meter index 3, so that meter
			// starts switched on.
			standIn.setRelais(0x08);
			// The port in the name gives each run a distinct device.
			EABoxDevice device = EABoxDevice.createDevice(null, null, "Camping" + standIn.getPort());
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setDeviceAddress(1);
			device.setIsActive(true);
			device.meterFactors()[3] = 0.5;
			// Saved before the frame is built, so the box and its factor are among what the frame
			// lists.
			device.save();

			CampingFrame frame = new CampingFrame(null);
			MeterPanel meterPanel = frame.getCampingPanel().meterPanel1;
			MeterTableModel model = meterPanel.getModel();
			// Eight rows, one per meter of the single box.
			assertEquals(8, model.getRowCount());
			frame.getCampingPanel().readAll();
			waitFor(() -> "Fertig".equals(frame.getCampingPanel().statusPanel.getText()));
			assertEquals("Fertig", frame.getCampingPanel().statusPanel.getText());

			MeterObject meter = null;
			// If no row has index 3, meter stays null and the next line fails with a
			// NullPointerException.
			for(MeterObject m : model.values()) if(m.index == 3) meter = m;
			assertTrue(meter.getRelaisStatus());
			assertTrue(meter.getMeterCount() >= 4000, "" + meter.getMeterCount());
			// With the factor 0.5 set above, a count of 4000 gives 2000 on both sides.
			assertEquals(meter.getMeterCount() * 0.5, meter.getMeterCount() * meter.getFactor());

			// Takes the first row unless it is meter 3, else the second, so the switched meter is
			// never the preset one.
			MeterObject other = model.values().get(0) == meter ? model.values().get(1) : model.values().get(0);
			other.getButtonOn().doClick();
			final int bit = 1 << other.index;
			waitFor(() -> (standIn.getRelais() & bit) != 0 && other.getRelaisStatus());
			// The click adds its own bit and leaves bit 3 untouched; for index 0 this is 0x08 |
			// 0x01 = 0x09.
			assertEquals(0x08 | bit, standIn.getRelais());
			assertTrue(other.getRelaisStatus());
			frame.setVisible(false);
		}
	}
}
