package torronex.Gui.Device.MBusCynox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MBusCynox.MBusCynoxDevice;
import torronex.Device.MBusCynox.Writer.MBusDateWriter;
import torronex.Gui.Device.MBus.MBusPanelFixture;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * The jobs of a Cynox M-Bus device as its data tab starts them, against the M-Bus stand-in.
 */
public class MBusCynoxPanelTest extends MBusPanelFixture {

	MBusCynoxDevice device = null;

	@BeforeEach
	void start() throws Exception {
		standIn = new MBusStandIn(0);
		meter = new MBusMeter(2, 55667788);
		// a Cynox answer has more than 100 bytes: 16 counters of 6 bytes
		for (int i = 0; i < 16; i++) {
			meter.addRecord(0x04, 0, 0x03, 1000 + i);
		}
		standIn.add(meter);
		HashMap<String, String> map = para("Cynox", 2);
		device = open(new MBusCynoxDevice(file("cynox"), map));
	}

	MBusCynoxDataPanel dataPanel() {
		MBusCynoxDataPanel p = new MBusCynoxDataPanel(null, mainPanel, device);
		p.initComponents();
		return p;
	}

	/** The checked answer's records are shown in the data tab. */
	@Test
	void read() throws Exception {
		MBusCynoxDataPanel p = dataPanel();
		p.jBRead_actionPerformed(null);
		await();
		assertEquals(16, p.model.getRowCount());
		assertEquals(1015.0, device.mBusChannel().get(15).getValue());
	}

	/** Read by secondary address. */
	@Test
	void readSecondaryAddress() throws Exception {
		device.setDeviceAddress(0);
		device.setSecAddress("55667788");
		dataPanel().jBRead_actionPerformed(null);
		await();
		assertEquals(16, device.mBusChannel().size());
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
}
