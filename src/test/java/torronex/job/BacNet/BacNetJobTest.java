package torronex.job.BacNet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import torronex.Address;
import torronex.DefaultAddress;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.DBHandler;
import torronex.Port;
import torronex.Service.DataServer;
import torronex.Service.WebRequest;
import torronex.job.JobControl;
import torronex.job.MBus.DBJobFixture;

import frontoffice.Database.Communication.DataSet;
import frontoffice.Database.DBObjectList;

import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The BACnet job reads the remote devices and stores the logged channels in one DataSet,
 * on schedule and on request through the data server.
 */
public class BacNetJobTest extends DBJobFixture {

	@BeforeAll
	static void database() throws Exception {
		Path home = Files.createTempDirectory("bacnetjob");
		System.setProperty("user.home", home.toString());
		Path file = home.resolve("network.txt");
		// Each line is split by semicolons, and the analogValue 2 object carries 2.25, the value
		// the logged channel must read.
		Files.write(file, ("device;2001;Heizung;127.0.0.1:47911\n"
				+ "object;2001;analogInput;1;Vorlauf;61.5;degreesCelsius\n"
				+ "object;2001;analogValue;2;Druck;2.25;bars\n").getBytes(StandardCharsets.UTF_8));
		// The property is set before startDatabase and cleared in clearNetwork, so later classes
		// do not see this file.
		System.setProperty("bacnet.network", file.toString());
		startDatabase();
	}

	@AfterAll
	static void clearNetwork() throws Exception {
		System.clearProperty("bacnet.network");
	}

	/** A saved device whose remote device 2001 has its "Analog Value 2" logged. */
	static BacNetDevice device(String name) throws Exception {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort " + name);
		address.save();
		// reloadList runs after the save, so the address list holds the new address.
		Address.reloadList();
		BacNetDevice device = (BacNetDevice) address.createDevice(new BasicDeviceType(37, 0, "BACnet"), null, name);
		device.setPortType(Port.PORT_TCPIP);
		// Binding port 0 gives a free local UDP port; the socket closes at once and only its
		// number is kept as the device address.
		try (DatagramSocket s = new DatagramSocket(0)) {
			device.setTCPAddress("127.0.0.1:" + s.getLocalPort());
		}
		device.setIsActive(true);
		// The id and address match the device line of the network file.
		BacNetRemoteDevice remote = new BacNetRemoteDevice(device, 2001, "127.0.0.1:47911");
		device.addBacNetRemoteDevice(remote);
		remote.addBacNetChannel("Analog Value 2", 0, 0, 1, "bars");
		// Only this channel is logged, so it is the one the set must hold.
		remote.bacNetChannels().get(0).setLogged(true);
		device.save();
		return device;
	}

	@Test
	void storesLoggedChannels() throws Exception {
		BacNetDevice device = device("BACnetJob");
		BacNetRemoteDevice remote = device.bacNetRemoteDevices().get(0);
		// The test expects open to return 10 for this device.
		assertEquals(10, device.open(() -> "test"));
		try {
			DBBacNetDevice dbDevice = new DBBacNetDevice(device, DBHandler.getDefault().getDBFactory());
			// The database device takes the type 37 given to BasicDeviceType in device().
			assertEquals(37, dbDevice.getDBDevice().getType());
			BacNetJob job = new BacNetJob(dbDevice);
			// from is one second before the run, so the query window holds only what this run
			// stores.
			long from = System.currentTimeMillis() - 1000;
			job.execute();
			DBObjectList<DataSet> sets = dbDevice.getDBDevice().dataSets(from, System.currentTimeMillis() + 1000);
			assertEquals(1, sets.size());
			assertNotNull(sets.get(0).getChannelData(2));
			assertNull(sets.get(0).getChannelData(1));
			// The channel value equals the 2.25 of the analogValue 2 line.
			assertEquals(2.25, remote.bacNetChannels().get(0).getValue());
		}
		finally {
			device.close(() -> "test");
		}
	}

	/** On request, the data server starts the BACnet job for the device id and time span. */
	@Test
	void storesLoggedChannelsOnRequest() throws Exception {
		BacNetDevice device = device("BACnetRequest");
		// JobControl is initialised with the database factory before the request, and its
		// getDBDevice is used below to read the stored sets.
		new JobControl(null, DBHandler.getDefault().getDBFactory()).init();
		long from = System.currentTimeMillis() - 1000;
		// The Socket is unconnected; the request text gives the type, the device id and a span of
		// one hour starting at from, separated by semicolons.
		new DataServer(null, new Socket()).handleReadDevicedata(new WebRequest("type=1;id=" + device.getDeviceID()
				+ ";from=" + from + ";till=" + (from + 3600000L)));
		DBObjectList<DataSet> sets = JobControl.getDBDevice(device.getDeviceID()).getDBDevice().dataSets(from,
				System.currentTimeMillis() + 1000);
		assertEquals(1, sets.size());
		assertNotNull(sets.get(0).getChannelData(2));
	}
}
