/*
 * Runs a BacNetDevice against a network described in a temporary text file, which the system
 * property bacnet.network points at. BacNetDeviceReader fills the device's list of remote devices,
 * and BacNetChannelReader then fills the channel list of one remote device. The logging choice is
 * made through BacNetDataTableModel, then saved and reloaded to show that it lasts. Each test
 * opens its own device and closes it in finally.
 */
package torronex.Device.BacNet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.BacNet.Reader.BacNetChannelReader;
import torronex.Device.BacNet.Reader.BacNetDeviceReader;
import torronex.Device.Common.BasicDeviceType;
import torronex.Gui.Device.BacNet.BacNetDataTableModel;
import torronex.Port;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Remote devices are found, their objects read, and the channels chosen for logging are
 * kept in the device file, against the stand-in network of the bacnet stub.
 */
public class BacNetDeviceTest {

	@BeforeAll
	static void network() throws Exception {
		Path home = Files.createTempDirectory("bacnetdevice");
		// user.home is moved to the fresh temp folder, so whatever the code under test keeps below
		// the home folder, such as saved device files, starts empty; only bacnet.network is
		// cleared afterwards.
		System.setProperty("user.home", home.toString());
		System.setProperty("bacnet.network", network(home).toString());
	}

	@AfterAll
	static void release() {
		System.clearProperty("bacnet.network");
	}

	static Path network(Path folder) throws Exception {
		Path file = folder.resolve("network.txt");
		// Each device line gives instance, name and host:port. Each object line names its device
		// instance first, then type, object number, name, value and unit, matching the 1001, 61.5
		// and channel number 2 read back below. The multiStateValue line has an empty unit.
		Files.write(file, ("device;1001;Heizung;127.0.0.1:47901\n"
				+ "object;1001;analogInput;1;Vorlauf;61.5;degreesCelsius\n"
				+ "object;1001;analogValue;2;Druck;2.25;bars\n"
				+ "device;1002;Lueftung;127.0.0.1:47902\n"
				+ "object;1002;analogInput;1;Zuluft;19.5;degreesCelsius\n"
				+ "object;1002;multiStateValue;2;Betriebsart;3;\n").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static BacNetDevice device(String name) throws Exception {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort BACnet");
		BacNetDevice device = (BacNetDevice) address.createDevice(new BasicDeviceType(37, 0, "BACnet"), null, name);
		device.setPortType(Port.PORT_TCPIP);
		int port;
		// Binding port 0 lets the system pick a free UDP port; try-with-resources closes the
		// socket again, so the device can take that port when it is opened.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		device.setTCPAddress("127.0.0.1:" + port);
		return device;
	}

	@Test
	void discoversReadsAndKeepsLoggedChannels() throws Exception {
		BacNetDevice device = device("BACnet1");
		assertEquals(10, device.open(() -> "test"));
		try {
			// The remote devices are found
			BacNetDeviceReader reader = new BacNetDeviceReader(device);
			reader.start();
			reader.join(10000);
			// Remote devices come back in file order, so index 0 is instance 1001.
			assertEquals(2, device.bacNetRemoteDevices().size());
			BacNetRemoteDevice heizung = device.bacNetRemoteDevices().get(0);
			assertEquals(1001, heizung.getInstanceNumber());
			// The objects of a remote device are read
			BacNetChannelReader channelReader = new BacNetChannelReader(heizung);
			channelReader.start();
			channelReader.join(10000);
			assertTrue(channelReader.isDataOK());
			assertEquals(2, heizung.bacNetChannels().size());
			assertEquals(61.5, heizung.bacNetChannels().get(0).getValue());
			// Channels are read per remote device: only 1001 was read, so 1002 still has no
			// channels.
			assertTrue(device.bacNetRemoteDevices().get(1).bacNetChannels().isEmpty());
			// The "Loggen" column of the table, then Save
			BacNetDataTableModel model = new BacNetDataTableModel(heizung);
			// Row 1 is the second object (Druck, object number 2) and column 5 is the logging
			// flag, so only that channel is marked.
			model.setValueAt(Boolean.TRUE, 1, 5);
			device.save();
			device.reload();
			// The checks after reload confirm that the remote devices, channel list and logged
			// channel come back from what save wrote.
			assertEquals(2, device.bacNetRemoteDevices().size());
			BacNetRemoteDevice loaded = device.bacNetRemoteDevices().get(0);
			assertEquals(1, loaded.bacNetLoggedChannel().size());
			assertEquals(loaded.bacNetChannels().get(1).getName(), loaded.bacNetLoggedChannel().get(0).getName());
			// The logged channel keeps object number 2 as its channel number.
			assertEquals(2, loaded.bacNetLoggedChannel().get(0).getChannelNr());
			assertFalse(loaded.bacNetChannels().get(0).isLogged());
		}
		finally {
			device.close(() -> "test");
		}
	}

	@Test
	void multiStateObjectBecomesChannel() throws Exception {
		BacNetDevice device = device("BACnet2");
		assertEquals(10, device.open(() -> "test"));
		try {
			BacNetDeviceReader reader = new BacNetDeviceReader(device);
			reader.start();
			reader.join(10000);
			BacNetRemoteDevice lueftung = device.bacNetRemoteDevices().get(1);
			BacNetChannelReader channelReader = new BacNetChannelReader(lueftung);
			channelReader.start();
			channelReader.join(10000);
			assertEquals(2, lueftung.bacNetChannels().size());
			// The multiStateValue value 3 is read as the double 3.0, the same as an analog value.
			assertEquals(3.0, lueftung.bacNetChannels().get(1).getValue());
		}
		finally {
			device.close(() -> "test");
		}
	}
}
