/*
 * Checks MSL2Job on a local MSLStandIn. A six-hour range stores sets with data for every logged
 * input, and the sub job stores a device state. Repeating the range adds nothing, and a stored
 * M-Bus definition does not stop the range from being stored. MSL2SubJob.checkTime moves a late
 * clock forward. The device helper saves an MSL2 device with input 0 as a logged impulse input,
 * and callers connect it themselves when they need the server.
 */
package torronex.job.MSL2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.MSL2.MSL2Device;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The MSL2 job asked for a range stores its periods per logged channel and its sub job the
 * device state.
 */
public class MSL2JobTest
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
			// The two server channels match inputs 0 and 1, which are enabled below.
			standIn.setChannelCount(2);
			standIn.setMSL2Config(new byte[] {3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
			standIn.fillPeriods(now - 86400000L, now);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort MSL2");
			MSL2Device device = (MSL2Device)address.createDevice(new BasicDeviceType(18, 0, "MSL2"), null, "MSL2_Job");
			// Both inputs are set as impulse inputs and logged.
			device.getMSL2Config().setInputImpuls(0, true);
			device.getMSL2Config().setInputImpuls(1, true);
			device.getMSL2Config().setInputLog(0, true);
			device.getMSL2Config().setInputLog(1, true);
			MSLTestSupport.connect(device, standIn.getPort());
			device.save();
			DBMSL2Device dbDevice = new DBMSL2Device(device, DBHandler.getDefault().getDBFactory());
			long from = standIn.periods().lastKey() - 6 * 3600000L;
			long till = standIn.periods().lastKey();
			new MSL2Job(dbDevice, from, till).execute();
			// from + 1 leaves out a set stamped exactly at from; six hours of quarter hours still
			// give at least 24 sets.
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from + 1, till);
			assertTrue(sets.size() >= 24, "data sets " + sets.size());
			DataSet last = sets.get(sets.size() - 1);
			assertEquals(till, last.getTimeStamp());
			// Channel 2 holding data shows that the second input was stored, not only the first.
			assertNotNull(last.getChannelData(2));
			assertEquals(1, dbDevice.getDBDevice().deviceStates(10, now + 60000).size());
			// a second request over the stored range ends normally
			new MSL2Job(dbDevice, from, till).execute();
			// The same count after the repeat means no duplicates were written.
			assertEquals(sets.size(), dbDevice.getDBDevice().dataSets(from + 1, till).size());
			device.close(MSLTestSupport.OWNER);
		}
	}

	static DBMSL2Device device(String name) throws Exception
	{
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort " + name);
		MSL2Device device = (MSL2Device)address.createDevice(new BasicDeviceType(18, 0, "MSL2"), null, name);
		device.getMSL2Config().setInputImpuls(0, true);
		device.getMSL2Config().setInputLog(0, true);
		device.save();
		return new DBMSL2Device(device, DBHandler.getDefault().getDBFactory());
	}

	@Test
	void storesRangeWithMBusDefinitionNotRead() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			standIn.setChannelCount(1);
			standIn.setMSL2Config(new byte[] {3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
			standIn.fillPeriods(System.currentTimeMillis() - 86400000L, System.currentTimeMillis());
			DBMSL2Device dbDevice = device("MSL2_MBusDef");
			MSLTestSupport.connect(dbDevice.getMSL2Device(), standIn.getPort());
			// The definition is added after the device is saved, and its third argument is null;
			// the job must still store the range.
			dbDevice.getMSL2Device().mBusDefinitions().add(new CMBusDefinition(0, 4, null));
			long till = standIn.periods().lastKey();
			new MSL2Job(dbDevice, till - 3600000L, till).execute();
			// Querying the single instant till returns the set at the end of the range.
			assertEquals(till, dbDevice.getDBDevice().dataSets(till, till).get(0).getTimeStamp());
			dbDevice.getMSL2Device().close(MSLTestSupport.OWNER);
		}
	}

	@Test
	void lateClockAtQuarterStartGoesForward() throws Exception
	{
		Calendar current = Calendar.getInstance();
		current.set(2026, Calendar.MARCH, 2, 10, 40, 0);
		Calendar late = (Calendar)current.clone();
		// On the same hour the clock shows minute 15, a quarter-hour start 25 minutes behind
		// current's minute 40.
		late.set(Calendar.MINUTE, 15);
		// checkTime changes late in place, and the assert then reads the result.
		new MSL2SubJob(new MSL2Job(device("MSL2_Clock"))).checkTime(late, current);
		// Minute 29 lies after the quarter start but before current's minute 40.
		assertEquals(29, late.get(Calendar.MINUTE));
	}
}
