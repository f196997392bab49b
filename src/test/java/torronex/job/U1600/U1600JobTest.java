/*
 * Stores a U1600 logger's records through U1600Job into the database that
 * MSLTestSupport.useDatabase() prepares, then reads the data sets back. The device is opened
 * before the job and closed after it, so the job works on a port that is already open. The range
 * lies on U1600StandIn.PERIOD boundaries, so every stored time stamp falls on a period start.
 */
package torronex.job.U1600;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.U1600.U1600Device;
import torronex.Port;
import torronex.PortOwner;

import frontoffice.Database.Communication.DataSet;

import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.u1600.U1600StandIn;

/**
 * The U1600 service job selects the logger, asks the record indexes of its range, reads the
 * records of channels 2..4 and stores them as quarter-hour data sets.
 */
public class U1600JobTest
{
	/**
	 * The same owner is passed to open and close, so the port is released by the owner that took
	 * it.
	 */
	static final PortOwner OWNER = () -> "test";

	@BeforeAll
	static void database() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("u1600job").toString());
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesTheRecordsOfItsRange() throws Exception
	{
		try (U1600StandIn standIn = new U1600StandIn(0))
		{
			// The last full period start before now: now rounded down to a multiple of PERIOD,
			// minus one period.
			long till = System.currentTimeMillis() / U1600StandIn.PERIOD * U1600StandIn.PERIOD - U1600StandIn.PERIOD;
			// Both from and till are stored here, so the range holds 40 period starts, as the size
			// check expects.
			long from = till - 39 * U1600StandIn.PERIOD;
			// Records start a day before from and end four periods after till, so the device holds
			// data outside the range and the job must keep to it.
			standIn.fill(from - 86400000L, till + 4 * U1600StandIn.PERIOD);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort U1600Job");
			U1600Device device = (U1600Device) address.createDevice(new BasicDeviceType(12, 0, "U1600"), null, "U1600Job");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			// Only channels 2 to 4; the null check for channel 5 below shows that nothing outside
			// this range is stored.
			device.setFromChannel(2);
			device.setTillChannel(4);
			device.setIsActive(true);
			device.save();
			assertEquals(Port.PORT_OK, device.open(OWNER));
			DBU1600Device dbDevice = new DBU1600Device(device, DBHandler.getDefault().getDBFactory());
			new U1600Job(dbDevice, from, till).execute();
			device.close(OWNER);

			ArrayList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, till);
			assertEquals(40, sets.size());
			// The first set is at from itself, so from counts as part of the range for this job.
			assertEquals(from, sets.get(0).getTimeStamp());
			assertNotNull(sets.get(0).getChannelData(4));
			// In the check that follows, column 1 is channel 3, the second of channels 2..4, so
			// the value is 96 * 3 + 0.25 = 288.25.
			assertNull(sets.get(0).getChannelData(5));
			// from is the stand-in's record 96: channel c holds 96 * c + 0.25
			assertEquals(96 * 3 + 0.25, device.lpData().get(0).getDouble(1), 0.001);
		}
	}
}
