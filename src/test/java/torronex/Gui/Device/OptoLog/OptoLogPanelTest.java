/*
 * Exercises each OptoLog sub panel against an OptoLogStandIn whose parameters, periods, relays and
 * identity the tests set and read back. device() starts the server and connects a device with a
 * unique name. The panels answer off the calling thread, so every check waits with waitUntil.
 * close() empties SaveValuesPanel.list, closes the device and stops the server. Values travel both
 * ways: panels write and the test inspects the server's raw bytes with int4, or the server is
 * primed and the test checks the device's fields and the panel's table.
 */
package torronex.Gui.Device.OptoLog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.OptoLog.OptoLogDevice;
import torronex.Gui.Common.BasicMainPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.optolog.OptoLogStandIn;

/**
 * The OptoLog tabs of the input panel against the OptoLog stand-in (long frame):
 * system and load parameters, export, switch statistics, period values, status and outputs, clock
 * and identity (the address written there is kept by a Save of the device's tabs).
 */
public class OptoLogPanelTest
{
	/**
	 * Counter making every device name unique within a run: OptoLogTest1, OptoLogTest2, and so on.
	 */
	static int count = 0;
	OptoLogStandIn standIn = null;
	OptoLogDevice device = null;
	final BasicMainPanel mainPanel = new BasicMainPanel()
	{
		public void setActive()
		{
		}

		public void setInActive()
		{
		}

		public void init()
		{
		}
	};

	@BeforeAll
	static void home() throws Exception
	{
		MSLTestSupport.home();
	}

	OptoLogDevice device() throws Exception
	{
		standIn = new OptoLogStandIn(0);
		device = OptoLogDevice.createDevice(null, null, "OptoLogTest" + (++count));
		return MSLTestSupport.connect(device, standIn.getPort());
	}

	@AfterEach
	void close() throws Exception
	{
		// SaveValuesPanel.list is static, so clearing it keeps one test's entries from counting in
		// the next.
		SaveValuesPanel.list.clear();
		if(device != null) device.close(MSLTestSupport.OWNER);
		if(standIn != null) standIn.close();
	}

	/**
	 * Checks the condition every 100 ms for at most 200 rounds (20 s). It then flushes the event
	 * queue with an empty invokeAndWait so panel updates are done, and asserts the condition with
	 * the given label.
	 */
	static void waitUntil(BooleanSupplier condition, String what) throws Exception
	{
		for(int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(condition.getAsBoolean(), what);
	}

	static int int4(byte[] b, int pos)
	{
		// Reads four bytes at pos as a big-endian int, e.g. 00 00 03 E8 gives 1000; each & 0xFF
		// stops a byte's sign from spreading into the higher bits.
		return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF);
	}

	@Test
	void inputPanelHasTheTabsAndTakesThemOutOfTheExportWhenDisposed() throws Exception
	{
		device();
		OptoLogInputPanel input = new OptoLogInputPanel(null, mainPanel, device);
		String names = "";
		for(torronex.Gui.Device.DeviceSubPanel p : input.subPanels())
		{
			p.initComponents();
			names += p.getPanelName() + ",";
		}
		// The names come in subPanels() order; identityIsWrittenAndReadAndAddressChanged relies on
		// index 2 being the Gerätedaten tab.
		assertEquals("System,Verbraucherdaten,Gerätedaten,Schaltstatistik,Periodenwerte,Online,", names);
		// Building the tabs puts two entries in SaveValuesPanel.list, and dispose must take both
		// out.
		assertEquals(2, SaveValuesPanel.list.size());
		input.dispose();
		assertEquals(0, SaveValuesPanel.list.size());
	}

	@Test
	void sysParaWriteWithNewPulseRatioRescalesTheLoads() throws Exception
	{
		device();
		OptoLogSysParaPanel p = new OptoLogSysParaPanel(null, mainPanel, device);
		p.initComponents();
		p.jBRead_actionPerformed(null);
		// readMode goes false once the read is done, and only then are the fields compared.
		waitUntil(() -> !p.readMode, "read");
		assertEquals("0.5", p.jTFPulseRation.getText());
		assertEquals("kW", p.jTFUnit.getText());
		assertEquals("100", p.jTFMaxUnitValue1.getText());

		// A comma is accepted as the decimal separator; 0,25 ends up as 250 in the first four
		// bytes of the system block.
		p.jTFPulseRation.setText("0,25");
		p.jBWrite_actionPerformed(null);
		waitUntil(() -> !p.updateMode, "update");
		byte[] sys = standIn.getSysPara();
		assertEquals(250, int4(sys, 0));
		// 100 kW / 4 / 0.25 = 100 impulses, stored times factor 10
		assertEquals(1000, int4(sys, 22));
		// load 1: 10 kW, 1 impulse a kW now, times the factor 10
		assertEquals(100, int4(standIn.getLoad(1), 21));
		// Load 8 holds 80 kW, so 80 × 1 impulse a kW × 10 gives 800.
		assertEquals(800, int4(standIn.getLoad(8), 21));
	}

	@Test
	void loadParaIsReadWhenShownAndWritten() throws Exception
	{
		device();
		OptoLogLoadParaPanel p = new OptoLogLoadParaPanel(null, mainPanel, device);
		p.initComponents();
		// Selecting index 2 shows load 3, and showing it starts its read; the wait ends when the
		// device's load 3 reports valid.
		SwingUtilities.invokeAndWait(() -> p.jList.setSelectedIndex(2));
		waitUntil(() -> device.getLoadPara(3).isValid(), "load 3 read");
		// Extra flush so the panel fields are filled after the load has become valid.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("Verbraucher 3", p.loadParaPanel.jTFName.getText());
		assertEquals("30", p.loadParaPanel.jTFConnectValue.getText());

		p.loadParaPanel.jTFName.setText("Pumpe");
		p.loadParaPanel.jTFPriority.setText("42");
		p.jBWrite_actionPerformed(null);
		// The name starts at byte 1 of the load block, read as ISO-8859-1, and the priority 42
		// sits at byte 25.
		waitUntil(() -> new String(standIn.getLoad(3), 1, 5, StandardCharsets.ISO_8859_1).equals("Pumpe"), "written");
		assertEquals(42, standIn.getLoad(3)[25]);
	}

	@Test
	void exportReadsMissingParametersAndWritesCsv() throws Exception
	{
		device();
		OptoLogSysParaPanel sys = new OptoLogSysParaPanel(null, mainPanel, device);
		sys.initComponents();
		OptoLogLoadParaPanel loads = new OptoLogLoadParaPanel(null, mainPanel, device);
		loads.initComponents();
		File file = new File(Files.createTempDirectory("optolog").toFile(), "para.csv");
		// writeFile is called with nothing read yet; the checks below expect both system and load
		// values in the CSV, each line ending in CR LF.
		sys.writeFile(file.getAbsolutePath());
		String text = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
		assertTrue(text.contains("Impulswertigkeit:;0.5\r\n"), text);
		assertTrue(text.contains("Verbraucher 8;80;17;"), text);
	}

	@Test
	void switchStatisticsAreShownPerDay() throws Exception
	{
		device();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		// One day of switch data for yesterday; each array index i lands in grid column i + 1, and
		// -1 shows as an empty cell.
		standIn.setSwitchDay(c.getTimeInMillis(), new int[] {3, 45, -1, -1, 1, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		OptoLogSwitchPanel p = new OptoLogSwitchPanel(null, mainPanel, device);
		p.initComponents();
		p.jTFFrom.setDate(c.getTime());
		p.jTFTill.setDate(c.getTime());
		p.jBRead_actionPerformed(null);
		// Row 2 holds the day; columns 1, 2, 3 and 6 take 3, 45, -1 and 10 from the array.
		waitUntil(() -> grid(p).getRowCount() == 3, "grid");
		assertEquals("3", grid(p).getValueAt(2, 1));
		assertEquals("45", grid(p).getValueAt(2, 2));
		assertEquals("", grid(p).getValueAt(2, 3));
		assertEquals("10", grid(p).getValueAt(2, 6));
	}

	@Test
	void periodValuesOfTheDaysAreShown() throws Exception
	{
		device();
		// A GMT calendar at 10:00:00.000 yesterday, so the two periods start exactly on whole
		// hours.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.add(Calendar.DAY_OF_YEAR, -1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		standIn.addPeriod(c.getTimeInMillis(), 40);
		standIn.addPeriod(c.getTimeInMillis() + OptoLogStandIn.PERIOD, 48);
		OptoLogDayPeriodPanel p = new OptoLogDayPeriodPanel(null, mainPanel, device);
		p.initComponents();
		// A pulse ratio of 500 reads as 0.5, in the same thousandths as the 250 written in the
		// system-parameter test.
		device.getSysPara().setPulseRation(500);
		p.jTFFrom.setDate(c.getTimeInMillis() - 86400000L);
		p.jTFTill.setDate(c.getTimeInMillis());
		p.jBRead_actionPerformed(null);
		JTable t = p.jTable;
		waitUntil(() -> t.getRowCount() == 2, "rows");
		// The first entry carries c + PERIOD, so the period starting at c is stamped with its end;
		// the second entry holds the 48 impulses.
		assertEquals(c.getTimeInMillis() + OptoLogStandIn.PERIOD, device.optoLogDayPeriodData().get(0).getTime());
		assertEquals(48.0, device.optoLogDayPeriodData().get(1).getDouble(0));
		// 48 impulses * 0.5 * 4 periods an hour
		assertEquals("96,0", t.getValueAt(1, 2).toString().replace('.', ','));
	}

	static JTable grid(OptoLogSwitchPanel p)
	{
		// The first child of switchGridTable is a JScrollPane, and its viewport view is the JTable
		// with the grid.
		return (JTable)((JScrollPane)p.switchGridTable.getComponent(0)).getViewport().getView();
	}

	void press(OptoLogDataPanel p, String command)
	{
		p.button_actionPerformed(new ActionEvent(this, 0, command));
	}

	@Test
	void relaysAreSwitchedAndStatusRead() throws Exception
	{
		device();
		// 0x81 sets bits 0 and 7, checked below as input flags 0 and 7.
		standIn.setInputs(0x81);
		standIn.setMeterCount(2, 777);
		OptoLogDataPanel p = new OptoLogDataPanel(null, mainPanel, device);
		p.initComponents();
		// Relays 1 and 3 on give bits 0 and 2, so the server must end at 1 + 4 = 5.
		p.relaisPanel.setFlags(new boolean[] {true, false, true, false, false, false, false, false});
		press(p, "writeRelais");
		waitUntil(() -> standIn.getRelais() == 5, "relays");
		press(p, "readStatus");
		// Flag 7 is the wait condition; flag 0 and relay flag 2 are checked after the same status
		// read.
		waitUntil(() -> device.getInputFlags()[7], "inputs");
		assertTrue(device.getInputFlags()[0]);
		assertTrue(device.getRelaisFlags()[2]);
		press(p, "readMeterCount");
		waitUntil(() -> device.getMeterCount()[2] == 777, "meter counts");
	}

	@Test
	void clockIsSetAndPeriodsRead() throws Exception
	{
		device();
		// The server clock starts one hour behind, so writeDate must bring it to within 3 s of
		// now.
		standIn.setTime(System.currentTimeMillis() - 3600000L);
		long now = System.currentTimeMillis();
		standIn.addPeriod(now - 86400000L, 1);
		standIn.addPeriod(now - 3600000L, 2);
		OptoLogDataPanel p = new OptoLogDataPanel(null, mainPanel, device);
		p.initComponents();
		press(p, "writeDate");
		waitUntil(() -> Math.abs(standIn.getTime() - System.currentTimeMillis()) < 3000L, "clock set");
		// Zeroing the device's time makes sure the wait below sees a value read afresh.
		device.setTime(0);
		press(p, "readDate");
		waitUntil(() -> Math.abs(device.getTime() - System.currentTimeMillis()) < 3000L, "clock read");
		press(p, "readPeriods");
		waitUntil(() -> device.getLastPeriod() > 0, "periods");
		// First and last period must match the server's earliest and latest period keys.
		assertEquals(standIn.periods().firstKey().longValue(), device.getFirstPeriod());
		assertEquals(standIn.periods().lastKey().longValue(), device.getLastPeriod());
	}

	@Test
	void identityIsWrittenAndReadAndAddressChanged() throws Exception
	{
		device();
		OptoLogInputPanel input = new OptoLogInputPanel(null, mainPanel, device);
		// Index 2 is the Gerätedaten tab, an OptoLogDataPanel.
		OptoLogDataPanel p = (OptoLogDataPanel)input.subPanels().get(2);
		p.initComponents();
		p.jTFIdentifier.setText("Halle 3");
		press(p, "writeIdentifier");
		waitUntil(() -> standIn.getIdentifier().equals("Halle 3"), "identifier");
		// Clearing the identifier first shows that readIdentifier fills it again; the version
		// value is only the wait condition.
		device.setIdentifier(null);
		press(p, "readIdentifier");
		waitUntil(() -> device.getVersionNr() == 105, "version");
		assertEquals("Halle 3", device.getIdentifier().trim());
		assertEquals(standIn.getSerial(), device.getSerialNr());
		press(p, "readLoadNames");
		waitUntil(() -> device.getLoadName() != null, "names");
		assertEquals("Verbraucher 8", device.getLoadName().getName(7));
		// Address 7 goes to the server; the device takes it as its own once the write is answered.
		p.jTFAddress.setValue(7);
		press(p, "writeAddress");
		waitUntil(() -> device.getDeviceAddress() == 7, "address");
		assertEquals(7, standIn.getAddress());
		// a Save of the device's tabs keeps the address the device took
		input.save();
		assertEquals(7, device.getDeviceAddress());
	}
}
