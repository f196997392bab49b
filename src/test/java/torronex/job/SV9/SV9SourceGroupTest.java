package torronex.job.SV9;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.Common.DBHandler;
import torronex.Device.SV9.SV9Device;
import torronex.Gui.Service.ServicePara;
import torronex.Main;
import torronex.Port;
import torronex.Service.MainDataService;
import torronex.job.JobControl;
import torronex.job.JobMain;

import frontoffice.Database.AddressBook.AddressDataSource;
import frontoffice.Database.AddressBook.SourceGroup;
import frontoffice.Database.Service.Job;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sv9.SV9Slave;
import standin.sv9.SV9StandIn;

/**
 * With the reading service and the data server running, a request switches the relays
 * of a source group (relay = channel number - 6) or reads the relays of its devices.
 */
public class SV9SourceGroupTest {

	static int port = 0;
	static JobMain jobMain = null;
	static MainDataService service = null;
	static SV9StandIn standIn = null;
	static SV9Slave slave = null;
	static SV9Device device = null;
	static DBSV9Device dbDevice = null;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("sv9group").toString());
		Main.setInternType(Main.COMSERVER_FO);
		standIn = new SV9StandIn(0, false);
		slave = standIn.getSV9();
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		ServicePara p = ServicePara.getDefault();
		p.setHost("127.0.0.1");
		p.setUser("fo");
		p.setPassword("fo");
		p.setPort(port);
		DBHandler.reset();
		DefaultAddress address = new DefaultAddress();
		address.setName("Station Quellgruppe");
		address.save();
		Address.reloadList();
		device = SV9Device.createDevice(address, null, "SV9 Gruppe");
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress(standIn.getAddress());
		device.setDeviceAddress(1);
		device.setIsActive(true);
		device.save();
		jobMain = new JobMain();
		assertTrue(jobMain.init());
		jobMain.start();
		service = new MainDataService(new String[0], 0);
		service.start();
		for (int i = 0; i < 200 && dbDevice == null; i++) {
			Thread.sleep(100);
			dbDevice = (DBSV9Device) JobControl.getDBDevice(device.getDeviceID());
		}
		assertNotNull(dbDevice);
	}

	@AfterAll
	static void stop() throws Exception {
		service.stopIt();
		jobMain.stopIt();
		PollJob.stopPolling();
		standIn.close();
		DBHandler.reset();
	}

	/** A stored source group of channels of the SV9. */
	static SourceGroup group(String name, int... channelNrs) throws Exception {
		SourceGroup g = new SourceGroup(JobControl.getDBFactory());
		g.setName(name);
		g.store();
		for (int nr : channelNrs) {
			AddressDataSource s = new AddressDataSource(dbDevice.getDBDevice().getChannel(nr));
			s.store();
			g.createSourceObject(s).store();
		}
		return g;
	}

	/** Sends one request line and returns all the server writes until it closes the connection. */
	static String request(String line) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(300000);
			OutputStream out = s.getOutputStream();
			out.write((line + "\r").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			InputStream in = s.getInputStream();
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * True when the log of the SV9's job holds, within 20 s, an entry whose relay states start with
	 * these (the SV9StateWriter stores it on its own thread, maybe after JOB_READY).
	 */
	static boolean logged(String relais) throws Exception {
		Job job = dbDevice.getJob();
		for (int i = 0; i < 200; i++) {
			job.reload();
			if (job.jobLogsDesc().stream().anyMatch(l -> l.getMessage() != null && l.getMessage().startsWith(relais)))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** The group's channels 7 and 9 switch relays 1 and 3 on, then off; each switch is logged. */
	@Test
	void sourceGroupOnAndOff() throws Exception {
		SourceGroup g = group("Beleuchtung", 7, 9);
		slave.setCoil(100, new boolean[10]);
		String answer = request("type=10;id=" + g.getID() + ";userid=0");
		assertTrue(answer.contains("JOB_READY"), answer);
		assertTrue(slave.getCoil(101) && slave.getCoil(103) && !slave.getCoil(102));
		assertTrue(logged("Relais:0101"));
		answer = request("type=11;id=" + g.getID() + ";userid=0");
		assertTrue(answer.contains("JOB_READY"), answer);
		assertTrue(!slave.getCoil(101) && !slave.getCoil(103));
	}

	/** The relays of the device behind the group's channels are read and logged. */
	@Test
	void readSourceGroup() throws Exception {
		SourceGroup g = group("Pumpen", 8, 10);
		slave.setCoil(100, new boolean[10]).setCoil(102, true);
		String answer = request("type=12;id=" + g.getID() + ";userid=0");
		assertTrue(answer.contains("JOB_READY"), answer);
		assertTrue(logged("Relais:0010"));
	}

	/** A port that is busy for a moment when the read starts is waited for, not skipped. */
	@Test
	void readSourceGroupWaitsForBusyPort() throws Exception {
		SourceGroup g = group("Heizung", 8, 10);
		slave.setCoil(100, new boolean[10]).setCoil(103, true);
		Port p = dbDevice.getDevice().getPort();
		p.open(() -> "SV9SourceGroupTest", "");
		new Thread(() -> {
			try { Thread.sleep(1500); } catch (InterruptedException e) {}
			p.close(null);
		}).start();
		String answer = request("type=12;id=" + g.getID() + ";userid=0");
		assertTrue(answer.contains("JOB_READY"), answer);
		assertTrue(logged("Relais:0001"));
	}
}
