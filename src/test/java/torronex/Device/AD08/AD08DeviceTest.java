/*
 * Tests AD08Device readers and writers against an EABox2Slave at Modbus unit 1 on a ModbusStandIn
 * server reached as a TCP port. Each test builds a fresh, opened device through device() and
 * presets the slave's registers or records. It then runs the readers and writers one at a time
 * through run() and checks the slave's registers or the device's values. The test class serves as
 * owner, write listener and error listener: written text is dropped and error texts are gathered
 * in errors. After each test the device is closed before the server.
 */
package torronex.Device.AD08;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.AD08.Reader.AD08BaudReader;
import torronex.Device.AD08.Reader.AD08DiagReader;
import torronex.Device.AD08.Reader.AD08LPConfigReader;
import torronex.Device.AD08.Reader.AD08LPReader;
import torronex.Device.AD08.Reader.AD08MessageTextReader;
import torronex.Device.AD08.Writer.AD08DeleteWriter;
import torronex.Device.AD08.Writer.AD08LPConfigWriter;
import torronex.Device.AD08.Writer.AD08RelaisProgramWriter;
import torronex.Device.AD08.Writer.AD08StartMemoryWriter;
import torronex.Device.AD08.Writer.AD08SystemOffsetWriter;
import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Device.AD08.AD08ValuePanel;
import torronex.Gui.Device.AD08.Chart.AD08ChartFrame;
import torronex.Gui.Device.AD08.Chart.ChartSourceHandler;
import torronex.Gui.Device.EABox2.Chart.ChartDataSource;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.eabox2.EABox2Slave;
import standin.modbus.ModbusStandIn;

/**
 * The AD08 tabs against the Modbus stand-in with the EA-Box 2 map, which the AD08 shares: memory configuration, diagnosis, the chart
 * of the load profile, the analog values and relay programs, and the system offset register.
 */
public class AD08DeviceTest implements PortOwner, WriteListener, ErrorListener {

	/**
	 * Incremented before each device is built, so every test gets its own name and file, e.g.
	 * AD08Test3 and ad08test3.txt.
	 */
	static int count = 0;
	ModbusStandIn standIn = null;
	EABox2Slave slave = null;
	AD08Device device = null;
	StringBuilder errors = new StringBuilder();

	@BeforeAll
	static void home() throws Exception {
		// Runs once before all tests, so files placed under the home folder go to a new temporary
		// directory.
		System.setProperty("user.home", Files.createTempDirectory("ad08").toString());
	}

	public String getOwnerName() {
		return "AD08DeviceTest";
	}

	public void write(Object source, String text) {
	}

	public void writeError(Object source, int type, String text) {
		errors.append(text);
	}

	/**
	 * Configures the device by key: TCP port type, the server's address, device address 1 to match
	 * the slave, and a unique name; opening it must return PORT_OK.
	 */
	void device() throws Exception {
		standIn = new ModbusStandIn(0, false);
		slave = standIn.add(new EABox2Slave(1));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", standIn.getAddress());
		map.put("deviceaddress", "1");
		map.put("name", "AD08Test" + (++count));
		device = new AD08Device(new File(BasicDevice.getDeviceFolder(), "ad08test" + count + ".txt"), map);
		assertEquals(Port.PORT_OK, device.open(this));
	}

	/**
	 * Runs readers strictly in order: each is started with this test as owner and listener and
	 * joined for up to 60 seconds. A reader still alive after that fails the test, so a hung one
	 * cannot overlap the next on the same port.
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

	/** The memory configuration is written, memory started, deleted, and read back. */
	@Test
	void memoryConfiguration() throws Exception {
		device();
		// One record, stamped at the current whole second, gives the delete writer something to
		// remove.
		slave.addRecord(System.currentTimeMillis() / 1000 * 1000, new double[4][8]);
		device.getLPConfig().setConfig(LPConfig.MITTEL | LPConfig.MOMENTAN);
		// The config is written, then memory started, then deleted; afterwards register 317 must
		// hold 12 for MITTEL plus MOMENTAN, 325 must hold 1, and no record may be left.
		run(new AD08LPConfigWriter(device), new AD08StartMemoryWriter(device), new AD08DeleteWriter(device));
		assertEquals(12, (int) slave.getHolding(317));
		assertEquals(1, (int) slave.getHolding(325));
		assertEquals(0, slave.getRecordCount());
		// Clearing the local configuration first means the flags asserted next can only have come
		// from the read.
		device.getLPConfig().setConfig(0);
		run(new AD08LPConfigReader(device));
		assertTrue(device.getLPConfig().isMittel() && device.getLPConfig().isMomentan());
		assertFalse(device.getLPConfig().isMax() || device.getLPConfig().isMin());
		// The file count is CAPACITY times 42 over 10000, rounded up by adding 9999 before the
		// integer division; the byte count is 2*(10+32) = 84.
		assertEquals((EABox2Slave.CAPACITY * 42 + 9999) / 10000, device.getLPConfig().getMaxFileNr());
		assertEquals(2 * (10 + 32), device.getLPConfig().getByteCount());
		// With true, the same writer must leave register 325 at 0.
		run(new AD08StartMemoryWriter(device, true));
		assertEquals(0, (int) slave.getHolding(325));
	}

	/** The diagnosis counters and the message text. */
	@Test
	void diagnosis() throws Exception {
		device();
		// The message text is preset at register 555 and must come back, after trimming, through
		// the message-text reader.
		slave.setHoldingText(555, "Speicher voll", 100);
		run(new AD08DiagReader(device, 11), new AD08DiagReader(device, 14), new AD08MessageTextReader(device));
		assertTrue(device.getAD08Diag().getMessageCount() > 0);
		assertTrue(device.getAD08Diag().getSlaveMessageCount() > 0);
		assertEquals("Speicher voll", device.getMessageText().trim());
	}

	/** The load profile of a range, and the chart curve of one channel. */
	@Test
	void loadProfileChart() throws Exception {
		device();
		long now = System.currentTimeMillis();
		// The start of the current quarter hour is now minus now mod 900000 ms. Records sit 1 to 6
		// quarters before it, with v[3][0] = 10, 20, … 60.
		long quarter = now - now % 900000L;
		for (int i = 1; i <= 6; i++) {
			double[][] v = new double[4][8];
			v[3][0] = 10 * i;
			slave.addRecord(quarter - i * 900000L, v);
		}
		// The range from 4 quarters back to now holds i = 1 to 4, so 4 records. The momentary
		// chart of channel 0 then shows 10 to 40: max 40, sum 10+20+30+40 = 100.
		run(new AD08LPConfigReader(device), new AD08LPReader(device, quarter - 4 * 900000L, now, false));
		assertEquals(4, device.ad08Data().size());
		ChartSourceHandler handler = new ChartSourceHandler();
		AD08SubChannel c = new AD08SubChannel(device, 0, AD08SubChannel.TYPE_MOMENTAN);
		handler.add(c, 1, now, c.getFullName(), "Zeit", c.getUnit());
		ArrayList<ChartDataSource> sources = new ArrayList<ChartDataSource>();
		for (ChartDataSource s : handler.chartDataSources()) sources.add(s);
		assertEquals(1, sources.size());
		assertEquals(4, sources.get(0).values().size());
		assertEquals(40.0, sources.get(0).getMaxValue(), 0.001);
		assertEquals(100.0, sources.get(0).getSum(), 0.001);
		// Narrowing the range to 2 quarters back leaves only i = 1 and 2, so two values.
		handler.changeTime(quarter - 2 * 900000L, now);
		assertEquals(2, handler.chartDataSources().iterator().next().values().size());
	}

	/** The chart window's refresh ends when the window is closed. */
	@Test
	void chartRefreshEndsWithTheWindow() throws Exception {
		device();
		// After dispose, the test waits half a second, then fails if any live thread's class is
		// nested in AD08ChartFrame.
		AD08ChartFrame frame = new AD08ChartFrame(null, device, 100L);
		frame.setVisible(true);
		Thread.sleep(300);
		frame.dispose();
		Thread.sleep(500);
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.getClass().getName().startsWith(AD08ChartFrame.class.getName() + "$"), t.getName());
	}

	/** The analog channels and the relay programs, read and written from the "Werte" tab. */
	@Test
	void valuesAndRelayPrograms() throws Exception {
		device();
		slave.setHoldingText(100, "Vorlauf", 8);
		// Registers 506 to 513 hold the relay programs, one per register. 0x05 at 506 sets bits 0
		// and 2 of input program 0, and 0x80 at 510 sets bit 7 of output program 0. Output program
		// 3 lies at 513, so turning on its bit 1 must write 0x02 there.
		slave.setHolding(506, 0x05, 0, 0, 0, 0x80, 0, 0, 0);
		AD08ValuePanel panel = new AD08ValuePanel(null, null, device);
		// The panel's own readers are run, as its tab would run them.
		run(panel.readers().toArray(new BasicReader[0]));
		assertEquals("Vorlauf", device.getAnalogValue().getChannelName()[0].trim());
		assertEquals("Vorlauf", device.channel().get(0).getName().trim());
		assertEquals(900, device.getIntervallDauer());
		assertTrue(Math.abs(device.getTime() - System.currentTimeMillis()) < 5000);
		assertTrue(device.relaisProgramIn().get(0).getOn()[0]);
		assertFalse(device.relaisProgramIn().get(0).getOn()[1]);
		assertTrue(device.relaisProgramIn().get(0).getOn()[2]);
		assertTrue(device.relaisProgramOut().get(0).getOn()[7]);
		device.relaisProgramOut().get(3).setOn(1, true);
		// Writing must leave 506 as read, at 0x05; the save and reload then check that the change
		// also survives in the device file.
		run(new AD08RelaisProgramWriter(device));
		assertEquals(0x02, (int) slave.getHolding(513));
		assertEquals(0x05, (int) slave.getHolding(506));
		device.save();
		device.reload();
		assertTrue(device.relaisProgramOut().get(3).getOn()[1]);
	}

	/** The system offset goes to register 196, not to the baud register 324. */
	@Test
	void systemOffset() throws Exception {
		device();
		// The baud register is preset to 2, so a write that hit 324 instead of 196 would show.
		slave.setHolding(324, 2);
		device.setSystemOffset(1234);
		run(new AD08SystemOffsetWriter(device));
		assertEquals(1234, (int) slave.getHolding(196));
		assertEquals(2, (int) slave.getHolding(324));
	}

	/** The baud index read from register 324 is kept as the device's baud rate. */
	@Test
	void baud() throws Exception {
		device();
		// Index 2 in register 324 is expected to give 19200.
		slave.setHolding(324, 2);
		run(new AD08BaudReader(device));
		assertEquals(19200, device.getNewBaud());
	}
}
