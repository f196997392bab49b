/*
 * Drives ModBusChannelPanel.readChannels against a ModbusStandIn holding fixed register values.
 * The tests check how each channel's type code turns registers into a value, RTU versus TCP
 * framing, an exception answer, and the save and reload of channels. device(boolean) starts the
 * server, builds a TCP-port ModBusDevice on a unique file and opens it. panel() must come after
 * it, since it binds to the device field. stop() closes the device, then the server, after each
 * test.
 */
package torronex.Gui.Device.ModBus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.ModBus.ModBusChannel;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.ModBus.ModbusDataType;
import torronex.Device.OPC.MyMedium;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.modbus.ModbusSlave;
import standin.modbus.ModbusStandIn;

/**
 * Reading the channels of a generic Modbus meter from its channel tab, against the Modbus
 * stand-in.
 */
public class ModBusChannelPanelTest {

	/**
	 * Static counter, so every device in one run gets its own name and file, e.g. ModBus1 with
	 * modbus1.txt, then ModBus2 with modbus2.txt.
	 */
	static int count = 0;
	ModbusStandIn standIn = null;
	ModBusDevice device = null;
	BasicMainPanel mainPanel = new BasicMainPanel() {
		public void setActive() {
		}

		public void setInActive() {
		}

		public void init() {
		}
	};
	PortOwner owner = () -> "ModBusChannelPanelTest";

	@BeforeAll
	static void home() throws Exception {
		// Runs once before all tests and points user.home at a fresh temporary directory, so the
		// tests start from an empty home directory.
		System.setProperty("user.home", Files.createTempDirectory("modbus").toString());
	}

	ModBusDevice device(boolean modbusTCP) throws Exception {
		standIn = new ModbusStandIn(0, modbusTCP);
		// 230.5f is split into its IEEE 754 bits: the high word bits >>> 16 goes to register 3,
		// the low word bits & 0xFFFF to register 4.
		int bits = Float.floatToIntBits(230.5f);
		// Slave 1 holds 0xFFF6 at 1 (expected to read as -10 under type code 4), the float at 3
		// and 4, and 0x86A0 then 0x0001 at 5 and 6. Read low word first, those two give 0x000186A0
		// = 100000. Register 10 holds 500.
		standIn.add(new ModbusSlave(1).setHolding(1, 0xFFF6).setHolding(3, bits >>> 16, bits & 0xFFFF)
				.setHolding(5, 0x86A0, 0x0001).setHolding(10, 500));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", standIn.getAddress());
		map.put("deviceaddress", "1");
		// The modbustcp flag uses the same value the server was built with, so both sides use the
		// same framing.
		map.put("modbustcp", "" + modbusTCP);
		map.put("name", "ModBus" + (++count));
		device = new ModBusDevice(new File(BasicDevice.getDeviceFolder(), "modbus" + count + ".txt"), map);
		assertEquals(Port.PORT_OK, device.open(owner));
		return device;
	}

	@AfterEach
	void stop() throws Exception {
		// Both fields are used without a null check, so every test must call device(...) before
		// this runs.
		device.close(owner);
		standIn.close();
	}

	ModBusChannelPanel panel() {
		ModBusChannelPanel p = new ModBusChannelPanel(null, mainPanel, device);
		p.initComponents();
		return p;
	}

	/** Each channel is read with FC03 and decoded by its type code. */
	@Test
	void readChannels() throws Exception {
		device(false);
		MyMedium medium = MyMedium.get(1);
		ModBusChannel c1 = device.createModBusChannel("int16", 40001, ModbusDataType.get(4, 1), medium);
		ModBusChannel c2 = device.createModBusChannel("float", 40003, ModbusDataType.get(32, 2), medium);
		ModBusChannel c3 = device.createModBusChannel("cdab", 40005, ModbusDataType.get(64, 2), medium);
		ModBusChannel c4 = device.createModBusChannel("uint16", 10, ModbusDataType.get(1, 1), medium);
		assertTrue(panel().readChannels());
		// These expected values tie address 40001 to holding register 1 and address 10 to holding
		// register 10.
		assertEquals(-10.0, c1.getValue());
		assertEquals(230.5, c2.getValue(), 0.001);
		assertEquals(100000.0, c3.getValue());
		assertEquals(500.0, c4.getValue());
	}

	/** A channel read with Modbus TCP framing (MBAP header, no CRC). */
	@Test
	void readChannelModbusTCP() throws Exception {
		device(true);
		ModBusChannel c = device.createModBusChannel("float", 40003, ModbusDataType.get(32, 2), MyMedium.get(1));
		assertTrue(panel().readChannels());
		assertEquals(230.5, c.getValue(), 0.001);
	}

	/** An exception answer (register not there) leaves the channel unread. */
	@Test
	void readMissingRegister() throws Exception {
		device(false);
		// Register 100 (address 40100) is not set on the slave, so the answer is an exception.
		// readChannels then reports false and the channel keeps time 0.
		ModBusChannel c = device.createModBusChannel("none", 40100, ModbusDataType.get(4, 1), MyMedium.get(1));
		assertFalse(panel().readChannels());
		assertEquals(0, c.getTime());
	}

	/** The channels are kept in the device file. */
	@Test
	void channelsSaved() throws Exception {
		device(false);
		device.createModBusChannel("float", 40003, ModbusDataType.get(32, 2), MyMedium.get(3));
		// save followed by reload reads the channel list back from the device file, so the checks
		// below see only what was stored: address, type code, length and medium.
		device.save();
		device.reload();
		assertEquals(1, device.modBusChannel().size());
		ModBusChannel c = device.modBusChannel().get(0);
		assertEquals(40003, c.getAddress());
		assertEquals(32, c.getType());
		assertEquals(2, c.getLength());
		assertEquals(3, c.getMyMedium().getType());
	}
}
