package torronex.job.AD08;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.AD08.AD08Device;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Port;
import torronex.PortOwner;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox2.EABox2Slave;
import standin.modbus.ModbusStandIn;

/**
 * The AD08 load profile into the database (the job of the service and of a request) with the
 * clock check, against the Modbus stand-in with the EA-Box 2 map, which the AD08 shares.
 */
public class AD08JobTest {

	/**
	 * Incremented in device(), so station and device names differ between tests in one run.
	 */
	static int count = 0;
	ModbusStandIn standIn = null;
	EABox2Slave slave = null;
	AD08Device device = null;
	DBAD08Device dbDevice = null;
	PortOwner owner = () -> "AD08JobTest";

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("ad08job").toString());
		MSLTestSupport.useDatabase();
	}

	@AfterEach
	void stop() throws Exception {
		device.close(owner);
		standIn.close();
	}

	/** The AD08 on the stand-in, entered in the database and opened. */
	void device() throws Exception {
		DefaultAddress address = new DefaultAddress();
		address.setName("Station AD08 " + (++count));
		device = AD08Device.createDevice(address, null, "AD08 " + count);
		device.setAddress(address);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress(standIn.getAddress());
		device.setDeviceAddress(1);
		device.setIsActive(true);
		dbDevice = new DBAD08Device(device, DBHandler.getDefault().getDBFactory());
		assertEquals(Port.PORT_OK, device.open(owner));
	}

	@Test
	void loadProfileIntoDatabase() throws Exception {
		standIn = new ModbusStandIn(0, false);
		slave = standIn.add(new EABox2Slave(1));
		long now = System.currentTimeMillis();
		// Rounds down to the quarter hour (900000 ms): a now of 10:07:30 gives 10:00:00.
		long quarter = now - now % 900000L;
		for (int i = 1; i <= 8; i++) {
			double[][] v = new double[4][8];
			// Only row 3 is filled: record i=2 holds 2, 4, …, 16, and the other rows stay 0.
			for (int k = 0; k < 8; k++) v[3][k] = (k + 1) * i;
			slave.addRecord(quarter - i * 900000L, v);
		}
		// The slave clock is 30 min behind; the job must bring it within 5 s of real time.
		slave.setTime(now - 1800000L);
		device();

		// The start is 1 s before quarter − 5 quarters, so records i = 1..5 fall in the range and
		// i = 6..8 are older.
		AD08Job job = new AD08Job(dbDevice, quarter - 5 * 900000L - 1000, now);
		job.execute();

		// The query reaches back nine quarters and covers all eight records, so a size of 5 shows
		// that only the requested range was stored.
		DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(quarter - 9 * 900000L, now);
		assertEquals(5, sets.size());
		assertEquals(quarter - 5 * 900000L, sets.get(0).getTimeStamp());
		assertNotNull(sets.get(0).getChannelData(25));
		assertNotNull(sets.get(0).getChannelData(32));
		assertNotNull(sets.get(0).getChannelData(1));
		assertEquals("Kanal 1_MOMENTAN", dbDevice.getDBDevice().getChannel(25).getName());
		assertTrue(Math.abs(System.currentTimeMillis() - slave.getTime()) < 5000);
	}

	@Test
	void readersReadyBeforeTheWaitEndTheWait() throws Exception {
		standIn = new ModbusStandIn(0, false);
		slave = standIn.add(new EABox2Slave(1));
		device();
		long now = System.currentTimeMillis();
		// the readers finish before readLP returns
		AD08Job job = new AD08Job(dbDevice, now - 3600000L, now) {
			@Override
			public void readLP() throws Exception {
				super.readLP();
				while (!isReady) Thread.sleep(50);
			}
		};
		// Runs execute on another thread and fails after 60 s, so a wait that never ends fails the
		// test instead of hanging.
		assertTimeoutPreemptively(Duration.ofSeconds(60), job::execute);
	}
}
