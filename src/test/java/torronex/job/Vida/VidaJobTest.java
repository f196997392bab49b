/*
 * Runs VidaJob twice against a VidaStandIn that requires a password: once over from..till and once
 * over a range that also covers the four periods after till. The test checks that opening the
 * device logs in once, that from is left out while till is kept, and that the second run meets
 * rows already stored yet still ends normally and adds the new ones.
 */
package torronex.job.Vida;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.Vida.VidaDevice;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.vida.VidaStandIn;

/**
 * The Vida122 service job logs in with the device's password, reads the records after from
 * and stores those up to till as one data package.
 */
public class VidaJobTest
{
	static final PortOwner OWNER = () -> "test";

	@BeforeAll
	static void database() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("vidajob").toString());
		MSLTestSupport.useDatabase();
	}

	@Test
	void logsInAndStoresTheRecordsOfItsRange() throws Exception
	{
		try (VidaStandIn standIn = new VidaStandIn(0))
		{
			// The last full PERIOD start before now.
			long till = System.currentTimeMillis() / VidaStandIn.PERIOD * VidaStandIn.PERIOD - VidaStandIn.PERIOD;
			// Eight periods before till; since from is left out, the range yields eight rows.
			long from = till - 8 * VidaStandIn.PERIOD;
			// One day of records before from and four periods after till, with three channels per
			// record.
			standIn.fill(from - 86400000L, till + 4 * VidaStandIn.PERIOD, 3);
			// The same password is set on both sides; open() below must use it to log in.
			standIn.setPassword("geheim");
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort VidaJob");
			VidaDevice device = (VidaDevice) address.createDevice(new BasicDeviceType(8, 0, "Vida122"), null, "VidaJob");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setPassword("geheim");
			device.setIsActive(true);
			device.save();
			assertEquals(Port.PORT_OK, device.open(OWNER));
			// One login, made by open() itself, before any job runs.
			assertEquals(1, standIn.getLoginCount());
			DBVidaDevice dbDevice = new DBVidaDevice(device, DBHandler.getDefault().getDBFactory());
			new VidaJob(dbDevice, from, till).execute();
			// a request over the stored range and the hour after it ends normally and stores that hour
			new VidaJob(dbDevice, from, till + 4 * VidaStandIn.PERIOD).execute();
			// The first run stored 8 sets and the second adds the 4 after till: 8 + 4 = 12.
			assertEquals(12, dbDevice.getDBDevice().dataSets(from, till + 4 * VidaStandIn.PERIOD).size());
			device.close(OWNER);

			// rows after from up to till: 8 quarter hours, 3 channels each
			assertEquals(8, dbDevice.getDBDevice().dataSets(from, till).size());
			// The first set is one PERIOD after from, so from is not stored; in the check after
			// this, 97 is the first record after from and 97 * 3 + 0.5 = 291.5 is its value for c
			// = 2.
			assertEquals(from + VidaStandIn.PERIOD, dbDevice.getDBDevice().dataSets(from, till).get(0).getTimeStamp());
			// from is the stand-in's record 96; channel c of record n holds n * (c + 1) + 0.5
			assertEquals(97 * 3 + 0.5, device.vidaData(from, till).get(0).getDouble(2), 0.001);
		}
	}
}
