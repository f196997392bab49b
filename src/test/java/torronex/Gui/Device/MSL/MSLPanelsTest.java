/*
 * Drives an MSLDevice and an EBoxDevice, each connected through MSLTestSupport to an MSLStandIn,
 * by calling the tab panels' handlers the way the main window does and then checking the
 * MSLStandIn's values or the panels' fields. Every test builds its tabs from an MSLInputPanel and
 * picks them by position in subPanels(), so the indices used here must follow that panel's tab
 * order. The tests do not assert as soon as a job starts: they wait until readyCount() passes the
 * value taken before the start, or until a field shows the expected text. A fresh MSLStandIn is
 * opened before and closed after each test, and every test closes its device with
 * MSLTestSupport.OWNER.
 */
package torronex.Gui.Device.MSL;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.EBoxDevice;
import torronex.Device.MSL.MSLDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.SwingTestSupport;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.msl.MSLMeter;
import standin.msl.MSLStandIn;

/**
 * The MSL and E-Box jobs started from their tabs as the main window does: data tab, load profile
 * tab with meter factors, meter counts, tank, SMS list and M-Bus meters, E-Box SMS texts
 * and E-Box status chain, and the address change kept by a Save of the tabs.
 */
public class MSLPanelsTest extends MSLPanelTestSupport
{
	/**
	 * Built with port 0 and read back through getPort(), so each test connects to whatever port
	 * this instance reports.
	 */
	MSLStandIn standIn;

	@BeforeEach
	void start() throws Exception
	{
		standIn = new MSLStandIn(0);
	}

	@AfterEach
	void stop() throws Exception
	{
		standIn.close();
	}

	@Test
	void msl() throws Exception
	{
		// The port number is part of the device name, so devices created by different tests get
		// different names.
		MSLDevice device = MSLTestSupport.connect(MSLDevice.createDevice(null, null, "Panel" + standIn.getPort()), standIn.getPort());
		MSLInputPanel input = new MSLInputPanel(null, mainPanel, device);
		// The MSL device has seven tabs and the E-Box nine (see eBox), and the casts below depend
		// on these positions.
		assertEquals(7, input.subPanels().size());
		for(DeviceSubPanel p : input.subPanels()) assertTrue(p.getPanelName().length() > 0);

		MSLDataPanel data = (MSLDataPanel)input.subPanels().get(0);
		data.initComponents();
		standIn.setVersion(160);
		press(data, BasicDataPanel.VERSION);
		// The version is set in the MSLStandIn before the button press, so the field can only turn
		// to "160" through the read.
		waitFor(() -> "160".equals(data.jTFVersion.getText()));
		data.jTFIdentifier.setText("Kessel 2");
		press(data, BasicDataPanel.KENNUNG_SCHREIBEN);
		assertEquals("Kessel 2", standIn.getIdentifier());
		data.jCBRelais[2].setSelected(true);
		press(data, BasicDataPanel.RELAIS_SCHREIBEN);
		// Only the third checkbox (index 2) is selected, so the relay mask is 1 << 2 = 4.
		assertEquals(4, standIn.getRelais());
		press(data, BasicDataPanel.UHRZEIT_LESEN);
		waitFor(() -> data.jTFTime.getText().length() > 0);

		long now = System.currentTimeMillis();
		// Six hours of periods (6 × 3,600,000 ms) ending now give the load profile more than the
		// 20 rows asserted below.
		standIn.fillPeriods(now - 6 * 3600000L, now);
		MSLLPPanel lp = (MSLLPPanel)input.subPanels().get(1);
		lp.initComponents();
		// The count is taken before the read starts, so the wait only passes once this read has
		// finished.
		int r = readyCount();
		lp.jBRead_actionPerformed(null);
		waitFor(() -> readyCount() > r);
		assertEquals(device.mslData().size(), lp.lpTable.getRowCount());
		assertTrue(lp.lpTable.getRowCount() > 20);

		// A meter factor scales its load profile column
		MSLMeterFactorPanel factors = (MSLMeterFactorPanel)input.subPanels().get(3);
		factors.initComponents();
		// The factor is typed with a decimal comma; "2,5" is expected to act as 2.5.
		factors.jTFFactor1.setText("2,5");
		factors.save();
		double k1 = device.mslData().get(5).getDouble(0);
		assertTrue(k1 > 0);
		// Column 1 of row 5 must show the device's raw value times the factor, compared as the
		// text of the double product, e.g. a raw value of 4.0 gives "10.0".
		assertEquals((k1 * 2.5) + "", lp.lpTable.getModel().getValueAt(5, 1));

		standIn.setMeterCounts(1, 5, 6, 7, 8);
		MSLMeterPanel meter = (MSLMeterPanel)input.subPanels().get(2);
		meter.initComponents();
		int m = readyCount();
		meter.jBRead_actionPerformed(null);
		waitFor(() -> readyCount() > m);
		// Meter 1 is given the counts 5, 6, 7 and 8, so the fourth value field must end up showing
		// "8".
		waitFor(() -> "8".equals(meter.jTFValue4.getText()));

		standIn.setTank(3, 1200, 300, 777);
		MSLJobPanel jobs = (MSLJobPanel)input.subPanels().get(6);
		jobs.initComponents();
		jobs.jTFNr.setText("3");
		press(jobs, "tank_lesen");
		// The tank values reach the info text divided by ten: 1200 becomes 120.0, 300 becomes 30.0
		// and 777 becomes 77.7.
		waitFor(() -> jobs.getInfoPanel().getText().contains("Tank 3: Grenze 1 120.0, Grenze 2 30.0, Stand 77.7"));

		// One entry of the SMS list edited and the list written, then read back
		jobs.jTFNr.setText("2");
		jobs.jTFValue1.setText("Frost");
		press(jobs, "sms_liste_schreiben");
		// Entry 2 is expected at byte offset 15 of the MSLStandIn's list, six bytes long: the text
		// followed by its ';' terminator.
		assertEquals("Frost;", new String(standIn.getSmsList(), 15, 6, "ISO-8859-1"));
		// Clearing the device's own list makes the read below refill it, so the "2: Frost" text
		// must come from the MSLStandIn and not from the write.
		device.smsDataMSL().clear();
		press(jobs, "sms_liste_lesen");
		waitFor(() -> jobs.getInfoPanel().getText().contains("2: Frost"));

		// One meter through the gateway, then initialised in transparent mode
		MSLMeter mBusMeter = new MSLMeter(1, 11111111, 1000, 10, 500);
		standIn.addMeter(mBusMeter);
		jobs.jTFNr.setText("1");
		press(jobs, "mbus_einzeln_lesen");
		waitFor(() -> jobs.getInfoPanel().getText().contains("Rechenwerk: 11111111"));
		press(jobs, "mbus_init");
		assertTrue(mBusMeter.isInitialized());
		device.close(MSLTestSupport.OWNER);
	}

	/** The address change from the data tab, answered Yes; a Save of the device's tabs keeps the address taken. */
	@Test
	void addressIsKeptBySave() throws Exception
	{
		MSLDevice device = MSLTestSupport.connect(MSLDevice.createDevice(null, null, "Address" + standIn.getPort()), standIn.getPort());
		MSLInputPanel input = new MSLInputPanel(null, mainPanel, device);
		MSLDataPanel data = (MSLDataPanel)input.subPanels().get(0);
		data.initComponents();
		data.jTFAddress.setText("4");
		int r = readyCount();
		// The handler shows a modal JOptionPane, which would block here, so it is queued on the
		// event thread and the shown dialog is answered from the test.
		SwingUtilities.invokeLater(() -> data.jButton_actionPerformed(new ActionEvent(data, 0, BasicDataPanel.ADRESSE_AENDERN)));
		JOptionPane ask = SwingTestSupport.shown(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.YES_OPTION));
		waitFor(() -> readyCount() > r);
		assertEquals(4, standIn.getAddress());
		// Only after input.save() is the device's own address checked, because the test is about
		// the Save keeping the address the job took.
		input.save();
		assertEquals(4, device.getDeviceAddress());
		device.close(MSLTestSupport.OWNER);
	}

	/** A delete confirmed while the address field holds no number deletes no meter counts. */
	@Test
	void meterDeleteWithoutAddress() throws Exception
	{
		MSLDevice device = MSLTestSupport.connect(MSLDevice.createDevice(null, null, "Meter" + standIn.getPort()), standIn.getPort());
		standIn.setMeterCounts(0, 5, 6, 7, 8);
		MSLMeterPanel meter = (MSLMeterPanel)new MSLInputPanel(null, mainPanel, device).subPanels().get(2);
		meter.initComponents();
		// "x" is not a number, so a confirmed delete must not reach the meter counts.
		meter.jTFAddress.setText("x");
		SwingUtilities.invokeLater(() -> meter.jBDelMeterCount_actionPerformed(null));
		JOptionPane ask = SwingTestSupport.shown(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.YES_OPTION));
		// An empty invokeAndWait lets every event queued before it run first, so the handler has
		// finished its work on the event thread.
		SwingUtilities.invokeAndWait(() -> { });
		// The writer is joined only if the handler created one; null means no delete job was
		// started.
		if(meter.mslDelMeterCountWriter != null) meter.mslDelMeterCountWriter.join(60000);
		// The fourth count of meter 0 is still the 8 set above.
		assertEquals(8, standIn.getMeterCounts(0)[3]);
		device.close(MSLTestSupport.OWNER);
	}

	@Test
	void eBox() throws Exception
	{
		EBoxDevice device = MSLTestSupport.connect(EBoxDevice.createDevice(null, null, "EBoxPanel" + standIn.getPort()), standIn.getPort());
		MSLInputPanel input = new MSLInputPanel(null, mainPanel, device);
		assertEquals(9, input.subPanels().size());

		// The text is stored with its ';' terminator, and the table shows it without that
		// terminator; the write below adds it back ("Frostalarm;").
		standIn.setParaText(3, "Heizung aus;");
		EBoxSMSPanel sms = (EBoxSMSPanel)input.subPanels().get(7);
		sms.initComponents();
		int r = readyCount();
		sms.jBRead_actionPerformed(null);
		// the device holds 16 default entries until the reader has cleared and read them again
		waitFor(() -> readyCount() > r);
		waitFor(() -> device.smsData().size() == 16);
		assertEquals("Heizung aus", sms.model.getValueAt(3, 1));
		sms.model.setValueAt("Frostalarm", 5, 1);
		int w = readyCount();
		sms.jBWrite_actionPerformed(null);
		waitFor(() -> readyCount() > w);
		assertEquals("Frostalarm;", standIn.getParaText(5));

		standIn.setVersion(155);
		standIn.setMeterCounts(30, 0, 0, 64, 65);
		standIn.setMeterCounts(1, 0, 0, 0, 64);
		EBoxStatePanel state = (EBoxStatePanel)input.subPanels().get(8);
		state.initComponents();
		state.jBStart_actionPerformed(null);
		// The chain's last message is awaited before the whole info text is checked.
		waitFor(() -> state.getInfoPanel().getText().contains("keine weiteren WMZ vorhanden"));
		String text = state.getInfoPanel().getText();
		assertTrue(text.contains("Aktuelle Version im Gerät: 155"), text);
		assertTrue(text.contains("Status T-Modul: Alles ok"), text);
		assertTrue(text.contains("WMZ[1]"), text);
		device.close(MSLTestSupport.OWNER);
	}

	/** The E-Box status chain with a firmware it does not know: the tabs are active again. */
	@Test
	void eBoxStateWithUnknownVersion() throws Exception
	{
		EBoxDevice device = MSLTestSupport.connect(EBoxDevice.createDevice(null, null, "EBoxState" + standIn.getPort()), standIn.getPort());
		EBoxStatePanel state = (EBoxStatePanel)new MSLInputPanel(null, mainPanel, device).subPanels().get(8);
		state.initComponents();
		// Version 150 is expected to end the chain with "UNGÜLTIGE VERSION", and the growing
		// readyCount() shows the tabs were made active again.
		standIn.setVersion(150);
		int r = readyCount();
		state.jBStart_actionPerformed(null);
		waitFor(() -> readyCount() > r);
		assertTrue(state.getInfoPanel().getText().contains("UNGÜLTIGE VERSION"), state.getInfoPanel().getText());
		device.close(MSLTestSupport.OWNER);
	}
}
