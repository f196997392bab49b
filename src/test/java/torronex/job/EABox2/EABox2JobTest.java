/*
 * Tests EABox2Job against a ModbusStandIn with one EABox2Slave at unit 1, on a device connected
 * through MSLTestSupport and saved before the job runs. The first test checks the number, the last
 * time stamp and the channels of the stored sets. The second checks where the job puts a late box
 * clock.
 */
package torronex.job.EABox2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.MSL.MSLTestSupport;

import java.util.Calendar;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox2.EABox2Slave;
import standin.modbus.ModbusStandIn;

/**
 * The EA-Box 2 service job reads the memory configuration and the load profile of its range
 * through file records and stores one data set per record, with the channels of the kinds the
 * memory holds.
 */
public class EABox2JobTest
{
	@BeforeAll
	static void database() throws Exception
	{
		MSLTestSupport.home();
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesLoadProfileOfRange() throws Exception
	{
		try(ModbusStandIn standIn = new ModbusStandIn(0, false))
		{
			EABox2Slave slave = standIn.add(new EABox2Slave(1));
			// Holding register 317 gets 1 + 4 before the run, and the assertions below expect
			// channels 9 and 17 but no channel 1 in the stored sets.
			slave.setHolding(317, 1 + 4);
			long now = System.currentTimeMillis();
			// Records cover the last day, so the range below lies inside them.
			slave.fillRecords(now - 86400000L, now);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort EABox2");
			EABox2Device device = (EABox2Device)address.createDevice(new BasicDeviceType(34, 0, "EA-Box 2"), null,
					"EABox2Job");
			MSLTestSupport.connect(device, standIn.getPort());
			device.setIsActive(true);
			device.save();
			DBEABox2Device dbDevice = new DBEABox2Device(device, DBHandler.getDefault().getDBFactory());
			// Last full quarter hour minus one hour; for example, at 10:37 till is 09:30 and from
			// is 03:30.
			long till = now - now % 900000L - 3600000L;
			long from = till - 6 * 3600000L;
			new EABox2Job(dbDevice, from, till).execute();

			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, till);
			// Six hours of quarters is 24 steps, and with both from and till stored that makes 25
			// sets.
			assertEquals(25, sets.size());
			assertEquals(till, sets.get(sets.size() - 1).getTimeStamp());
			assertNotNull(sets.get(0).getChannelData(9));
			assertNotNull(sets.get(0).getChannelData(17));
			assertNull(sets.get(0).getChannelData(1));
			device.close(MSLTestSupport.OWNER);
		}
	}

	/** With clock sync, a box two hours behind, at minute 5, is pushed to minute 14 of its quarter. */
	@Test
	void pushesLateClockToEndOfQuarter() throws Exception
	{
		try(ModbusStandIn standIn = new ModbusStandIn(0, false))
		{
			EABox2Slave slave = standIn.add(new EABox2Slave(1));
			slave.setHolding(317, 1 + 4);
			Calendar c = Calendar.getInstance();
			// Moves two hours back and sets the minute to 5, while seconds and milliseconds stay
			// as they are.
			c.add(Calendar.HOUR_OF_DAY, -2);
			c.set(Calendar.MINUTE, 5);
			slave.setTime(c.getTimeInMillis());
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort EABox2 Uhr");
			EABox2Device device = (EABox2Device)address.createDevice(new BasicDeviceType(34, 0, "EA-Box 2"), null,
					"EABox2Uhr");
			MSLTestSupport.connect(device, standIn.getPort());
			device.setIsActive(true);
			device.save();
			DBEABox2Device dbDevice = new DBEABox2Device(device, DBHandler.getDefault().getDBFactory());
			long now = System.currentTimeMillis();
			// The job covers the last hour, and the slave clock is checked after it.
			new EABox2Job(dbDevice, now - 3600000L, now).execute();

			c.setTimeInMillis(slave.getTime());
			// The minute is read back in local time from the slave clock after the job.
			assertEquals(14, c.get(Calendar.MINUTE));
			device.close(MSLTestSupport.OWNER);
		}
	}
}
