/*
 * Runs EHZJob against a local EHZStandIn that serves one telegram, then checks the device's value
 * list and the database. It also checks that a failed database write surfaces as SQLException.
 * user.home points at a fresh temp directory before the database opens, so the database file lives
 * there. The second test relies on that to make the file unwritable by swapping it for a
 * directory.
 */
package torronex.job.EHZ;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.EHZ.EHZDevice;
import torronex.Device.EHZ.VLData;
import torronex.Port;
import torronex.PortOwner;

import frontoffice.Database.Communication.Channel;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ehz.EHZStandIn;

/**
 * The EHZ service job takes one pushed telegram and stores each OBIS value (tariff registers
 * in channels of their own) and one data set.
 */
public class EHZJobTest
{
	/**
	 * The port owner passed to open and close in both tests.
	 */
	static final PortOwner OWNER = () -> "test";

	@BeforeAll
	static void database() throws Exception
	{
		// This must come before useDatabase so that the database file is created under this
		// temporary home.
		System.setProperty("user.home", Files.createTempDirectory("ehz").toString());
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesTelegramValues() throws Exception
	{
		try (EHZStandIn standIn = new EHZStandIn(0))
		{
			// These are five values, one per OBIS entry; the second, 1500.25, is checked below as
			// register 1-0:1.8.1*255.
			standIn.setValues(2000.5, 1500.25, 500.25, 10.0, 1234.5);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort EHZJob");
			EHZDevice device = (EHZDevice) address.createDevice(new BasicDeviceType(32, 0, "EHZ"), null, "EHZJob");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setIsActive(true);
			device.save();
			// The job reads from an open port, so the device must be open before execute.
			assertEquals(Port.PORT_OK, device.open(OWNER));
			DBEHZDevice dbDevice = new DBEHZDevice(device, DBHandler.getDefault().getDBFactory());
			// This is taken before the run so that the single data set written by it falls within
			// start and the time of the query.
			long start = System.currentTimeMillis();
			new EHZJob(dbDevice).execute();

			assertEquals(5, device.vlData().size());
			HashSet<Integer> nrs = new HashSet<Integer>();
			for (VLData v : device.vlData())
			{
				nrs.add(v.getChannelNr());
			}
			// A set of five distinct channel numbers proves that no two values share a channel.
			assertEquals(5, nrs.size());
			assertEquals(1500.25, device.vlData().get(1).getValue(), 1e-6);
			assertEquals("1-0:1.8.1*255", device.vlData().get(1).getObis());
			assertEquals(5, dbDevice.getDBDevice().channels().size());
			// The fifth value's channel is looked up in the database by its number to check its
			// factor.
			Channel power = dbDevice.getDBDevice().getChannel(device.vlData().get(4).getChannelNr());
			assertEquals(0.00025, power.getFactor(), 1e-9);
			assertEquals(1, dbDevice.getDBDevice().dataSets(start, System.currentTimeMillis()).size());
			device.close(OWNER);
		}
	}

	/** A run whose data set cannot be written to the database fails. */
	@Test
	void failsWhenDataSetIsNotStored() throws Exception
	{
		try (EHZStandIn standIn = new EHZStandIn(0))
		{
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort EHZ Fehler");
			EHZDevice device = (EHZDevice) address.createDevice(new BasicDeviceType(32, 0, "EHZ"), null, "EHZFehler");
			MSLTestSupport.connect(device, standIn.getPort());
			DBEHZDevice dbDevice = new DBEHZDevice(device, DBHandler.getDefault().getDBFactory());
			// The first run creates the channels while the file is still writable, so the later
			// run can fail only at storing its data set.
			new EHZJob(dbDevice).execute();
			// the channels exist; from now on the database file cannot be written
			File db = new File(System.getProperty("user.home"), "ComServerData/FrontOffice/frontoffice.db");
			File kept = new File(db.getPath() + ".kept");
			// Renaming the file away and creating a directory under its name makes the path
			// unwritable; both steps must succeed for the check to mean anything.
			assertTrue(db.renameTo(kept) && db.mkdir());
			try
			{
				assertThrows(SQLException.class, () -> new EHZJob(dbDevice).execute());
			}
			finally
			{
				// The order matters: the directory must be removed before the kept file can be
				// renamed back, so later tests find the database again.
				db.delete();
				kept.renameTo(db);
				device.close(OWNER);
			}
		}
	}
}
