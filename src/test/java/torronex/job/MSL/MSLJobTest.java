/*
 * Runs MSLJob against a local MSLStandIn holding periods, meter counts and one M-Bus meter, then
 * inspects the database. It expects quarter-hour sets since yesterday's midnight, one daily set
 * for counts and meters, and the device state from the sub job. A repeated ranged request must add
 * a second daily set. A second test sets the database device to type 1 and checks the text file
 * the job writes to the viterra folder.
 */
package torronex.job.MSL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Tools.Toolbox;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.msl.MSLMeter;
import standin.msl.MSLStandIn;

/**
 * The scheduled MSL job stores the periods since yesterday, the aggregate meter counts and
 * the M-Bus meters of the tank/heat variant, and the device state read by its sub job.
 */
public class MSLJobTest
{
	@BeforeAll
	static void database() throws Exception
	{
		MSLTestSupport.home();
		MSLTestSupport.useDatabase();
	}

	static MSLDevice device(String name, int port) throws Exception
	{
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort " + name);
		MSLDevice device = (MSLDevice)address.createDevice(new BasicDeviceType(5, 2, "MSL"), null, name);
		MSLTestSupport.connect(device, port);
		device.setIsActive(true);
		device.save();
		return device;
	}

	@Test
	void storesPeriodsCountsAndMeters() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			long now = System.currentTimeMillis();
			// Three days of periods ending an hour ago means more are stored than the job's
			// default range reads.
			standIn.fillPeriods(now - 3 * 86400000L, now - 3600000L);
			standIn.setMeterCounts(0x17, 11, 22, 0, 0);
			standIn.addMeter(new MSLMeter(1, 12345678, 4711000, 123456, 652));
			MSLDevice device = device("MSL_Job", standIn.getPort());
			DBMSLDevice dbDevice = new DBMSLDevice(device, DBHandler.getDefault().getDBFactory());
			MSLJob job = new MSLJob(dbDevice);
			job.execute();

			// This rebuilds the expected start as today's midnight minus one day in the local
			// zone; at 14:00, for example, that is 38 hours back.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			long from = c.getTimeInMillis();
			// tailMap with false counts the periods strictly after from, which the 900-second sets
			// must match.
			long expected = standIn.periods().tailMap(from, false).size();
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSetsWithPeriod(900, from, now);
			assertEquals(expected, sets.size());
			// The 86400-second sets carry the counts and meters, and exactly one is stamped around
			// the run time.
			DBObjectList<DataSet> daily = dbDevice.getDBDevice().dataSetsWithPeriod(86400, now - 1000, now + 60000);
			assertEquals(1, daily.size());
			assertNotNull(daily.get(0).getChannelData(9));
			assertNotNull(dbDevice.getDBDevice().getChannel(9));
			assertNotNull(dbDevice.getDBDevice().getChannel(10));
			// The device-state query must hold exactly the one state written by the sub job.
			assertEquals(1, dbDevice.getDBDevice().deviceStates(10, now + 60000).size());
			// a request over stored periods ends normally and stores the meter counts again
			long till = sets.get(sets.size() - 1).getTimeStamp();
			new MSLJob(dbDevice, till - 3600000L, till).execute();
			// The count rises to 2, so a ranged request stores the counts again even when its
			// periods are already stored.
			assertEquals(2, dbDevice.getDBDevice().dataSetsWithPeriod(86400, now - 1000, System.currentTimeMillis() + 60000).size());
			device.close(MSLTestSupport.OWNER);
		}
	}

	@Test
	void handsViterraDeviceOn() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 86400000L, now - 3600000L);
			standIn.addMeter(new MSLMeter(1, 12345678, 4711000, 123456, 652));
			MSLDevice device = device("MSL_Viterra", standIn.getPort());
			DBMSLDevice dbDevice = new DBMSLDevice(device, DBHandler.getDefault().getDBFactory());
			// Type 1 on the database device makes the job write the viterra file checked below.
			dbDevice.getDBDevice().setType(1);
			long till = standIn.periods().lastKey();
			new MSLJob(dbDevice, till - 3600000L, till).execute();
			java.io.File file = new java.io.File(Toolbox.getWorkPath() + java.io.File.separator + "viterra", "MSL_Viterra.txt");
			java.util.List<String> lines = java.nio.file.Files.readAllLines(file.toPath());
			// The file has four lines, and the last starts with till as a GMT date and time.
			assertEquals(4, lines.size());
			assertTrue(lines.get(3).startsWith(Toolbox.getGMTTimeString("dd.MM.yyyy;HH:mm", till) + ";"), lines.get(3));
			device.close(MSLTestSupport.OWNER);
		}
	}
}
