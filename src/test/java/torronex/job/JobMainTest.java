/*
 * Exercises the reading service end to end against a ModbusStandIn that holds one MSL3 slave. The
 * started TestService reads the due device, and a JobMain carries out a request written straight
 * into the job-request table. A JobLogWriter must store a long text across log rows without loss,
 * and a monthly job on day 31 must land on a short month's last day. @BeforeAll runs the program
 * as a FrontOffice server in UTC, with a free data-server port and a fresh user.home, then resets
 * DBHandler. @AfterAll resets the handler and the program type so later test classes find them
 * unset.
 */
package torronex.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL3.MSL3Device;
import torronex.Gui.Service.ServicePara;
import torronex.Log.MainLogService;
import torronex.Main;
import torronex.Port;
import torronex.job.MSL3.DBMSL3Device;
import torronex.job.MSL3.MSL3Job;

import frontoffice.Database.DBFactory;
import frontoffice.Database.DBObject;
import frontoffice.Database.Service.Job;
import frontoffice.Database.Service.JobLog;
import frontoffice.Database.Service.JobRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.modbus.ModbusStandIn;
import standin.msl3.MSL3Slave;

/**
 * The reading service (TestService, the watchdog without the wrapper) starts its services,
 * reads the active MSL 3 whose job is due into the database, and carries out a read request
 * placed in the database's job-request table; a long job log text is stored in full.
 */
public class JobMainTest {

	static int dataPort = 0;

	@BeforeAll
	static void database() throws Exception {
		// UTC keeps the quarter-hour boundaries and the month calendar independent of the
		// machine's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty("user.home", Files.createTempDirectory("jobmain").toString());
		setProgramType(Main.COMSERVER_FO);
		// Binding port 0 lets the system pick a free port; the socket closes at once so the
		// service's data server can bind that port later.
		try (ServerSocket s = new ServerSocket(0)) {
			dataPort = s.getLocalPort();
		}
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
		p.setPort(dataPort);
		p.setReadData(true);
		// The reset comes after the parameters are set, and the assert stops the class early if
		// the handler is not active.
		DBHandler.reset();
		assertTrue(DBHandler.getDefault().isActive());
	}

	@AfterAll
	static void release() throws Exception {
		DBHandler.reset();
		setProgramType(0);
	}

	static void setProgramType(int type) throws Exception {
		// This writes Main's static field type by reflection, so renaming that field breaks every
		// test class that uses this.
		java.lang.reflect.Field f = Main.class.getDeclaredField("type");
		f.setAccessible(true);
		f.setInt(null, type);
	}

	static MSL3Device device(ModbusStandIn standIn, String name) throws Exception {
		MSL3Slave slave = standIn.add(new MSL3Slave(1));
		slave.setHolding(1700, 15);
		slave.setHolding(1701, ('E' << 8) | 0, 0);
		slave.setMeterCount(0, 500);
		slave.setClock(System.currentTimeMillis() / 1000);
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort " + name);
		// The address is saved and the address list reloaded before the device is created for it.
		address.save();
		Address.reloadList();
		MSL3Device device = MSL3Device.createDevice(address, null, name, 0);
		device.setDeviceAddress(1);
		device.setUsePoolModem(false);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress(standIn.getAddress());
		device.setIsActive(true);
		// Logging digital input 0 with a 15-minute period produces the quarter-hour data sets the
		// tests count.
		device.getDigitalImpuls().setLogData(0, true);
		device.getChannelConfig().setPeriod(15);
		device.save();
		return device;
	}

	/** The first line the server answers to a CR-ended request that ends with the given text. */
	static String ask(int port, String request, String end) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(10000);
			s.getOutputStream().write((request + "\r").getBytes(StandardCharsets.ISO_8859_1));
			String answer = new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
			// This returns only end when the answer contains it anywhere, and otherwise the whole
			// answer, so a failed assert shows what came back.
			return answer.contains(end) ? end : answer;
		}
	}

	@Test
	void serviceReadsDueDeviceIntoDatabase() throws Exception {
		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			MSL3Device device = device(standIn, "MSL3Dienst");
			TestService.main(new String[0]);
			// Two hours ending 30 minutes ago at 15-minute periods gives 2 × 60 / 15 = 8 sets, the
			// count the loop waits for.
			long till = System.currentTimeMillis() - 30 * 60 * 1000;
			long from = till - 2 * 3600 * 1000;
			int sets = 0;
			try {
				// The loop polls every 500 ms for at most 240 rounds, about two minutes, and stops
				// once 8 sets exist. JobControl may not know the device yet, hence the null check.
				for (int i = 0; i < 240 && sets < 8; i++) {
					Thread.sleep(500);
					DBDevice dbDevice = JobControl.getDBDevice(device.getDeviceID());
					if (dbDevice != null) sets = dbDevice.getDBDevice().dataSets(from, till + 1000).size();
				}
				// the data server and the log service of the service answer their test requests
				assertEquals("Test READY", ask(dataPort, "type=99", "Test READY"));
				assertEquals("Test _READY_", ask(MainLogService.PORT_SERVICE, "TEST", "Test _READY_"));
			} finally {
				// This is in finally so the service stops even when an answer check fails, leaving
				// its threads and ports free for the other tests.
				JobMainWatchDog.jobMainWatchDog.stopService();
			}
			assertEquals(8, sets);
		}
	}

	@Test
	void requestFromDatabaseIsCarriedOut() throws Exception {
		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			MSL3Device device = device(standIn, "MSL3Anfrage");
			DBFactory factory = DBHandler.getDefault().getDBFactory();
			// Initialising JobControl is what lets getDBDevice below return the device's database
			// entry for the request row.
			new JobControl(null, factory).init();
			long till = System.currentTimeMillis() - 30 * 60 * 1000;
			// a FrontOffice program places the request: type 1, waiting (status 1)
			Constructor<JobRequest> c = JobRequest.class.getDeclaredConstructor();
			c.setAccessible(true);
			JobRequest request = c.newInstance();
			Object[][] values = {{"deviceID", JobControl.getDBDevice(device.getDeviceID()).getDBDevice().getID()},
					{"type", 1}, {"status", 1}, {"timeStamp", System.currentTimeMillis()},
					{"fromTime", till - 2 * 3600 * 1000}, {"tillTime", till}};
			for (Object[] v : values) {
				Field f = JobRequest.class.getDeclaredField((String) v[0]);
				f.setAccessible(true);
				f.set(request, v[1]);
			}
			// store needs the factory on the DBObject, which is also set by reflection.
			Field f = DBObject.class.getDeclaredField("factory");
			f.setAccessible(true);
			f.set(request, factory);
			request.store();

			JobMain jobMain = new JobMain();
			assertTrue(jobMain.init());
			jobMain.start();
			try {
				// The loop waits, for about two minutes at most, until one type-1 request is in
				// status 3.
				for (int i = 0; i < 240 && factory.jobRequests(1, 3).size() == 0; i++) {
					Thread.sleep(500);
				}
			} finally {
				// stopIt is in finally so the JobMain ends even when the wait times out.
				jobMain.stopIt();
			}
			assertEquals(1, factory.jobRequests(1, 3).size());
		}
	}

	@Test
	void longJobLogTextIsStoredInFull() throws Exception {
		Job job = DBHandler.getDefault().getDBFactory().createJob();
		job.store();
		// This is 230 characters with an A-to-B boundary, so any split point lost or duplicated
		// changes the rebuilt text.
		String text = "A".repeat(180) + "B".repeat(50);
		new JobLogWriter(job, "Dienst", "Fehler", 1, text).run();
		StringBuilder stored = new StringBuilder();
		// The logs come newest first, so inserting each at the front rebuilds the text in the
		// order it was written.
		for (JobLog log : job.jobLogsDesc()) {
			stored.insert(0, log.getMessage());
		}
		assertEquals(text, stored.toString());
	}

	@Test
	void monthlyJobOnDay31RunsOnTheLastDayOfShortMonths() throws Exception {
		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			MSL3Device device = device(standIn, "MSL3Monat");
			DBMSL3Device dbDevice = new DBMSL3Device(device, DBHandler.getDefault().getDBFactory());
			Job job = dbDevice.getJob();
			// Period 3 with day 31 at 6:00 is the monthly case the test name describes.
			job.setPeriod(3);
			job.setDay(31);
			job.setHour(6);
			job.setMinute(0);
			MSL3Job msl3Job = new MSL3Job(dbDevice);
			// it last ran on 30 April, the last day of that month
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(2026, Calendar.APRIL, 30, 6, 0);
			job.setLastTime(c.getTimeInMillis());
			// calcNextStartTime writes the next start into the job, which getNextTime reads back
			// below.
			msl3Job.calcNextStartTime();
			device.setIsActive(false);
			device.save();
			c.setTimeInMillis(job.getNextTime());
			// The next run must fall on the last day of its month, whatever that month's length.
			assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
	}
}
