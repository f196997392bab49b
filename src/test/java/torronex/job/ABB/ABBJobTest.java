/*
 * Runs ABBJob against a local ABBStandIn over TCP, with a temporary user.home and the test
 * database, then checks what the database and the raw data file hold. Each test builds, saves and
 * opens a device aimed at the server's port, wraps it in a DBABBDevice and calls execute,
 * sometimes twice to prove a rerun over stored rows. try-with-resources closes the server, and the
 * device is closed with the same owner that opened it.
 */
package torronex.job.ABB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.ABB.ABBDevice;
import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Port;
import torronex.PortOwner;
import torronex.VLData;

import frontoffice.Database.Communication.DataPackage;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.abb.ABBStandIn;

/**
 * The ABB service job reads the billing list into this month's clearing set and the load
 * profile of its range into data sets, and keeps the raw exchange; with "sync time" it sets the
 * meter clock. Runs over rows stored already end normally, so does a second billing-list
 * run in one month.
 */
public class ABBJobTest
{
	/**
	 * PortOwner is used as a lambda, so getOwnerName is its only abstract method; this one owner
	 * both opens and closes the device.
	 */
	static final PortOwner OWNER = () -> "test";

	@BeforeAll
	static void database() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("abbjob").toString());
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesBillingListAndLoadProfile() throws Exception
	{
		try (ABBStandIn standIn = new ABBStandIn(0))
		{
			// Rounds now down to a whole PERIOD and steps one more back, so till is the start of
			// the last completed period; for example, now at 10.4 periods gives till at 9 periods.
			long till = System.currentTimeMillis() / ABBStandIn.PERIOD * ABBStandIn.PERIOD - ABBStandIn.PERIOD;
			// from lies 12 periods before till, so from, till and the 11 periods between them make
			// the 13 data sets expected below.
			long from = till - 12 * ABBStandIn.PERIOD;
			// The profile starts a day before from, so the job's whole range lies inside the
			// server's data.
			standIn.fillProfile(from - 86400000L, till);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort ABBJob");
			ABBDevice device = (ABBDevice) address.createDevice(new BasicDeviceType(4, 0, "ABB"), null, "ABBJob");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setIsActive(true);
			device.save();
			assertEquals(Port.PORT_OK, device.open(OWNER));
			DBABBDevice dbDevice = new DBABBDevice(device, DBHandler.getDefault().getDBFactory());
			new ABBJob(dbDevice, from, till).execute();

			Calendar c = Calendar.getInstance();
			// Calendar.MONTH is zero-based and is passed as it is; this month's clearing set must
			// exist after the billing-list read.
			assertNotNull(dbDevice.getDBDevice().getClearingSet(c.get(Calendar.YEAR), c.get(Calendar.MONTH)));
			assertEquals(13, dbDevice.getDBDevice().dataSets(from, till).size());
			File raw = device.getRawDataFile();
			// The raw exchange goes to the device's raw data file, which must therefore be
			// non-empty.
			assertTrue(raw.length() > 0);
			// a second run in the same process (this month's clearing set stored) over the stored range
			new ABBJob(dbDevice, from - 4 * ABBStandIn.PERIOD, till).execute();
			// The range now starts 4 periods earlier, so 4 new sets plus the 13 stored ones make
			// 17, and no stored set is doubled.
			assertEquals(17, dbDevice.getDBDevice().dataSets(from - 4 * ABBStandIn.PERIOD, till).size());
			device.close(OWNER);
		}
	}

	@Test
	void setsTheMeterClock() throws Exception
	{
		try (ABBStandIn standIn = new ABBStandIn(0))
		{
			// The meter clock starts an hour behind, so the check after the job shows that the
			// sync moved it.
			standIn.setTime(System.currentTimeMillis() - 3600000L);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort ABBClock");
			ABBDevice device = (ABBDevice) address.createDevice(new BasicDeviceType(4, 0, "ABB"), null, "ABBClock");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			// Data reading is off and clock sync is on for this run.
			device.setReadData(false);
			device.setSyncTime(true);
			assertEquals(Port.PORT_OK, device.open(OWNER));
			// Cynox test mode: a row at the latest billing time stamp is stored already
			device.readVL(null);
			// Ends as the largest VLData time, or 0 if the list is empty.
			long vlTime = 0;
			for (VLData v : device.vlData())
				vlTime = Math.max(vlTime, v.getTime());
			DBABBDevice dbDevice = new DBABBDevice(device, DBHandler.getDefault().getDBFactory());
			DataPackage stored = DataPackage.create(dbDevice.getDBDevice());
			// One row with the value 1.0 is stored at that time, so the job meets a row it already
			// has.
			stored.createRow(vlTime).add(1.0);
			DBHandler.getDefault().getDBFactory().storeDataPackage(stored);
			ABBJob job = new ABBJob(dbDevice);
			job.execute();
			// Only the stored row lies up to vlTime, so the job must not add a second one there.
			assertEquals(1, dbDevice.getDBDevice().dataSets(0, vlTime).size());
			// After the job the meter clock must be within 5 seconds of the system clock, and the
			// message shows the clock on failure.
			assertTrue(Math.abs(standIn.getTime() - System.currentTimeMillis()) < 5000, "meter clock " + standIn.getTime());
			// a second run in this mode in the same month stores its own clearing set
			device.setSyncTime(false);
			ABBJob again = new ABBJob(dbDevice);
			again.execute();
			// The second run's clearingSet must exist and have its own ID, not the ID of the first
			// run's set.
			assertTrue(again.clearingSet.exists() && again.clearingSet.getID() != job.clearingSet.getID());
			device.close(OWNER);
		}
	}
}
