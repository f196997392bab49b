package torronex.Gui.Device.Sequencer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Port;
import torronex.PortOwner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sequencer.SequencerSlave;
import standin.sequencer.SequencerStandIn;

/**
 * The Sequencer jobs, each started from its tab as the main window does, against the
 * Sequencer stand-in (RTU frames over TCP).
 */
public class SequencerPanelsTest {

	/**
	 * Static, so each test gets its own device name and device file.
	 */
	static int count = 0;
	SequencerStandIn standIn = null;
	SequencerSlave slave = null;
	SequencerDevice device = null;
	/**
	 * Raised by setActive from job threads; read through the synchronized ready().
	 */
	int ready = 0;
	BasicMainPanel mainPanel = new BasicMainPanel() {
		public synchronized void setActive() {
			ready++;
		}

		public void setInActive() {
		}

		public void init() {
		}
	};
	PortOwner owner = () -> "SequencerPanelsTest";

	@BeforeAll
	static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("sequencer").toString());
	}

	void device(boolean vario41) throws Exception {
		device(new SequencerStandIn(0, false, vario41));
	}

	void device(SequencerStandIn s) throws Exception {
		standIn = s;
		slave = (SequencerSlave) standIn.getSlave();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", standIn.getAddress());
		map.put("deviceaddress", "1");
		map.put("name", "Sequencer" + (++count));
		device = new SequencerDevice(new File(BasicDevice.getDeviceFolder(), "sequencer" + count + ".txt"), map);
		assertEquals(Port.PORT_OK, device.open(owner));
	}

	@AfterEach
	void stop() throws Exception {
		device.close(owner);
		standIn.close();
	}

	/**
	 * Polls every 50 ms for up to 60 s, then asserts, so a timeout fails right here.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	synchronized int ready() {
		return ready;
	}

	/** Runs "lesen" (or "schreiben") of a tab and waits until the tab is ready again. */
	void read(SequencerBasicPanel<?> p) throws Exception {
		int r = ready();
		p.jBRead_actionPerformed(null);
		waitFor(() -> ready() > r);
	}

	/**
	 * Same pattern as read: snapshot the counter, start the job, wait for setActive.
	 */
	void write(SequencerBasicPanel<?> p) throws Exception {
		int r = ready();
		p.jBWrite_actionPerformed(null);
		waitFor(() -> ready() > r);
	}

	<T extends SequencerBasicPanel<?>> T init(T p) {
		p.initComponents();
		return p;
	}

	/** The digital channels are read into their tabs and written back. */
	@Test
	void digitalSetup() throws Exception {
		device(false);
		// Channel 1 setup: name at 470, factor 25 at 530, unit at 534; alert text at 402; register
		// 401 = 1 selects the mode box.
		slave.setHoldingText(470, "Pumpe", 15).setHolding(530, 25).setHoldingText(534, "kWh", 4);
		slave.setHoldingText(402, "Stoerung", 15).setHolding(401, 1);
		SequencerDigitalPanel p = new SequencerDigitalPanel(null, mainPanel, device);
		p.initComponents();
		// readData is called directly, so the test waits on the name field and not on the ready
		// counter.
		p.readData();
		SequencerDigitalSubPanel sub = p.tankSubPanels.get(0);
		waitFor(() -> "Pumpe".equals(sub.jTFName.getText()));
		assertEquals("Stoerung", sub.jTFAlertText.getText());
		assertTrue(sub.jCBMode.isSelected());
		assertEquals("kWh", sub.jTFUnit.getText());
		// the fourth unit lies at the end of the impulse block
		slave.setHoldingText(546, "m3", 4);
		p.readData();
		waitFor(() -> "m3".equals(device.getDigitalImpuls().getUnit()[3]));

		p.tankSubPanels.get(1).jTFName.setText("Heizung");
		p.tankSubPanels.get(1).jTFFactor.setText("10");
		p.writeData();
		// Channel 2's name is 15 registers after channel 1's (470 + 15 = 485) and its factor one
		// after (531); channel 1's name must be unchanged.
		waitFor(() -> "Heizung".equals(slave.getHoldingText(485, 15)) && slave.getHolding(531) == 10);
		assertEquals("Pumpe", slave.getHoldingText(470, 15));
	}

	/** Diagnosis shows slave data, serial, state and connection; the state is cleared. */
	@Test
	void diagnosisAndClearState() throws Exception {
		device(false);
		// The expected device type, state 4 and modem below come from these registers.
		slave.setHoldingText(320, "Halle 3", 15).setHoldingText(335, "12345678", 4).setHolding(340, 107)
				.setHolding(341, 4).setHolding(342, 3);
		SequencerDiagPanel p = new SequencerDiagPanel(null, mainPanel, device);
		p.initComponents();
		int r = ready();
		p.jBRead_actionPerformed(null);
		waitFor(() -> ready() > r);
		assertEquals("Vario4", device.getSlaveData().getDeviceType().trim());
		assertEquals("12345678", device.getSerialNr());
		assertEquals(4, device.getDeviceState().getValue());
		assertEquals("GSM", device.getDeviceInfo().getModem());

		int r2 = ready();
		p.jBDelDeviceState_actionPerformed(null);
		waitFor(() -> ready() > r2);
		// Clearing the state must write 0 to register 341.
		assertEquals(0, (int) slave.getHolding(341));
	}

	/** Device data read, then written with the PC time and the modem type. */
	@Test
	void deviceData() throws Exception {
		device(false);
		slave.setHoldingText(320, "Halle 3", 15).setHoldingText(335, "87654321", 4).setHolding(340, 108)
				.setHolding(342, 1);
		// Slave clock one hour behind; the read must take the slave's time, the write must set it
		// to the PC's.
		slave.setTime(System.currentTimeMillis() - 3600000L);
		SequencerDataPanel p = init(new SequencerDataPanel(null, mainPanel, device));
		read(p);
		assertEquals("Halle 3", p.jTFIdentifier.getText());
		assertEquals("87654321", p.jTFSerial.getText());
		assertEquals("108", p.jTFVersion.getText());
		assertEquals(1, p.jCBModemType.getSelectedIndex());
		assertTrue(Math.abs(device.getTime() - slave.getTime()) < 5000);

		p.jTFIdentifier.setText("Halle 4");
		p.jCBModemType.setSelectedIndex(3);
		p.jTFConnectPassword.setText("geheim");
		write(p);
		assertEquals("Halle 4", slave.getHoldingText(320, 15));
		assertEquals(3, (int) slave.getHolding(342));
		// The connect password is expected in the 3 registers from 1015.
		assertEquals("geheim", slave.getHoldingText(1015, 3));
		assertTrue(Math.abs(slave.getTime() - System.currentTimeMillis()) < 5000);
	}

	/** Analog setup and values. */
	@Test
	void analog() throws Exception {
		device(false);
		slave.setHoldingText(615, "Temperatur", 15).setHolding(661, 20).setHoldingText(668, "C", 4);
		// Input values loaded into the slave; 222 is expected in column 8 of row 1.
		slave.setInput(1000, 11, 222, 0, 0);
		SequencerAnalogPanel p = init(new SequencerAnalogPanel(null, mainPanel, device));
		read(p);
		assertEquals("Temperatur", p.fields[1][0].getText());
		assertEquals("20", p.fields[1][1].getText());
		assertEquals("222", p.fields[1][8].getText());
		p.fields[2][3].setText("7");
		write(p);
		// Row 2, column 3 is written to register 682.
		assertEquals(7, (int) slave.getHolding(682));
	}

	/** Relays are read, switched one by one, extern relays included. */
	@Test
	void relais() throws Exception {
		device(false);
		// Coil 101 maps to relay box 1 and coil 103 to box 3, i.e. coil 100 + index.
		slave.setCoil(101, true);
		SequencerRelaisPanel p = init(new SequencerRelaisPanel(null, mainPanel, device));
		read(p);
		assertTrue(p.jCBRelais[1].isSelected());
		p.jCBRelais[3].setSelected(true);
		int r = ready();
		// The last argument chooses the extern set; extern relay 2 is expected on coil 110.
		p.jCBRelais_actionPerformed(null, 3, false);
		waitFor(() -> ready() > r);
		assertTrue(slave.getCoil(103));
		p.jCBExtern[2].setSelected(true);
		int r2 = ready();
		p.jCBRelais_actionPerformed(null, 2, true);
		waitFor(() -> ready() > r2);
		assertTrue(slave.getCoil(110));
		assertTrue(device.getExternRelaisFlags()[2]);
		// The extern flag must not leak into the relay flags of the same index.
		assertTrue(!device.getRelaisFlags()[2]);
	}

	/** GSM settings. */
	@Test
	void gsm() throws Exception {
		device(false);
		// Telephone 0 lies 15 registers after 1179, at 1194; register 1100 = 17 is the receive
		// level.
		slave.setHolding(1100, 17).setHoldingText(1179 + 15, "0171234567", 15);
		SequencerGSMPanel p = init(new SequencerGSMPanel(null, mainPanel, device));
		read(p);
		assertEquals("17", p.jTFReceiveLevel.getText());
		assertEquals("0171234567", p.jTFTelephone[0].getText());
		p.jTFEMail.setText("a@b.de");
		write(p);
		assertEquals("a@b.de", slave.getHoldingText(1254, 15));
		// Telephone 0 was not edited, so it must survive the write at 1194.
		assertEquals("0171234567", slave.getHoldingText(1194, 15));
	}

	/** TCP/IP and e-mail settings. */
	@Test
	void tcp() throws Exception {
		device(false);
		slave.setHolding(2500, 0xC0A8, 0x0102, 8, 0xC0A8, 0x0101, 502);
		slave.setHoldingText(2508, "mail.example.de", 100);
		SequencerTCPPanel p = init(new SequencerTCPPanel(null, mainPanel, device));
		read(p);
		assertEquals("192.168.1.2", p.jTFIP.getText());
		assertEquals("255.255.255.0", p.jTFMask.getText());
		assertEquals("mail.example.de", p.jTFMailServer.getText());
		p.jTFPort.setText("503");
		p.jTFEmpfaenger[3].setText("x@y.de");
		write(p);
		assertEquals(503, (int) slave.getHolding(2505));
		// Recipient 3 is expected in the 100 registers from 3208.
		assertEquals("x@y.de", slave.getHoldingText(3208, 100));
	}

	/** Mains alert, akku voltage and temperature. */
	@Test
	void akku() throws Exception {
		device(false);
		slave.setHoldingText(800, "Netzausfall", 15).setHolding(815, 30);
		SequencerAkkuPanel p = init(new SequencerAkkuPanel(null, mainPanel, device));
		read(p);
		assertEquals("Netzausfall", p.jTFAlertText.getText());
		assertEquals("12.8", p.jTFAkku.getText());
		assertEquals("21.5", p.jTFTempAVG.getText());
		p.jTFAlertDelay.setText("60");
		write(p);
		assertEquals(60, (int) slave.getHolding(815));
	}

	/** Meter counts are set and read back as 32-bit values. */
	@Test
	void meterCounts() throws Exception {
		// 70000 is above the 16-bit limit of 65535, so it only survives if the count spans two
		// registers; counts sit two registers apart from 302.
		device(false);
		SequencerMeterPanel p = init(new SequencerMeterPanel(null, mainPanel, device));
		p.jTFMeter[0].setText("5");
		p.jTFMeter[1].setText("70000");
		write(p);
		assertEquals(5, slave.getHoldingInt(302));
		assertEquals(70000, slave.getHoldingInt(304));
		// Clearing the device's copy makes the read-back prove the values came from the slave.
		device.setMeterCount(new int[4]);
		read(p);
		assertArrayEquals(new int[] {5, 70000, 0, 0}, device.getMeterCount());
	}

	/** The event memory is read backwards in blocks of 40. */
	@Test
	void events() throws Exception {
		device(false);
		long now = System.currentTimeMillis();
		// 50 events one minute apart, i.e. one block of 40 and one of 10 when read in blocks of
		// 40.
		for (int i = 1; i <= 50; i++) {
			slave.addEvent(now - i * 60000L, i);
		}
		SequencerEventPanel p = init(new SequencerEventPanel(null, mainPanel, device));
		read(p);
		assertEquals(50, device.eventData().size());
		assertEquals(50, p.jTAEvents.getText().split("\n").length);
	}

	/** A block whose replies all fail their checksum ends the read with an error. */
	@Test
	void eventsWithBadChecksum() throws Exception {
		device(new SequencerStandIn(0, false, new SequencerSlave(1, false) {
			// Flips the lowest bit of the last byte of every reply, so every checksum fails.
			public synchronized byte[] frame(byte[] pdu, byte[] mbap) {
				byte[] r = super.frame(pdu, mbap);
				if (r != null) r[r.length - 1] ^= 1;
				return r;
			}
		}) {
		});
		java.util.List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
		device.addChangeListener((source, type) -> codes.add(type));
		read(init(new SequencerEventPanel(null, mainPanel, device)));
		// Change code 9999 is expected when the read gives up.
		assertTrue(codes.contains(9999));
	}

	/** The vario reset button flags. */
	@Test
	void vario() throws Exception {
		device(false);
		// Register 1510 = 5 (bits 0 and 2) leaves alert relay 1 cleared; 1509 holds the rest time
		// 42.
		slave.setHolding(1510, 5).setHolding(1507, 1).setHolding(1509, 42);
		SequencerVarioPanel p = init(new SequencerVarioPanel(null, mainPanel, device));
		read(p);
		assertTrue(p.jCBSave.isSelected());
		assertTrue(!p.jCBAlertRelais1.isSelected());
		assertTrue(p.jCBAlertRelais2.isSelected());
		assertTrue(p.jCBTempAlert.isSelected());
		assertEquals("42", p.jTFRestTime.getText());
		p.jCBAlertRelais1.setSelected(true);
		write(p);
		// Ticking alert relay 1 adds bit 1, so 5 becomes 7.
		assertEquals(7, (int) slave.getHolding(1510));
	}

	/** The reset box is triggered and its text is shown. */
	@Test
	void resetBox() throws Exception {
		device(false);
		SequencerDataPanel p = init(new SequencerDataPanel(null, mainPanel, device));
		int r = ready();
		p.jBResetBox_actionPerformed(null);
		// The reset box is expected to be hit exactly once, and its text shown once the info panel
		// is updated.
		waitFor(() -> ready() > r);
		assertEquals(1, slave.getResetBoxCount());
		waitFor(() -> p.infoPanel.getText().contains("Reset-Box OK"));
	}

	/** Firmware update of a Vario4.1 over TCP. */
	@Test
	void update() throws Exception {
		device(true);
		byte[] file = new byte[250];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i * 7);
		}
		File f = new File(System.getProperty("user.home"), "vario41.bin");
		Files.write(f.toPath(), file);
		SequencerUpdatePanel p = init(new SequencerUpdatePanel(null, mainPanel, device));
		// The read comes first, so the device knows it is a Vario4.1 before the file is sent.
		read(p);
		assertTrue(device.isVario41());
		p.jTFFile.setText(f.getAbsolutePath());
		write(p);
		assertArrayEquals(file, standIn.getLastUpdate());
	}
}
