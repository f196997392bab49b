/*
 * Tests EBoxJob against an MSLStandIn filled with three days of periods, on a device connected
 * through MSLTestSupport. One request stores the periods of a six-hour range, and its sub job
 * stores one device state. A second request over the same range must leave the count unchanged.
 */
package torronex.job.EBox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.MSL.EBoxDevice;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The E-Box job asked for a range stores its periods and its sub job the device state.
 */
public class EBoxJobTest
{
	@BeforeAll
	static void database() throws Exception
	{
		MSLTestSupport.home();
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesPeriods() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 3 * 86400000L, now);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort EBox");
			EBoxDevice device = (EBoxDevice)address.createDevice(new BasicDeviceType(7, 0, "E-Box"), null, "EBox_Job");
			MSLTestSupport.connect(device, standIn.getPort());
			device.save();
			DBEBoxDevice dbDevice = new DBEBoxDevice(device, DBHandler.getDefault().getDBFactory());
			// till is the last period itself, and from is 6 hours earlier.
			long till = standIn.periods().lastKey();
			long from = till - 6 * 3600000L;
			new EBoxJob(dbDevice, from, till).execute();
			// Sets are asked for with period 900, and from + 1 leaves out a set stamped exactly at
			// from, matching the exclusive lower bound of subMap below.
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSetsWithPeriod(900, from + 1, till);
			assertEquals(standIn.periods().subMap(from, false, till, true).size(), sets.size());
			// One device state up to a minute past now shows that the sub job stored its state
			// once.
			assertEquals(1, dbDevice.getDBDevice().deviceStates(10, now + 60000).size());
			// a second request over the stored range ends normally
			new EBoxJob(dbDevice, from, till).execute();
			assertEquals(sets.size(), dbDevice.getDBDevice().dataSetsWithPeriod(900, from + 1, till).size());
			device.close(MSLTestSupport.OWNER);
		}
	}
}
