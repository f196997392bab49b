/*
 * Writes a network description with two BACnet devices and points the bacnet.network property at
 * it. A BacNetDevice is then made with two remote devices at the listed addresses, opened, and
 * read through BacNetDataPanel. The read runs on bacNetChannelReader, which the test joins; it
 * then polls the model until rows appear. Choosing index 1 selects device 3002, whose two objects
 * give two rows.
 */
package torronex.Gui.Device.BacNet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import torronex.DefaultAddress;
import torronex.Device.BacNet.BacNetDevice;
import torronex.Device.BacNet.BacNetRemoteDevice;
import torronex.Device.Common.BasicDeviceType;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * From the "Daten" tab, the objects of the remote device chosen in the box are read and shown
 * in the table.
 */
public class BacNetDataPanelTest {

	BasicMainPanel mainPanel = new BasicMainPanel() {
		public void setActive() {
		}

		public void setInActive() {
		}

		public void init() {
		}
	};

	@BeforeAll
	static void network() throws Exception {
		Path home = Files.createTempDirectory("bacnetpanel");
		System.setProperty("user.home", home.toString());
		// Device lines carry an id, a name and a host:port; object lines start with the id of the
		// device they belong to.
		Path file = home.resolve("network.txt");
		Files.write(file, ("device;3001;Heizung;127.0.0.1:47921\n"
				+ "object;3001;analogInput;1;Vorlauf;61.5;degreesCelsius\n"
				+ "device;3002;Lueftung;127.0.0.1:47922\n"
				+ "object;3002;analogInput;1;Zuluft;19.5;degreesCelsius\n"
				+ "object;3002;analogValue;2;Feuchte;45;percent\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("bacnet.network", file.toString());
	}

	/**
	 * Cleared so later test classes do not pick up this network file.
	 */
	@AfterAll
	static void release() {
		System.clearProperty("bacnet.network");
	}

	@Test
	void readsChosenRemoteDevice() throws Exception {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort BACnet");
		// Type 37, sub type 0 is expected to create a BacNetDevice, as the cast requires.
		BacNetDevice device = (BacNetDevice) address.createDevice(new BasicDeviceType(37, 0, "BACnet"), null, "BACnetPanel");
		device.setPortType(Port.PORT_TCPIP);
		// The socket only obtains a free local UDP port for the device; it is closed at the end of
		// the try so the port is free again when open runs.
		try (DatagramSocket s = new DatagramSocket(0)) {
			device.setTCPAddress("127.0.0.1:" + s.getLocalPort());
		}
		device.addBacNetRemoteDevice(new BacNetRemoteDevice(device, 3001, "127.0.0.1:47921"));
		device.addBacNetRemoteDevice(new BacNetRemoteDevice(device, 3002, "127.0.0.1:47922"));
		// The expected result of open is 10.
		assertEquals(10, device.open(() -> "test"));
		try {
			BacNetDataPanel p = new BacNetDataPanel(null, mainPanel, device);
			SwingUtilities.invokeAndWait(() -> {
				p.initComponents();
				// Index 1 is the second remote device added, 3002.
				p.getSelectRemoteDevice().setSelectedIndex(1);
			});
			p.jBRead.doClick();
			// Waits up to 10 s for the read thread to end.
			p.bacNetChannelReader.join(10000);
			for (int i = 0; i < 50 && (p.model == null || p.model.getRowCount() == 0); i++) {
				Thread.sleep(100);
			}
			assertEquals(2, p.model.getRowCount());
			// The row name is expected to be built from the object type and instance ("Analog
			// Value 2"), not taken from the name in the file.
			assertEquals("Analog Value 2", p.model.values().get(1).getName());
		}
		finally {
			device.close(() -> "test");
		}
	}
}
