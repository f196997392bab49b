package torronex.Gui.Device.MBus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBus.Writer.MBusDateWriter;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.mbus.MBusMeter;
import standin.mbus.MBusStandIn;

/**
 * The M-Bus meter jobs as the data and address tabs start them, against the M-Bus stand-in.
 */
public class MBusPanelTest extends MBusPanelFixture {

	MBusMeter other = null;
	MBusDevice device = null;

	@BeforeEach
	void start() throws Exception {
		standIn = new MBusStandIn(0);
		meter = new MBusMeter(5, 12345678).addRecord(0x04, 0, 0x06, 123456).addRecord(0x04, 0, 0x13, 98765)
				.addRecord(0x02, 0, 0x5A, 652).addRecord(0x04, 0, 0x6D, 0);
		other = new MBusMeter(6, 11112222).addRecord(0x04, 0, 0x06, 42);
		standIn.add(meter).add(other);
		HashMap<String, String> map = para("MBus", 5);
		device = open(new MBusDevice(file("mbus"), map));
	}

	MBusDataPanel dataPanel() {
		MBusDataPanel p = new MBusDataPanel(null, mainPanel, device);
		p.initComponents();
		return p;
	}

	MBusAddressPanel addressPanel() {
		MBusAddressPanel p = new MBusAddressPanel(null, mainPanel, device);
		p.initComponents();
		return p;
	}

	/** Read by primary address; the records become the channels shown. */
	@Test
	void readPrimaryAddress() throws Exception {
		MBusDataPanel p = dataPanel();
		p.jBRead_actionPerformed(null);
		await();
		assertEquals(4, p.model.getRowCount());
		assertEquals(123456.0, device.mBusChannel().get(0).getValue());
		assertEquals(98765.0, device.mBusChannel().get(1).getValue());
	}

	/** Read by secondary address: the meter is selected by its ID, not by address 5. */
	@Test
	void readSecondaryAddress() throws Exception {
		device.setSecAddress("11112222");
		MBusDataPanel p = dataPanel();
		p.jBRead_actionPerformed(null);
		await();
		assertEquals(other, standIn.getSelected());
		assertEquals(1, device.mBusChannel().size());
		assertEquals(42.0, device.mBusChannel().get(0).getValue());
	}

	/** Read through an MSL3: the meter address goes in register 348 of the FC16 request. */
	@Test
	void readThroughMSL3() throws Exception {
		device.setUseMSL3(true);
		device.setPrimaryAddress(6);
		MBusDataPanel p = dataPanel();
		p.jBRead_actionPerformed(null);
		await();
		assertEquals(1, device.mBusChannel().size());
		assertEquals(42.0, device.mBusChannel().get(0).getValue());
	}

	/** The log flag of a channel stays when the meter is read again, and is saved. */
	@Test
	void loggedChannelKeptOnRead() throws Exception {
		MBusDataPanel p = dataPanel();
		p.jBRead_actionPerformed(null);
		await();
		p.model.setValueAt(Boolean.TRUE, 1, 10);
		p.jBRead_actionPerformed(null);
		await();
		assertEquals(1, device.mBusLoggedChannel().size());
		assertEquals(2, device.mBusLoggedChannel().get(0).getChannelNr());
		device.save();
		device.reload();
		assertEquals(1, device.mBusLoggedChannel().size());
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
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.MONTH), c.get(Calendar.MONTH));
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

	/**
	 * New primary address; a Save of the device's tabs keeps it in its file, and the device
	 * reads the meter under it afterwards.
	 */
	@Test
	void changePrimaryAddress() throws Exception {
		MBusInputPanel input = new MBusInputPanel(null, mainPanel, device);
		MBusAddressPanel p = (MBusAddressPanel) input.subPanels().get(1);
		p.initComponents();
		p.jTFNewAddress.setValue(9);
		p.jBWriteAddress_actionPerformed(null);
		await();
		assertEquals(9, meter.getPrimaryAddress());
		input.save();
		device.save();
		device.reload();
		assertEquals(9, device.getDeviceAddress());
		MBusDataPanel d = dataPanel();
		d.jBRead_actionPerformed(null);
		await();
		assertEquals(4, device.mBusChannel().size());
	}

	/** New secondary address (identification number). */
	@Test
	void writeSecondaryAddress() throws Exception {
		MBusAddressPanel p = addressPanel();
		p.jTFNewSecAddress.setText("87654321");
		p.jBWriteSecAddress_actionPerformed(null);
		await();
		assertEquals(87654321, meter.getId());
		assertEquals("87654321", device.getSecAddress());
	}

	/** Factor of a channel (its VIF) after a read. */
	@Test
	void writeFactor() throws Exception {
		MBusDataPanel d = dataPanel();
		d.jBRead_actionPerformed(null);
		await();
		MBusAddressPanel p = addressPanel();
		p.jCBChannel.setSelectedIndex(2);
		p.jTFFactor.setValue(0x5B);
		p.jBWriteFactor_actionPerformed(null);
		await();
		assertEquals(0x5B, meter.records().get(2).vif);
	}

	/**
	 * A user telegram goes out as CI 51 user data; it leaves the device address as it is,
	 * also after an address write and another address set in the connection tab.
	 */
	@Test
	void sendUserTelegram() throws Exception {
		MBusAddressPanel p = addressPanel();
		p.jTFNewAddress.setValue(9);
		p.jBWriteAddress_actionPerformed(null);
		await();
		device.setDeviceAddress(6);
		p.jTFTelegram.setText("02 FD 3A 01");
		p.jBSendTelegram_actionPerformed(null);
		await();
		byte[] sent = other.getLastUserData();
		assertEquals(4, sent.length);
		assertEquals(0x3A, sent[2] & 0xFF);
		assertEquals(6, device.getDeviceAddress());
	}
}
