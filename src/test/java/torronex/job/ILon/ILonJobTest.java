/*
 * Checks that ILonJob, given a time range, creates a channel named after the logger point and
 * stores one data set per logged record. DBJobFixture starts the database after user.home points
 * at a fresh temp directory. The device is set up for TCP to the local ILonStandIn and handed to
 * the job without being saved or opened first.
 */
package torronex.job.ILon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.ILon.ILonDevice;
import torronex.Port;
import torronex.job.MBus.DBJobFixture;

import frontoffice.Database.Communication.Channel;
import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ilon.ILonStandIn;

/**
 * The i.LON job reads the data loggers, creates one channel per point and stores the
 * records.
 */
public class ILonJobTest extends DBJobFixture {

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("ilonjob").toString());
		startDatabase();
	}

	@Test
	void storesLoggerRecords() throws Exception {
		try (ILonStandIn standIn = new ILonStandIn(0)) {
			// This rounds now down to a 900000 ms boundary and steps back four of them. For
			// example, now at 10:07 gives t0 = 9:00, so the records at 9:00, 9:15, 9:30 and 9:45
			// all lie in the past.
			long t0 = System.currentTimeMillis() / 900000L * 900000L - 4 * 900000L;
			for (int i = 0; i < 4; i++) {
				// The values are 10 to 13 as strings, all for point Zaehler1 with first argument
				// 0.
				standIn.addRecord(0, "Zaehler1", t0 + i * 900000L, "" + (10 + i), "kWh");
			}
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort iLON");
			ILonDevice device = (ILonDevice) address.createDevice(new BasicDeviceType(17, 0, "iLON"), null, "iLONJob");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			device.setIsActive(true);
			DBILonDevice dbDevice = new DBILonDevice(device, DBHandler.getDefault().getDBFactory());
			// The range t0 to t0 plus four quarter hours covers all four records.
			ILonJob job = new ILonJob(dbDevice, t0, t0 + 4 * 900000L);
			job.execute();
			Channel channel = null;
			for (Channel c : dbDevice.getDBDevice().channels()) {
				if (c.getName().equals("Zaehler1")) channel = c;
			}
			assertNotNull(channel);
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(t0, t0 + 4 * 900000L);
			// Each record becomes its own data set, and the loop below requires each to hold a
			// value for the point's channel.
			assertEquals(4, sets.size());
			for (DataSet s : sets) {
				assertNotNull(s.getChannelData(channel.getChannelNr()));
			}
		}
	}
}
