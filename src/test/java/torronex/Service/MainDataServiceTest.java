package torronex.Service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.Common.DBHandler;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.SV9.SV9Device;
import torronex.Gui.Service.ServicePara;
import torronex.Main;
import torronex.Port;
import torronex.job.DBDevice;
import torronex.job.JobControl;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.modbus.ModbusStandIn;
import standin.msl3.MSL3Slave;
import standin.sv9.SV9StandIn;

/**
 * The data server answers the test request, lists the devices and reads an MSL 3 on request
 * into the database, streaming the job output back to the client; it switches an SV9 relay and
 * reads the relays back on request.
 */
public class MainDataServiceTest {

	static MainDataService service = null;
	static int port = 0;

	@BeforeAll
	static void start() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		System.setProperty("user.home", Files.createTempDirectory("dataservice").toString());
		// Set before the database handler and the service start; stop() puts it back to 0.
		setProgramType(Main.COMSERVER_FO);
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
		p.setPort(port);
		// Reset after the settings are made; the assertion ends the class early if no active
		// database is reached.
		DBHandler.reset();
		assertTrue(DBHandler.getDefault().isActive());
		service = new MainDataService(new String[0], 0);
		service.start();
		Thread.sleep(500);
	}

	@AfterAll
	static void stop() throws Exception {
		if (service != null) service.stopIt();
		DBHandler.reset();
		setProgramType(0);
	}

	/**
	 * Writes the private static field type of Main through reflection; the value is stored as
	 * given, with no check.
	 */
	static void setProgramType(int type) throws Exception {
		java.lang.reflect.Field f = Main.class.getDeclaredField("type");
		f.setAccessible(true);
		f.setInt(null, type);
	}

	/** Sends one request line and returns all the server writes until it closes the connection. */
	static String request(String line) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			// A read that stalls for five minutes throws rather than hanging the test.
			s.setSoTimeout(300000);
			OutputStream out = s.getOutputStream();
			out.write((line + "\r").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void testRequestListAndReadDeviceData() throws Exception {
		String answer = request("type=99");
		// The reply starts with START and carries the three test lines and Test READY, each ended
		// by CR LF.
		assertTrue(answer.startsWith("START\r\n"), answer);
		assertTrue(answer.contains("Test 1\r\nTest 2\r\nTest 3\r\nTest READY\r\n"), answer);

		try (ModbusStandIn standIn = new ModbusStandIn(0, false)) {
			MSL3Slave slave = standIn.add(new MSL3Slave(1));
			slave.setHolding(1700, 15);
			slave.setHolding(1701, ('E' << 8) | 0, 0);
			slave.setMeterCount(0, 500);
			slave.setClock(System.currentTimeMillis() / 1000);
			DefaultAddress address = new DefaultAddress();
			address.setName("Messort Datenserver");
			address.save();
			Address.reloadList();
			MSL3Device device = MSL3Device.createDevice(address, null, "MSL3Daten", 0);
			device.setDeviceAddress(1);
			device.setUsePoolModem(false);
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress(standIn.getAddress());
			device.setIsActive(true);
			device.getDigitalImpuls().setLogData(0, true);
			device.getChannelConfig().setPeriod(15);
			device.save();

			answer = request("type=2");
			// Each list line has the form name;id and ends with CR LF.
			assertTrue(answer.contains("MSL3Daten;" + device.getDeviceID() + "\r\n"), answer);

			// the running service has loaded its devices before a request comes in
			new JobControl(null, DBHandler.getDefault().getDBFactory()).init();
			long till = System.currentTimeMillis() - 30 * 60 * 1000;
			long from = till - 2 * 3600 * 1000;
			answer = request("type=1;id=" + device.getDeviceID() + ";from=" + from + ";till=" + till);
			assertTrue(answer.endsWith("DS_READY\r\n"), answer);
			DBDevice dbDevice = JobControl.getDBDevice(device.getDeviceID());
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, till + 1000);
			// Two hours at a 15-minute period give 120 / 15 = 8 data sets; the query runs one
			// second past till.
			assertEquals(8, sets.size());
		}
	}

	@Test
	void switchesAndReadsSV9RelaysOnRequest() throws Exception {
		try (SV9StandIn standIn = new SV9StandIn(0, false)) {
			DefaultAddress address = new DefaultAddress();
			address.setName("Station Relais");
			address.save();
			Address.reloadList();
			SV9Device device = SV9Device.createDevice(address, null, "SV9Relais");
			device.setPortType(Port.PORT_TCPIP);
			device.setTCPAddress(standIn.getAddress());
			device.setDeviceAddress(1);
			device.setIsActive(true);
			device.save();
			new JobControl(null, DBHandler.getDefault().getDBFactory()).init();

			// Switches relay 3 on; the test expects that index to show up as coil 103 of the
			// SV9StandIn.
			String answer = request("type=4;id=" + device.getDeviceID() + ";relaisindex=3;relaisvalue=1");
			assertTrue(answer.endsWith("DS_READY\r\n"), answer);
			assertTrue(standIn.getSV9().getCoil(103));

			SV9Device served = (SV9Device) JobControl.getDBDevice(device.getDeviceID()).getDevice();
			// Clears all ten flags on the device object the service holds, so a true at index 3
			// afterwards can come only from the type=5 read-back.
			served.setRelaisFlags(new boolean[10]);
			answer = request("type=5;id=" + device.getDeviceID());
			assertTrue(answer.endsWith("DS_READY\r\n"), answer);
			assertTrue(served.getRelaisFlags()[3]);
		}
	}
}
