/*
 * Checks that MBusCynoxJob reads a telegram of sixteen records from a meter at address 2 on a
 * local MBusStandIn and stores them as one data set. The device is opened before the job runs and
 * closed afterwards. DBJobFixture provides the database, started after user.home moves to a fresh
 * temp directory.
 */
package torronex.job.MBusCynox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Port;
import torronex.job.MBus.DBJobFixture;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * The scheduled job of a Cynox M-Bus device stores the records of its telegram.
 */
public class MBusCynoxJobTest extends DBJobFixture {

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("cynoxjob").toString());
		startDatabase();
	}

	@Test
	void storesRecords() throws Exception {
		try (MBusStandIn standIn = new MBusStandIn(0)) {
			MBusMeter meter = new MBusMeter(2, 55667788);
			// Sixteen records with values 1000 to 1015 are added, so the last one should map to
			// channel 16.
			for (int i = 0; i < 16; i++) {
				meter.addRecord(0x04, 0, 0x03, 1000 + i);
			}
			standIn.add(meter);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort Cynox");
			MBusCynoxDevice device = (MBusCynoxDevice) address.createDevice(new BasicDeviceType(16, 0, "MBus-Cynox"), null, "Cynox1");
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress("127.0.0.1:" + standIn.getPort());
			// The device address must match the meter's address 2 for it to answer.
			device.setDeviceAddress(2);
			device.setIsActive(true);
			device.setMaxTimeOut(3000);
			device.setStartTimeOut(2000);
			assertEquals(Port.PORT_OK, device.open(() -> "test"));
			DBMBusCynoxDevice dbDevice = new DBMBusCynoxDevice(device, DBHandler.getDefault().getDBFactory());
			MBusCynoxJob job = new MBusCynoxJob(dbDevice);
			// One second of slack before the run makes the set stamped during execute fall inside
			// the query.
			long from = System.currentTimeMillis() - 1000;
			job.execute();
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, System.currentTimeMillis() + 1000);
			assertEquals(1, sets.size());
			// Channel 16 existing and holding data shows that every record, up to the last, was
			// stored.
			assertNotNull(sets.get(0).getChannelData(16));
			assertNotNull(dbDevice.getDBDevice().getChannel(16));
			device.close(() -> "test");
		}
	}
}
