package torronex.job.SV9;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.SV9.SV9Device;
import torronex.Port;
import torronex.PortOwner;
import torronex.job.JobException;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.Communication.SV9PollData;
import frontoffice.Database.DBObjectList;
import frontoffice.Database.Service.JobLog;

import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sv9.SV9Slave;
import standin.sv9.SV9StandIn;

/**
 * The SV9 service jobs: load profile into the database with the clock check, remote load
 * profile, online polling and the remote relay jobs, against the SV9 stand-in.
 */
public class SV9JobsTest {

	static int count = 0;
	SV9StandIn standIn = null;
	SV9Slave slave = null;
	SV9Device device = null;
	DBSV9Device dbDevice = null;
	PortOwner owner = () -> "SV9JobsTest";

	@BeforeAll
	static void database() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("sv9job").toString());
		MSLTestSupport.useDatabase();
	}

	void device() throws Exception {
		standIn = new SV9StandIn(0, false);
		slave = standIn.getSV9();
		DefaultAddress address = new DefaultAddress();
		address.setName("Station " + (++count));
		device = SV9Device.createDevice(address, null, "SV9 " + count);
		device.setAddress(address);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress(standIn.getAddress());
		device.setDeviceAddress(1);
		device.setIsActive(true);
		dbDevice = new DBSV9Device(device, DBHandler.getDefault().getDBFactory());
		assertEquals(Port.PORT_OK, device.open(owner));
	}

	@AfterEach
	void stop() throws Exception {
		device.close(owner);
		standIn.close();
	}

	/**
	 * A clock 20 s ahead. In the last minute of a quarter hour it first waits for the next one, so
	 * that the device clock and the job's own time stay in one quarter while the job runs.
	 */
	static long clockOff() throws InterruptedException {
		long inQuarter = System.currentTimeMillis() % 900000L;
		if (inQuarter > 840000L) Thread.sleep(900000L - inQuarter + 1000L);
		return System.currentTimeMillis() + 20000L;
	}

	/**
	 * The scheduled job stores the load profile rows (in full blocks of 14; the rest
	 * waits for the next run) and sets the drifted clock.
	 */
	@Test
	void loadProfileAndClock() throws Exception {
		device();
		long now = System.currentTimeMillis();
		long quarter = now - now % 900000L;
		for (int i = 1; i <= 30; i++) {
			slave.addRow(quarter - i * 900000L, new int[] {i, 2 * i, 3 * i, 4 * i, 215}, 0x0005);
		}
		slave.setTime(clockOff());
		SV9Job job = new SV9Job(dbDevice);
		job.execute();
		DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(quarter - 31 * 900000L, now);
		assertEquals(28, sets.size());
		DataSet last = dbDevice.getDBDevice().dataSets(quarter - 3 * 900000L - 1000, now).get(0);
		assertNotNull(last.getChannelData(1));
		assertNotNull(last.getChannelData(16));
		assertTrue(Math.abs(slave.getTime() - System.currentTimeMillis()) < 3000);
	}

	static Calendar at(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, 2, hour, minute, second);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** How far the clock is moved depends on the drift and the quarter hour. */
	@Test
	void clockRules() throws Exception {
		device();
		SV9Job job = new SV9Job(dbDevice);
		// under 5 s: left alone
		assertTrue(!job.checkTime(at(10, 7, 2), at(10, 7, 5)));
		// under a minute in the same quarter, also in the first minute of the hour
		assertTrue(job.checkTime(at(10, 0, 10), at(10, 0, 40)));
		assertEquals(at(10, 0, 40).getTimeInMillis(), device.getTime());
		// under a minute, but the quarter hour would change: left alone
		assertTrue(!job.checkTime(at(10, 14, 50), at(10, 15, 20)));
		// under 15 min: 59 s towards the right time
		device.setTime(at(10, 5, 0).getTimeInMillis());
		assertTrue(job.checkTime(at(10, 5, 0), at(10, 8, 0)));
		assertEquals(at(10, 5, 59).getTimeInMillis(), device.getTime());
		// more: to the end of the device's quarter hour
		assertTrue(job.checkTime(at(10, 37, 20), at(11, 10, 0)));
		assertEquals(at(10, 44, 20).getTimeInMillis(), device.getTime());
	}

	/** From 15 min, a clock in a band's first minute goes to that band's start or end. */
	@Test
	void clockBandStart() throws Exception {
		device();
		SV9Job job = new SV9Job(dbDevice);
		assertTrue(job.checkTime(at(10, 15, 20), at(9, 50, 0)));
		assertEquals(at(10, 15, 20).getTimeInMillis(), device.getTime());
		assertTrue(job.checkTime(at(10, 30, 20), at(11, 10, 0)));
		assertEquals(at(10, 44, 20).getTimeInMillis(), device.getTime());
	}

	/** A remote request stores only the rows of its range. */
	@Test
	void remoteLoadProfile() throws Exception {
		device();
		long now = System.currentTimeMillis();
		long quarter = now - now % 900000L;
		for (int i = 1; i <= 30; i++) {
			slave.addRow(quarter - i * 900000L, new int[] {i, 0, 0, 0, 0}, 0);
		}
		SV9Job job = new SV9Job(dbDevice, quarter - 20 * 900000L - 1, quarter - 17 * 900000L);
		job.execute();
		assertEquals(4, dbDevice.getDBDevice().dataSets(0, now).size());
		// a request over the stored range and the two quarters before it ends normally
		new SV9Job(dbDevice, quarter - 22 * 900000L - 1, quarter - 17 * 900000L).execute();
		assertEquals(6, dbDevice.getDBDevice().dataSets(0, now).size());
	}

	/** One poll stores the online values and the relay states. */
	@Test
	void poll() throws Exception {
		device();
		slave.setOnline(110, 120, 130, 360, 215);
		device.close(owner);
		SV9PollJob job = new SV9PollJob(dbDevice);
		job.run();
		assertEquals(120, device.getSV9OnlineData().getPhase2());
		assertNotNull(SV9PollData.get(dbDevice.getDBDevice()));
	}

	/** A relay is switched remotely and read back; both are logged. */
	@Test
	void setAndReadRelais() throws Exception {
		device();
		device.close(owner);
		SV9SetRelaisJob set = new SV9SetRelaisJob(dbDevice, 0, 3, true);
		set.execute();
		assertTrue(slave.getCoil(103));
		SV9ReadRelaisJob read = new SV9ReadRelaisJob(dbDevice, 0);
		device.setRelaisFlags(new boolean[10]);
		read.execute();
		assertTrue(device.getRelaisFlags()[3]);
		// the entries are stored by the SV9StateWriter's own thread, maybe after execute() returned
		DBObjectList<JobLog> logs = null;
		for (int i = 0; i < 200 && (logs == null || logs.size() < 2); i++) {
			Thread.sleep(100);
			dbDevice.getJob().reset();
			logs = dbDevice.getJob().jobLogsDesc();
		}
		assertTrue(logs.size() >= 2);
		assertTrue(logs.get(0).getMessage().startsWith("Relais:0001"));
	}

	/** A relay that the device never confirms is not reported as switched. */
	@Test
	void setRelaisNotConfirmed() throws Exception {
		device();
		device.close(owner);
		device.setDeviceAddress(2);
		device.setStartTimeOut(300);
		device.setDataTimeOut(100);
		device.setMaxTimeOut(600);
		SV9SetRelaisJob set = new SV9SetRelaisJob(dbDevice, 0, 3, true);
		assertThrows(JobException.class, () -> set.execute());
		assertTrue(!slave.getCoil(103));
	}

	/** Relay 10 (channel 16) has no flag to read back, so it is not reported as switched. */
	@Test
	void setRelaisNotReadBack() throws Exception {
		device();
		device.close(owner);
		SV9SetRelaisJob set = new SV9SetRelaisJob(dbDevice, 0, 10, true);
		assertThrows(JobException.class, () -> set.execute());
	}
}
