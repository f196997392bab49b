/*
 * Checks that an EDLJob run for a six-hour range against a local MSLStandIn stores one 900-second
 * data set per quarter hour, and that repeating the same range neither fails nor duplicates sets.
 * MSLTestSupport prepares the home directory and the database once before all tests. The test
 * builds the device, connects it to the server's port and saves it, then wraps it in DBEDLDevice
 * before running the job.
 */
package torronex.job.EDL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.EDL.EDLDevice;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The EDL service job asked for a range stores its periods.
 */
public class EDLJobTest
{
	@BeforeAll
	static void database() throws Exception
	{
		MSLTestSupport.home();
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesRange() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			long now = System.currentTimeMillis();
			// Periods cover the whole last day, so the requested range lies well inside them.
			standIn.fillPeriods(now - 86400000L, now);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort EDL");
			EDLDevice device = (EDLDevice)address.createDevice(new BasicDeviceType(31, 0, "EDL"), null, "EDL_Job");
			MSLTestSupport.connect(device, standIn.getPort());
			device.save();
			DBEDLDevice dbDevice = new DBEDLDevice(device, DBHandler.getDefault().getDBFactory());
			// The range ends one hour before the last period and starts six hours earlier. That
			// gives 6 × 3600000 / 900000 = 24 quarter hours, the count asserted below, with the
			// 24th set stamped exactly at till.
			long till = standIn.periods().lastKey() - 3600000L;
			long from = till - 6 * 3600000L;
			new EDLJob(dbDevice, from, till).execute();
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSetsWithPeriod(900, from, till);
			assertEquals(24, sets.size());
			assertEquals(till, sets.get(23).getTimeStamp());
			// a second request over the stored range ends normally
			new EDLJob(dbDevice, from, till).execute();
			// The count stays at 24, so the rerun writes no duplicate sets.
			assertEquals(24, dbDevice.getDBDevice().dataSetsWithPeriod(900, from, till).size());
			device.close(MSLTestSupport.OWNER);
		}
	}
}
