package torronex.Device.OPC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.DefaultAddress;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicDeviceType;
import torronex.Device.Common.BasicReader;
import torronex.Device.OPC.Reader.OPCChannelValueReader;
import torronex.Port;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.opc.OPCStandIn;

/**
 * Define channels and read current values, through the device model and its readers
 * against the OPC stand-in (browsing runs through the device tab: OPCInputPanelTest).
 */
public class OPCDeviceTest {

	@BeforeAll
	static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("opcdevice").toString());
	}

	static OPCDevice device(OPCStandIn standIn, String name) {
		DefaultAddress address = new DefaultAddress();
		address.setName("Messort OPC");
		// The cast holds only if the address factory returns an OPCDevice for type 35; any other
		// class fails the test here with a ClassCastException.
		OPCDevice device = (OPCDevice) address.createDevice(new BasicDeviceType(35, 0, "OPC"), null, name);
		device.setPortType(Port.PORT_TCPIP);
		device.setTCPAddress("127.0.0.1:" + standIn.getPort());
		return device;
	}

	/** Channels defined on the device are saved and read back from the device file. */
	@Test
	void channelsSurviveSave() throws Exception {
		try (OPCStandIn standIn = new OPCStandIn(0)) {
			OPCDevice device = device(standIn, "OPCChannels");
			device.createOPCChannel("Anlage.Zaehler", "Zaehler", 1, OPCDataType.VT_I4, MyMedium.get(3));
			device.createOPCChannel("Anlage.Kessel.Temperatur", "Temperatur", 2, OPCDataType.VT_R8, MyMedium.get(4));
			device.save();
			// Built from the file alone, so every field asserted below must have passed through
			// save and load.
			OPCDevice loaded = (OPCDevice) BasicDevice.load(device.getFile());
			assertEquals(2, loaded.opcChannel().size());
			OPCChannel c = loaded.findOPCChannel("Anlage.Kessel.Temperatur");
			assertEquals("Temperatur", c.getName());
			assertEquals(2, c.getChannelNr());
			assertEquals(OPCDataType.VT_R8, c.getOPCDataType());
			assertEquals(4, c.getMyMedium().getType());
		}
	}

	/** GetItemValues sets time, value and type of each channel. */
	@Test
	void readsCurrentValues() throws Exception {
		try (OPCStandIn standIn = new OPCStandIn(0)) {
			long time = System.currentTimeMillis() / 1000 * 1000;
			standIn.addItem("Anlage.Zaehler", "VT_I4", 4711, time);
			standIn.addItem("Anlage.Druck", "VT_R4", 2.5, time);
			OPCDevice device = device(standIn, "OPCValues");
			// No data type or medium is given here, so the VT_R4 check below shows the reader sets
			// the type from the reply.
			device.createOPCChannel("Anlage.Zaehler", "Zaehler", 1, null);
			device.createOPCChannel("Anlage.Druck", "Druck", 2, null);
			OPCChannelValueReader reader = new OPCChannelValueReader(device);
			BasicReader.startReader(device, device, reader);
			reader.join(20000);
			assertTrue(reader.isDataOK());
			assertEquals(4711.0, device.findOPCChannel(1).getValue());
			assertEquals(time, device.findOPCChannel(1).getTime());
			assertEquals(2.5, device.findOPCChannel(2).getValue());
			assertEquals(OPCDataType.VT_R4, device.findOPCChannel(2).getOPCDataType());
			// Both items must go out in one GetItemValues request, separated by semicolons in the
			// order the channels were created.
			assertEquals("{GetItemValues;Anlage.Zaehler;Anlage.Druck}", "{" + standIn.requests().get(0) + "}");
			device.close(() -> "test");
		}
	}
}
