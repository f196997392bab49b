/*
 * Runs Vida84Job against a Vida84StandIn over a range starting at yesterday's midnight and
 * spanning eight quarter hours, then over the same range extended by four quarter hours. The
 * device is opened before each job and closed right after it, so each run has its own open port.
 * The checks show that from is left out, that till is kept, and that the second run brings the
 * total to twelve rows.
 */
package torronex.job.Vida84;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.Vida84.Vida84Device;
import torronex.Port;
import torronex.PortOwner;

import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.vida84.Vida84StandIn;

/**
 * The Vida84 service job reads the logged CSV over HTTP and stores the rows after from up to
 * till as one data package.
 */
public class Vida84JobTest
{
	static final PortOwner OWNER = () -> "test";

	@BeforeAll
	static void database() throws Exception
	{
		System.setProperty("user.home", Files.createTempDirectory("vida84job").toString());
		MSLTestSupport.useDatabase();
	}

	@Test
	void storesTheRowsOfItsRange() throws Exception
	{
		// Midnight today in the default time zone; from is the midnight one day earlier.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long from = c.getTimeInMillis() - 86400000L;
		// 900000 ms is a quarter hour, so till is two hours after from.
		long till = from + 8 * 900000L;
		try (Vida84StandIn standIn = new Vida84StandIn(0))
		{
			// Rows run from two days before from to the last millisecond of from's day, with two
			// channels each, so data lies on both sides of the range.
			standIn.fill(from - 2 * 86400000L, from + 86400000L - 1, 2);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort Vida84Job");
			Vida84Device device = (Vida84Device) address.createDevice(new BasicDeviceType(10, 0, "Vida84"), null, "Vida84Job");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setIsActive(true);
			device.save();
			assertEquals(Port.PORT_OK, device.open(OWNER));
			DBVida84Device dbDevice = new DBVida84Device(device, DBHandler.getDefault().getDBFactory());
			new Vida84Job(dbDevice, from, till).execute();
			device.close(OWNER);

			// Eight rows, because from is left out and till is kept.
			assertEquals(8, dbDevice.getDBDevice().dataSets(from, till).size());
			assertEquals(from + 900000L, dbDevice.getDBDevice().dataSets(from, till).get(0).getTimeStamp());
			// a request over the stored range and the hour after it ends normally and stores that hour
			assertEquals(Port.PORT_OK, device.open(OWNER));
			new Vida84Job(dbDevice, from, till + 4 * 900000L).execute();
			device.close(OWNER);
			// The 8 rows stored before plus the 4 quarter hours after till give 12.
			assertEquals(12, dbDevice.getDBDevice().dataSets(from, till + 4 * 900000L).size());
		}
	}
}
