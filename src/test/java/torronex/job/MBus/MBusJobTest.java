/*
 * Checks MBusJob against a local MBusStandIn. After one interactive read fills the device's
 * channel list and two channels are marked for logging, a job run stores one data set that holds
 * only those two. When no meter answers, the job throws JobException. Both tests use
 * DBJobFixture's database, started after user.home moves to a fresh temp directory.
 */
package torronex.job.MBus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.DBHandler;
import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBus.Reader.MBusReader;
import torronex.Port;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * The scheduled job of a generic M-Bus meter stores its logged records in the database.
 */
public class MBusJobTest extends DBJobFixture {

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("mbusjob").toString());
		startDatabase();
	}

	/**
	 * This builds an unsaved, active device at device address 5, the address of the meter the
	 * first test adds, reached over TCP at the given port.
	 */
	MBusDevice device(String name, int port) throws Exception {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort " + name);
		MBusDevice device = (MBusDevice) address.createDevice(new BasicDeviceType(27, 0, "MBus"), null, name);
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + port);
		device.setDeviceAddress(5);
		device.setIsActive(true);
		device.setMaxTimeOut(3000);
		device.setStartTimeOut(2000);
		return device;
	}

	@Test
	void storesLoggedChannels() throws Exception {
		try (MBusStandIn standIn = new MBusStandIn(0)) {
			// The meter at address 5 has three records; which of them get stored depends on the
			// log flags set below.
			standIn.add(new MBusMeter(5, 12345678).addRecord(0x04, 0, 0x06, 123456).addRecord(0x04, 0, 0x13, 98765)
					.addRecord(0x02, 0, 0x5A, 652));
			MBusDevice device = device("Zaehler1", standIn.getPort());
			// the user reads the meter once and marks the records to log
			assertEquals(Port.PORT_OK, device.open(() -> "test"));
			MBusReader reader = new MBusReader(device);
			// The reader runs on its own thread, and join waits up to 20000 ms for it to fill
			// mBusChannel, which the next lines index.
			BasicReader.startReader(null, null, reader);
			reader.join(20000);
			// Only the first and third records are marked for logging.
			device.mBusChannel().get(0).setLogData(true);
			device.mBusChannel().get(2).setLogData(true);
			device.save();

			DBMBusDevice dbDevice = new DBMBusDevice(device, DBHandler.getDefault().getDBFactory());
			MBusJob job = new MBusJob(dbDevice);
			long from = System.currentTimeMillis() - 1000;
			job.execute();
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, System.currentTimeMillis() + 1000);
			// One run gives one set: channels 1 and 3 hold the two logged records, and channel 2,
			// the unlogged one, stays empty.
			assertEquals(1, sets.size());
			assertNotNull(sets.get(0).getChannelData(1));
			assertNull(sets.get(0).getChannelData(2));
			assertNotNull(sets.get(0).getChannelData(3));
			assertNotNull(dbDevice.getDBDevice().getChannel(3));
			device.close(() -> "test");
		}
	}

	@Test
	void failsWithoutAnswer() throws Exception {
		// No meter is added, so nothing answers at address 5.
		MBusStandIn standIn = new MBusStandIn(0);
		MBusDevice device = device("Zaehler2", standIn.getPort());
		assertEquals(Port.PORT_OK, device.open(() -> "test"));
		MBusJob job = new MBusJob(new DBMBusDevice(device, DBHandler.getDefault().getDBFactory()));
		// The missing answer must surface as JobException from execute.
		assertThrows(JobException.class, () -> job.execute());
		device.close(() -> "test");
		standIn.close();
	}
}
