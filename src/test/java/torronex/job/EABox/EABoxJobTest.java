/*
 * Tests EABoxJob and EABoxMonitorJob against an EABoxStandIn, with device() building a saved,
 * active device for each server under a name made unique by count. The first test checks the
 * stored periods, the gradual clock step and a rerun over stored data. The second shows that a
 * period read ends when the box does not answer. The third runs the monitor job twice and expects
 * one set per run.
 */
package torronex.job.EABox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.Common.BasicReader;
import torronex.Device.EABox.EABoxDevice;
import torronex.Device.EABox.Reader.EABoxPeriodReader;
import torronex.Device.MSL.MSLTestSupport;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox.EABoxStandIn;

/**
 * The EA-Box service job stores the periods of its range and sets the box clock; the
 * meter-count monitor stores the counts and ends its run after its time, run after run.
 */
public class EABoxJobTest
{
	static int count = 0;

	@BeforeAll
	static void database() throws Exception
	{
		MSLTestSupport.home();
		MSLTestSupport.useDatabase();
	}

	/**
	 * Creates a device, connects it to the server's port, activates and saves it, then wraps it
	 * for the database; the counter keeps names apart between tests.
	 */
	static DBEABoxDevice device(EABoxStandIn standIn) throws Exception
	{
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort EABoxJob" + (++count));
		EABoxDevice device = (EABoxDevice)address.createDevice(new BasicDeviceType(6, 0, "EA-Box"), null,
				"EABoxJob" + count);
		MSLTestSupport.connect(device, standIn.getPort());
		device.setIsActive(true);
		device.save();
		return new DBEABoxDevice(device, DBHandler.getDefault().getDBFactory());
	}

	@Test
	void storesPeriodsAndSetsClock() throws Exception
	{
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 2 * 86400000L, now);
			// The box clock starts ten minutes (600000 ms) behind.
			standIn.setTime(now - 600000L);
			DBEABoxDevice dbDevice = device(standIn);
			// till is an hour before the last period, and from is 6 hours before till.
			long till = standIn.periods().lastKey() - 3600000L;
			long from = till - 6 * 3600000L;
			new EABoxJob(dbDevice, from, till).execute();

			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, till);
			// The expected count is the periods after from up to and including till, the bounds of
			// subMap(from, false, till, true).
			assertEquals(standIn.periods().subMap(from, false, till, true).size(), sets.size());
			assertEquals(till, sets.get(sets.size() - 1).getTimeStamp());
			assertNotNull(sets.get(0).getChannelData(8));
			// the clock is moved towards the time by at most a minute a run (at the end of a
			// quarter hour only up to its last second)
			long offset = System.currentTimeMillis() - standIn.getTime();
			// Starting 600000 behind, a step of at most 60000 leaves at least 540000. The lower
			// bound allows 10 seconds of slack, and the upper bound demands at least 500 ms of
			// movement.
			assertTrue(offset > 530000L && offset < 599500L, "clock " + offset);
			// a second run over the stored range ends normally
			new EABoxJob(dbDevice, from, till).execute();
			// The rerun must leave the count unchanged, so stored periods are not doubled.
			assertEquals(sets.size(), dbDevice.getDBDevice().dataSets(from, till).size());
			dbDevice.getEABoxDevice().close(MSLTestSupport.OWNER);
		}
	}

	@Test
	void periodReadEndsWhenBoxIsSilent() throws Exception
	{
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			EABoxDevice device = device(standIn).getEABoxDevice();
			// Short start and maximum time-outs make the read of a silent box give up quickly.
			device.setStartTimeOut(300L);
			device.setMaxTimeOut(500L);
			// With the server on address 2, the box gives this device no answer.
			standIn.setAddress(2);
			long now = System.currentTimeMillis();
			EABoxPeriodReader reader = new EABoxPeriodReader(device, now - 6 * 3600000L, now);
			MSLTestSupport s = new MSLTestSupport();
			BasicReader.startReader(s, s, reader);
			reader.join(20000L);
			// alive is taken before stopIt, so stopping the thread cannot hide a reader that
			// failed to end within 20 s. The thread is stopped and the device closed before the
			// assertion, so the port is freed either way.
			boolean alive = reader.isAlive();
			reader.stopIt();
			device.close(MSLTestSupport.OWNER);
			assertFalse(alive);
		}
	}

	@Test
	void monitorStoresCountsAndEndsEachRun() throws Exception
	{
		try(EABoxStandIn standIn = new EABoxStandIn(0))
		{
			standIn.setMeterCount(0, 5000);
			DBEABoxDevice dbDevice = device(standIn);
			EABoxMonitorJob job = new EABoxMonitorJob(dbDevice);
			// maxTime of 3000 bounds each monitor run, and every run must finish within the 20 s
			// checked below.
			job.maxTime = 3000L;
			for(int run = 0; run < 2; run++)
			{
				long start = System.currentTimeMillis();
				// The device is opened again before each run.
				dbDevice.getEABoxDevice().open(MSLTestSupport.OWNER);
				// lastSave is reset before each run, and the test expects one stored set per run,
				// two in all.
				job.lastSave = 0;
				job.execute();
				assertTrue(System.currentTimeMillis() - start < 20000L, "run " + run);
			}
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(0, System.currentTimeMillis() + 1000L);
			assertEquals(2, sets.size());
			assertNotNull(sets.get(1).getChannelData(8));
		}
	}
}
