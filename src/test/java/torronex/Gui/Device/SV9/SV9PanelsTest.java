/*
 * Each test first calls device(), which opens a new SV9StandIn over TCP, builds an SV9Device on
 * its address with a file name of its own, and opens it for a named PortOwner. Tabs are driven by
 * calling their handlers, and results are read from the SV9Slave's registers, coils and texts or
 * from the panels' fields and button colours. A job is known to have ended in one of two ways: the
 * read and write helpers wait for mainPanel's setActive count to grow, and the commissioning tests
 * wait for change codes the device reports into codes. stop() closes the device and the
 * SV9StandIn, so a test that skips device() fails there.
 */
package torronex.Gui.Device.SV9;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.Common.BasicDevice;
import torronex.Device.SV9.SV9Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.Sequencer.SequencerEventPanel;
import torronex.Gui.Device.SV9.Check.SV9Phase2;
import torronex.Gui.Device.SV9.Check.SV9Phase3;
import torronex.Gui.Device.SV9.Update.SV9UpdatePanel;
import torronex.Port;
import torronex.PortOwner;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sv9.SV9Slave;
import standin.sv9.SV9StandIn;

/**
 * The SV9 jobs of the main window, each started from its tab against the SV9 stand-in
 * (RTU frames over TCP).
 */
public class SV9PanelsTest {

	/**
	 * The static counter gives every device made in this run its own name and file, sv9test1.txt,
	 * sv9test2.txt and so on.
	 */
	static int count = 0;
	SV9StandIn standIn = null;
	SV9Slave slave = null;
	SV9Device device = null;
	/**
	 * Counts setActive calls on mainPanel; read() and write() treat each increase as the end of a
	 * job.
	 */
	int ready = 0;
	/**
	 * CopyOnWriteArrayList lets a test take sublists while the change listener appends codes from
	 * the thread that fires them.
	 */
	java.util.List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<Integer>();
	BasicMainPanel mainPanel = new BasicMainPanel() {
		public synchronized void setActive() {
			ready++;
		}

		public void setInActive() {
		}

		public void init() {
		}
	};
	/**
	 * The same owner is used for open() and close().
	 */
	PortOwner owner = () -> "SV9PanelsTest";

	@BeforeAll
	static void home() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("sv9").toString());
	}

	void device() throws Exception {
		standIn = new SV9StandIn(0, false);
		slave = standIn.getSV9();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("porttype", "" + Port.PORT_TCPIP);
		map.put("tcpaddress", standIn.getAddress());
		map.put("deviceaddress", "1");
		map.put("name", "SV9Test" + (++count));
		device = new SV9Device(new File(BasicDevice.getDeviceFolder(), "sv9test" + count + ".txt"), map);
		device.setUpdateTimeOut(50);
		device.addChangeListener((source, type) -> codes.add(type));
		// Setup fails at once unless the port opens.
		assertEquals(Port.PORT_OK, device.open(owner));
	}

	@AfterEach
	void stop() throws Exception {
		device.close(owner);
		standIn.close();
	}

	/**
	 * Checks every 50 ms for up to 60 s; the condition is tested once more in the assert, so a
	 * change right at the deadline still passes.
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

	void read(torronex.Gui.Device.Sequencer.SequencerBasicPanel<?> p) throws Exception {
		// The count is taken before the press, so only a setActive after this job counts.
		int r = ready();
		p.jBRead_actionPerformed(null);
		waitFor(() -> ready() > r);
	}

	void write(torronex.Gui.Device.Sequencer.SequencerBasicPanel<?> p) throws Exception {
		int r = ready();
		p.jBWrite_actionPerformed(null);
		waitFor(() -> ready() > r);
	}

	SV9CheckPanel checkPanel() {
		SV9CheckPanel p = new SV9CheckPanel(null, mainPanel, device);
		p.initComponents();
		// The panel is registered as a listener so it receives the device's change events during
		// the commissioning steps.
		device.addChangeListener(p);
		return p;
	}

	/**
	 * Searches only the direct children of parent and returns null if no button has that text, so
	 * a missing button makes doClick fail.
	 */
	static JButton button(Component parent, String text) {
		for (Component c : ((java.awt.Container) parent).getComponents()) {
			if (c instanceof JButton && text.equals(((JButton) c).getText()))
				return (JButton) c;
		}
		return null;
	}

	/** A switch of the commissioning step changes the shown phase on the Swing event thread. */
	@Test
	void phaseSwitchOnEventThread() throws Exception {
		device();
		SV9CheckPanel p = checkPanel();
		Boolean[] onEventThread = { null };
		p.jPCenter.addContainerListener(new java.awt.event.ContainerAdapter() {
			public void componentAdded(java.awt.event.ContainerEvent e) {
				onEventThread[0] = javax.swing.SwingUtilities.isEventDispatchThread();
			}
		});
		p.switchPanel(1);
		waitFor(() -> onEventThread[0] != null);
		assertTrue(onEventThread[0]);
		// Index 1 shows phase 2, which must be the only child placed in jPCenter.
		assertEquals(p.getSV9Phase2(), p.jPCenter.getComponent(0));
	}

	/** Commissioning step 1 sets address, clock, serial and period and reads them back. */
	@Test
	void commissioningStep1() throws Exception {
		device();
		// The slave's clock is two hours (7,200,000 ms) behind, so the step has to set it;
		// afterwards it must be within 5 s of now.
		slave.setTime(System.currentTimeMillis() - 7200000L);
		SV9CheckPanel p = checkPanel();
		p.currentPanel = p.getSV9Phase1();
		// Every editable text field of phase 1 gets the serial, and registers 323 onward must hold
		// it afterwards.
		for (Component c : p.getSV9Phase1().getComponents()) {
			if (c instanceof MyTextField && ((MyTextField) c).isEditable())
				((MyTextField) c).setText("SV900123");
		}
		button(p.getSV9Phase1(), "Start").doClick();
		waitFor(() -> Color.GREEN.equals(p.getPhase1Button().getBackground()));
		assertEquals("SV900123", slave.getHoldingText(323, 4));
		assertTrue(Math.abs(slave.getTime() - System.currentTimeMillis()) < 5000);
		assertEquals(15, (int) slave.getHolding(306));
	}

	/** Steps 2 (switch positions) and 3 (relays with their phase currents). */
	@Test
	void commissioningSteps2And3() throws Exception {
		device();
		slave.setOnline(0, 0, 0, 250, 215);
		SV9CheckPanel p = checkPanel();
		SV9Phase2 phase2 = p.getSV9Phase2();
		p.currentPanel = phase2;
		for (int i = 0; i < SV9Phase2.POSITIONS; i++) {
			int n = codes.size();
			phase2.startWork();
			// Only codes added since n count, so a code 35 from an earlier position cannot end the
			// wait; the pause lets the step settle before the next position starts.
			waitFor(() -> codes.subList(n, codes.size()).contains(35));
			Thread.sleep(300);
		}
		waitFor(() -> Color.GREEN.equals(p.getPhase2Button().getBackground()));

		int[][] expected = {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {2, 1, 1}, {2, 2, 1}, {2, 2, 2}, {3, 2, 2}, {3, 3, 2},
				{3, 3, 3}};
		for (int i = 0; i < 9; i++) {
			// Row i gives each phase's multiple of 100, e.g. row 3 {2, 1, 1} sets the loads 200,
			// 100, 100.
			slave.setLoad(i, expected[i][0] * 100, expected[i][1] * 100, expected[i][2] * 100);
		}
		SV9Phase3 phase3 = p.getSV9Phase3();
		p.currentPanel = phase3;
		phase3.startWork();
		waitFor(() -> Color.GREEN.equals(p.getPhase3Button().getBackground()));
		assertTrue(!slave.getCoil(105));

		// a relay that draws the wrong current fails the step
		slave.setLoad(4, 0, 0, 0);
		// After relay 4's load is set to zero, a second run has to turn the button red.
		phase3.startWork();
		waitFor(() -> Color.RED.equals(p.getPhase3Button().getBackground()));
	}

	/** Diagnosis shows the state flags; the state is cleared. */
	@Test
	void diagnosisAndClearState() throws Exception {
		device();
		slave.setHolding(330, 0x0009).setHolding(365, 0x0001);
		SV9DiagPanel p = new SV9DiagPanel(null, mainPanel, device);
		p.initComponents();
		device.addChangeListener(p);
		p.jBRead_actionPerformed(null);
		// Register 330 holds 0x0009, so the device's state must read as 9.
		waitFor(() -> device.getDeviceState() == 9);
		p.jBDelDeviceState_actionPerformed(null);
		waitFor(() -> slave.getHolding(330) == 0);
	}

	/** Parameters are read; only the changed one is written. */
	@Test
	void parameters() throws Exception {
		device();
		// Registers 351 to 365 hold r − 300, so field 4 is register 355 and shows 55.
		for (int r = 351; r <= 365; r++)
			slave.setHolding(r, r - 300);
		SV9ParaPanel p = new SV9ParaPanel(null, mainPanel, device);
		p.initComponents();
		read(p);
		assertEquals("55", p.fields.get(4).getText());
		assertEquals("Max I1", device.getParaData(355).getName());
		p.fields.get(4).setText("70");
		// Register 356 is changed in the slave behind the panel; if it still holds 1234 after the
		// write, only the edited register 355 was written.
		slave.setHolding(356, 1234);
		write(p);
		assertEquals(70, (int) slave.getHolding(355));
		assertEquals(1234, (int) slave.getHolding(356));
	}

	/** Device data, telephone list, relay mask, power cycle and events. */
	@Test
	void otherSettings() throws Exception {
		device();
		slave.setHoldingText(307, "Trafo 2", 15).setHoldingText(323, "SV900777", 4).setHolding(306, 15);
		slave.setDiscreteInput(201, true);
		long now = System.currentTimeMillis();
		slave.addRow(now - 1800000L, new int[5], 0);
		slave.addRow(now - 900000L, new int[5], 0);
		SV9DataPanel data = new SV9DataPanel(null, mainPanel, device);
		data.initComponents();
		read(data);
		assertEquals("Trafo 2", data.jTFIdentifier.getText());
		assertEquals("SV900777", data.jTFSerial.getText());
		assertEquals("0 / 1", data.jTFInputs.getText());
		// The first period must match the older of the two rows, 30 minutes back, within 1 s.
		assertEquals(now - 1800000L, device.getFirstPeriod(), 1000);
		data.jTFIdentifier.setText("Trafo 3");
		data.jTFTelephone[0].setText("0421123");
		write(data);
		assertEquals("Trafo 3", slave.getHoldingText(307, 15));
		assertTrue(slave.getTelephone().startsWith("0421123;"));
		assertEquals(0, (int) slave.getHolding(330));

		SV9RelaisPanel relais = new SV9RelaisPanel(null, mainPanel, device);
		relais.initComponents();
		read(relais);
		assertTrue(relais.jCBMask[9].isSelected());
		relais.jCBMask[9].setSelected(false);
		write(relais);
		// With box 9 cleared, the written mask is 0x01FF, bits 0 to 8 set.
		assertEquals(0x01FF, (int) slave.getHolding(331));
		int r = ready();
		relais.relais_actionPerformed(null, 2, 1);
		waitFor(() -> ready() > r);
		assertTrue(slave.getCoil(113));

		slave.addEvent(now - 60000L, 3);
		// The events tab sits at index 4 of the SV9 input panel.
		SequencerEventPanel events = (SequencerEventPanel) new SV9InputPanel(null, mainPanel, device).subPanels().get(4);
		events.initComponents();
		read(events);
		assertEquals(1, device.eventData().size());
		assertEquals(3, device.eventData().get(0).getCode());
	}

	/** Firmware update. */
	@Test
	void update() throws Exception {
		device();
		byte[] file = new byte[120];
		for (int i = 0; i < file.length; i++) {
			// The cast keeps the low byte, e.g. i = 20 gives 260, stored as 4.
			file[i] = (byte) (i * 13);
		}
		File f = new File(System.getProperty("user.home"), "sv9.bin");
		Files.write(f.toPath(), file);
		SV9UpdatePanel p = new SV9UpdatePanel(null, mainPanel, device);
		p.initComponents();
		device.setUpdateFile(f.getAbsolutePath());
		p.init();
		write(p);
		// The whole file has to arrive unchanged in the SV9StandIn.
		assertArrayEquals(file, standIn.getLastUpdate());
		assertTrue(codes.contains(41));
	}
}
