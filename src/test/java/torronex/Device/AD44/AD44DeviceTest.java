/*
 * Tests AD44Device readers and writers against an AD44Slave at Modbus unit 1 on a ModbusStandIn
 * server reached over TCP. device() builds a fresh, opened device per test, and run() starts
 * readers and writers one after another, waiting for each. The assertions check the slave's
 * registers, its record count or received update bytes, or the device's values, some of them after
 * a save and reload. Written text is collected in text and error texts in errors. After each test
 * the device is closed, then the server.
 */
package torronex.Device.AD44;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.AD44.Reader.AD44BaudReader;
import torronex.Device.AD44.Reader.AD44DayProgramReader;
import torronex.Device.AD44.Reader.AD44DiagReader;
import torronex.Device.AD44.Reader.AD44LPConfigReader;
import torronex.Device.AD44.Reader.AD44LPReader;
import torronex.Device.AD44.Reader.AD44MessageTextReader;
import torronex.Device.AD44.Writer.AD44DayProgramWriter;
import torronex.Device.AD44.Writer.AD44DeleteWriter;
import torronex.Device.AD44.Writer.AD44LPConfigWriter;
import torronex.Device.AD44.Writer.AD44StartMemoryWriter;
import torronex.Device.AD44.Writer.AD44SystemOffsetWriter;
import torronex.Device.AD44.Writer.AD44UpdateWriter;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.Common.Modbus.ModbusBasic;
import torronex.Gui.Device.AD44.AD44ValuePanel;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ad44.AD44Slave;
import standin.modbus.ModbusStandIn;

/**
 * The AD44 tabs against the AD44 stand-in: memory configuration, diagnosis, firmware
 * update, load profile, the values and settings of the "Werte" tab, and the system offset register.
 */
public class AD44DeviceTest implements PortOwner, WriteListener, ErrorListener {

	/**
	 * Incremented before each device is built, giving each test a distinct name and file such as
	 * AD44Test2 and ad44test2.txt.
	 */
	static int count = 0;
	ModbusStandIn standIn = null;
	AD44Slave slave = null;
	AD44Device device = null;
	StringBuilder errors = new StringBuilder();
	/**
	 * Collects every written text, so the whole-block update test can look for UPDATE OK.
	 */
	StringBuilder text = new StringBuilder();

	@BeforeAll
	static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("ad44").toString());
	}

	public String getOwnerName() {
		return "AD44DeviceTest";
	}

	public void write(Object source, String text) {
		this.text.append(text);
	}

	public void writeError(Object source, int type, String text) {
		errors.append(text);
	}

	/**
	 * Sets TCP port type, the server's address, device address 1 to match the slave, and a unique
	 * name; opening must return PORT_OK.
	 */
	void device() throws Exception {
		standIn = new ModbusStandIn(0, false);
		slave = standIn.add(new AD44Slave(1));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", standIn.getAddress());
		map.put("deviceaddress", "1");
		map.put("name", "AD44Test" + (++count));
		device = new AD44Device(new File(BasicDevice.getDeviceFolder(), "ad44test" + count + ".txt"), map);
		assertEquals(Port.PORT_OK, device.open(this));
	}

	/**
	 * Each reader is started with this test as owner and listener, then joined for up to 60
	 * seconds. A reader still alive fails the test, so no two readers share the port at once.
	 */
	void run(BasicReader... readers) throws Exception {
		for (BasicReader r : readers) {
			BasicReader.startReader(this, this, r);
			r.join(60000);
			assertFalse(r.isAlive(), r.getName() + " did not end");
		}
	}

	@AfterEach
	void stop() throws Exception {
		if (device != null) device.close(this);
		if (standIn != null) standIn.close();
	}

	/** Momentary values on, memory started and deleted, the configuration read back. */
	@Test
	void memoryConfiguration() throws Exception {
		device();
		// Register 317 is cleared first, so the 8 asserted after the write, for MOMENTAN alone,
		// can only come from the writer.
		slave.setHolding(317, 0);
		device.getLPConfig().setConfig(LPConfig.MOMENTAN);
		run(new AD44LPConfigWriter(device), new AD44StartMemoryWriter(device));
		assertEquals(8, (int) slave.getHolding(317));
		assertEquals(1, (int) slave.getHolding(325));
		// The record is added after memory start, stamped in device seconds via toDeviceSeconds,
		// for the delete writer to remove.
		slave.addRecord(ModbusBasic.toDeviceSeconds(System.currentTimeMillis()), 1, 2, 3, 4);
		run(new AD44DeleteWriter(device));
		assertEquals(0, slave.getRecordCount());
		// Clearing the local configuration means the flags asserted next come from the read alone.
		device.getLPConfig().setConfig(0);
		run(new AD44LPConfigReader(device));
		assertTrue(device.getLPConfig().isMomentan());
		assertFalse(device.getLPConfig().isMittel());
	}

	/** The diagnosis counters and the message text at 2479. */
	@Test
	void diagnosis() throws Exception {
		device();
		// The message text is preset at register 2479, where the AD44 reader looks for it.
		slave.setHoldingText(2479, "Fuehlerbruch", 100);
		run(new AD44DiagReader(device, 11), new AD44DiagReader(device, 14), new AD44MessageTextReader(device));
		assertTrue(device.getAD44Diag().getMessageCount() > 0);
		assertTrue(device.getAD44Diag().getSlaveMessageCount() > 0);
		assertEquals("Fuehlerbruch", device.getMessageText().trim());
	}

	/** The firmware update announces the file, then sends it in raw blocks of 100 bytes. */
	@Test
	void firmwareUpdate() throws Exception {
		device();
		byte[] firmware = new byte[250];
		// Bytes vary as (byte)(i*7+1), so a lost, repeated or reordered block changes what the
		// slave keeps. 250 bytes make two blocks of 100 and a short one of 50.
		for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7 + 1);
		File file = new File(System.getProperty("user.home"), "AD44.bin");
		Files.write(file.toPath(), firmware);
		device.setUpdateFile(file.getPath());
		AD44UpdateWriter writer = new AD44UpdateWriter(device);
		run(writer);
		// The bytes the slave received for the update must equal the file, byte for byte.
		assertArrayEquals(firmware, slave.getLastUpdate());
	}

	/** A file of whole blocks: the last block waits for the device's final answer. */
	@Test
	void firmwareUpdateOfWholeBlocks() throws Exception {
		device();
		// 200 bytes is exactly two blocks with no short last block; the run must still end, and
		// the device's final answer must show up as UPDATE OK in the collected text.
		byte[] firmware = new byte[200];
		for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7 + 1);
		File file = new File(System.getProperty("user.home"), "AD44.bin");
		Files.write(file.toPath(), firmware);
		device.setUpdateFile(file.getPath());
		run(new AD44UpdateWriter(device));
		assertTrue(text.toString().contains("UPDATE OK"), text.toString());
		assertArrayEquals(firmware, slave.getLastUpdate());
	}

	/** The load profile of a range (momentary values). */
	@Test
	void loadProfile() throws Exception {
		device();
		long now = System.currentTimeMillis();
		// Quarter is the start of the current quarter hour. Records sit i = 1 to 5 quarters before
		// it, with values i, 2i, 3i and 4i.
		long quarter = now - now % 900000L;
		for (int i = 1; i <= 5; i++) {
			slave.addRecord(ModbusBasic.toDeviceSeconds(quarter - i * 900000L), i, 2 * i, 3 * i, 4 * i);
		}
		// From 3 quarters back to now come i = 1 to 3, so three records. The last, i = 1, is
		// stamped quarter - 900000, and its momentary value 3 is 4*1 = 4.
		run(new AD44LPConfigReader(device), new AD44LPReader(device, quarter - 3 * 900000L, now));
		assertEquals(3, device.ad44Data().size());
		AD44Data last = device.ad44Data().get(device.ad44Data().size() - 1);
		assertEquals(quarter - 900000L, last.getTime());
		assertEquals(4.0, last.getValueMomentan(3), 0.001);
	}

	/** The "Werte" tab reads the inputs and outputs, writes the settings back and keeps them. */
	@Test
	void valuesAndSettings() throws Exception {
		device();
		// Inputs 1004 to 1007 are 1,0,0,1 and holdings 380 to 383 are 0,1,0,0; the test expects
		// status 0 on, status 1 off and relay 1 on.
		slave.setInput(1004, 1, 0, 0, 1);
		slave.setHolding(380, 0, 1, 0, 0);
		AD44ValuePanel panel = new AD44ValuePanel(null, null, device);
		run(panel.readers().toArray(new BasicReader[0]));
		assertEquals("Status 1", device.getStatusInput().getStatusName()[0].trim());
		assertEquals("Relais 4", device.getRelaisInput().getRelaisName()[3].trim());
		assertEquals("Ausgang 2", device.getAnalogOutput().getAnalogOutName()[1].trim());
		assertEquals("Widerstand", device.getResistor().getName().trim());
		assertEquals("AD44", device.getIdentifier().trim());
		assertEquals(900, device.getIntervallDauer());
		assertTrue(Math.abs(device.getTime() - System.currentTimeMillis()) < 5000);
		assertTrue(device.getStatusInput().getValue()[0]);
		assertFalse(device.getStatusInput().getValue()[1]);
		assertTrue(device.getRelaisInput().getValue()[1]);
		// Only the first relay name is changed before the panel's writers run, and it must appear
		// as 8 registers of text from 348.
		device.getRelaisInput().setRelaisName(0, "Pumpe");
		run(panel.writers().toArray(new BasicReader[0]));
		assertEquals("Pumpe", slave.getHoldingText(348, 8).trim());
		// Day program 2, entry 1, is changed locally and checked only through save and reload; it
		// is never sent to the slave.
		DayProgram day = device.getDayProgram(2);
		day.setHour(1, 6);
		day.setMinute(1, 30);
		day.setRelay2(1, true);
		day.setActive(1, true);
		device.save();
		device.reload();
		assertEquals(6, device.getDayProgram(2).getHour(1));
		assertEquals(30, device.getDayProgram(2).getMinute(1));
		assertTrue(device.getDayProgram(2).getRelay2(1));
		assertTrue(device.getDayProgram(2).isActive(1));
	}

	/** The system offset goes to register 196, not to the baud register 324. */
	@Test
	void systemOffset() throws Exception {
		device();
		// The baud register is preset to 2, so a write that hit 324 instead of 196 would show.
		slave.setHolding(324, 2);
		device.setSystemOffset(77);
		run(new AD44SystemOffsetWriter(device));
		assertEquals(77, (int) slave.getHolding(196));
		assertEquals(2, (int) slave.getHolding(324));
	}

	/** The baud index read from register 324 is kept as the device's baud rate. */
	@Test
	void baud() throws Exception {
		device();
		// Index 5 in register 324 is expected to give 57600.
		slave.setHolding(324, 5);
		run(new AD44BaudReader(device));
		assertEquals(57600, device.getNewBaud());
	}

	/** A day program written with its relays on reads back with the same relays. */
	@Test
	void dayProgramRelays() throws Exception {
		device();
		// A new day program 3 with relays 1 and 4 on in entry 0 is written, then read back into
		// the device; relays 2 and 3 must stay off.
		DayProgram day = new DayProgram(device, 3);
		day.setRelay1(0, true);
		day.setRelay4(0, true);
		run(new AD44DayProgramWriter(device, day), new AD44DayProgramReader(device, 3));
		DayProgram read = device.getDayProgram(3);
		assertTrue(read.getRelay1(0) && read.getRelay4(0));
		assertFalse(read.getRelay2(0) || read.getRelay3(0));
	}
}
