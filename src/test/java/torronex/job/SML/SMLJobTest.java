/*
 * Runs SMLJob once against a local SMLStandIn that pushes three meter values. The test opens the
 * device under OWNER before the job and closes it at the end. It checks the decoded SML entries on
 * the device, the channels created for the entries with a unit and the single data set stored.
 */
package torronex.job.SML;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.SML.SMLData;
import torronex.Device.SML.SMLDevice;
import torronex.Port;
import torronex.PortOwner;

import frontoffice.Database.Communication.Channel;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sml.SMLStandIn;

/**
 * The SML service job reads the file the meter pushes and stores its values with a unit as
 * channels and one data set.
 */
public class SMLJobTest
{
	/**
	 * The same owner must be used for open and close.
	 */
	static final PortOwner OWNER = () -> "test";

	@BeforeAll
	static void database() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("sml").toString());
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesPushedValues() throws Exception
	{
		try (SMLStandIn standIn = new SMLStandIn(0))
		{
			standIn.setValues(98765432L, 1000L, -250);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort SMLJob");
			SMLDevice device = (SMLDevice) address.createDevice(new BasicDeviceType(33, 0, "SML"), null, "SMLJob");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setIsActive(true);
			device.save();
			assertEquals(Port.PORT_OK, device.open(OWNER));
			DBSMLDevice dbDevice = new DBSMLDevice(device, DBHandler.getDefault().getDBFactory());
			long start = System.currentTimeMillis();
			new SMLJob(dbDevice).execute();

			// Four entries are decoded, and entry 0 has an empty unit.
			assertEquals(4, device.smlData().size());
			SMLData e180 = device.smlData().get(1);
			assertEquals("1-0:1.8.0*255", e180.getChannelName());
			assertEquals("Wh", e180.getUnit());
			assertEquals(9876543.2, e180.getValue(), 0.001);
			assertTrue(e180.isMeterCount());
			assertEquals(-250, device.smlData().get(3).getValue(), 0.001);
			assertEquals("", device.smlData().get(0).getUnit());

			// Only the three entries with a unit become channels, so the entry with the empty unit
			// gets none.
			assertEquals(3, dbDevice.getDBDevice().channels().size());
			Channel c = dbDevice.getDBDevice().getChannel(2);
			assertEquals("1-0:1.8.0*255", c.getName());
			// Channel 2 is the 1-0:1.8.0*255 channel, and it is stored with factor 0.001.
			assertEquals(0.001, c.getFactor(), 1e-9);
			assertEquals(1, dbDevice.getDBDevice().dataSets(start, System.currentTimeMillis()).size());
			device.close(OWNER);
		}
	}
}
