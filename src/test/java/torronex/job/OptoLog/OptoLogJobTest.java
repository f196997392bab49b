package torronex.job.OptoLog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.OptoLog.OptoLogDevice;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.optolog.OptoLogStandIn;

/**
 * The OptoLog service job stores the period values of its range and sets the device clock.
 */
public class OptoLogJobTest
{
	@BeforeAll
	static void database() throws Exception
	{
		MSLTestSupport.home();
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesPeriodValuesAndSetsClock() throws Exception
	{
		try(OptoLogStandIn standIn = new OptoLogStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 2 * 86400000L, now);
			standIn.setTime(now - 600000L);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort OptoLogJob");
			OptoLogDevice device = (OptoLogDevice)address.createDevice(new BasicDeviceType(9, 0, "OptoLog"), null,
					"OptoLogJob");
			MSLTestSupport.connect(device, standIn.getPort());
			device.setIsActive(true);
			device.save();
			DBOptoLogDevice dbDevice = new DBOptoLogDevice(device, DBHandler.getDefault().getDBFactory());
			// Till lies one hour before the last served period, and from lies 30 hours before
			// till, well inside the two filled days.
			long till = standIn.periods().lastKey() - 3600000L;
			long from = till - 30 * 3600000L;
			new OptoLogJob(dbDevice, from, till).execute();

			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, till);
			// a row stands at the end of its quarter hour
			assertEquals(standIn.periods().subMap(from - OptoLogStandIn.PERIOD, false, till - OptoLogStandIn.PERIOD, true)
					.size(), sets.size());
			// The newest set carries till itself, which matches a row being stamped at the end of
			// its quarter hour.
			assertEquals(till, sets.get(sets.size() - 1).getTimeStamp());
			assertNotNull(sets.get(0).getChannelData(1));
			assertTrue(Math.abs(standIn.getTime() - System.currentTimeMillis()) < 5000L);
			// a request over the stored range and the hour after it ends normally and stores that hour
			new OptoLogJob(dbDevice, from, till + 3600000L).execute();
			// The extra hour adds four quarter-hour sets to those stored by the first run.
			assertEquals(sets.size() + 4, dbDevice.getDBDevice().dataSets(from, till + 3600000L).size());
			device.close(MSLTestSupport.OWNER);
		}
	}
}
