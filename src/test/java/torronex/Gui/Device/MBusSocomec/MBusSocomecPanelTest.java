package torronex.Gui.Device.MBusSocomec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MBusSocmec.Writer.MBusDateWriter;
import torronex.Gui.Device.MBus.MBusPanelFixture;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * The jobs of the Socomec M-Bus interface as its tabs start them, against the M-Bus stand-in.
 */
public class MBusSocomecPanelTest extends MBusPanelFixture {

	MBusSocomecDevice device = null;

	@BeforeEach
	void start() throws Exception {
		standIn = new MBusStandIn(0);
		meter = new MBusMeter(3, 20304050).addRecord(0x04, 0, 0x03, 7777).addRecord(0x02, 0, 0x5A, 215);
		standIn.add(meter);
		HashMap<String, String> map = para("Socomec", 3);
		map.put("baud", "2400");
		device = open(new MBusSocomecDevice(file("socomec"), map));
	}

	MBusSocomecDataPanel dataPanel() {
		MBusSocomecDataPanel p = new MBusSocomecDataPanel(null, mainPanel, device);
		p.initComponents();
		return p;
	}

	MBusParaPanel paraPanel() {
		MBusSocomecInputPanel input = new MBusSocomecInputPanel(null, mainPanel, device);
		MBusParaPanel p = (MBusParaPanel) input.subPanels().get(1);
		p.initComponents();
		return p;
	}

	/** The telegram's records are shown in the data tab. */
	@Test
	void read() throws Exception {
		MBusSocomecDataPanel p = dataPanel();
		p.jBRead_actionPerformed(null);
		await();
		assertEquals(2, p.model.getRowCount());
		assertEquals("7777.0", p.model.getValueAt(0, 3));
	}

	/** SND_NKE. */
	@Test
	void initialise() throws Exception {
		dataPanel().jBInit_actionPerformed(null);
		await();
		assertEquals(1, meter.getInitCount());
	}

	/** The clock telegram carries the current time. */
	@Test
	void setClock() throws Exception {
		dataPanel().jBTime_actionPerformed(null);
		await();
		assertTrue(meter.isClockSet());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(meter.getClock());
		assertEquals(Calendar.getInstance().get(Calendar.MONTH), c.get(Calendar.MONTH));
		assertTrue(Math.abs(meter.getClock() - System.currentTimeMillis()) < 10000);
	}

	/** The four-byte date (M-Bus type F) holds the month as 1 to 12, and the year bits where MBusParser reads them. */
	@Test
	void date4Byte() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.JANUARY, 15, 10, 30);
		device.setDeviceTime(c.getTimeInMillis());
		char[] d = new MBusDateWriter(device).getDate4Byte();
		assertEquals(1, d[3] & 0x0F);
		assertEquals(24, (d[2] & 0xE0) >> 5 | (d[3] & 0xF0) >> 1);
	}

	/** A winter date in a zone that has summer time carries no summer-time flag in the hour byte. */
	@Test
	void date4ByteWinter() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			Calendar c = Calendar.getInstance();
			c.set(2024, Calendar.JANUARY, 15, 10, 30);
			device.setDeviceTime(c.getTimeInMillis());
			assertEquals(10, new MBusDateWriter(device).getDate4Byte()[1]);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The slave switches its baud rate; the device keeps the new one in its file. */
	@Test
	void changeBaud() throws Exception {
		MBusParaPanel p = paraPanel();
		p.getSelectBaud().select(9600);
		p.writeBaud();
		await();
		assertEquals(9600, meter.getBaud());
		assertEquals(9600, device.getBaud());
		assertTrue(new String(Files.readAllBytes(device.getFile().toPath())).contains("Baud=9600"));
	}

	/** Modbus delay. */
	@Test
	void modbusDelay() throws Exception {
		MBusParaPanel p = paraPanel();
		p.getRtModbusDelay().setValue(120);
		p.writeModbusDelay();
		await();
		assertEquals(120, meter.getModbusDelay());
		assertEquals(120, device.getModbusDelay());
	}

	/** Autobaud on is a telegram of its own, not the boot loader start. */
	@Test
	void autoBaud() throws Exception {
		MBusParaPanel p = paraPanel();
		p.getCbAutoBaud().setSelected(true);
		p.writeAutoBaud();
		await();
		assertTrue(meter.isAutoBaud());
		assertFalse(meter.isBootMode());
		assertTrue(device.isAutoBaud());
	}

	/**
	 * Boot loader start, then every '$' block of the update file, also the one that lies
	 * across byte 40000 of the file.
	 */
	@Test
	void firmwareUpdate() throws Exception {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		for (int i = 0; i < 170; i++) {
			file.write('$');
			file.write(250);
			for (int k = 0; k < 250; k++) {
				file.write((i + k) % 32);
			}
		}
		byte[] blocks = file.toByteArray();
		File update = new File(BasicDevice.getDeviceFolder(), "socomec.efm8");
		Files.write(update.toPath(), blocks);
		device.setUpdateFile(update.getPath());
		MBusFirmwarePanel p = new MBusFirmwarePanel(null, mainPanel, device);
		p.initComponents();
		assertTrue(p.doUpdate());
		assertTrue(meter.isBootMode());
		assertEquals(170, meter.getFirmwareBlocks());
		assertArrayEquals(blocks, meter.getFirmware());
	}
}
