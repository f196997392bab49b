package torronex.Gui.Device.MSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.MSL.MSLTestSupport;
import torronex.Device.MSL2.MSL2Device;
import torronex.Gui.Device.MSL2.MSL2InputPanel;
import torronex.Gui.Device.MSL2.MSL2JobPanel;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import standin.msl.MSLMeter;
import standin.msl.MSLStandIn;

/**
 * The MSL2 jobs started from the tabs as the main window does: the data tab (version, identifier,
 * inputs, relays), the further-functions tab (transparent settings, logger configuration, tank
 * limits, SMS slots, M-Bus meters singly, directly and initialised, temperatures, events), parameter
 * texts and telephone numbers on the parameter tab, and the firmware update.
 */
public class MSL2PanelsTest extends MSLPanelTestSupport
{
	@Test
	void msl2() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			MSL2Device device = MSLTestSupport.connect(MSL2Device.createDevice(null, null, "MSL2Panel" + standIn.getPort()), standIn.getPort());
			MSL2InputPanel input = new MSL2InputPanel(null, mainPanel, device);
			assertEquals(7, input.subPanels().size());
			MSL2JobPanel jobs = (MSL2JobPanel)input.subPanels().get(6);
			jobs.initComponents();

			// Settings of 4800 baud, 7 bits and parity 'O'; only the baud and bit count are
			// checked in the info text.
			standIn.setTranz(4800, 7, 'O');
			press(jobs, "transparent_lesen");
			waitFor(() -> jobs.getInfoPanel().getText().contains("4800 Baud, 7 Bit"));

			jobs.jTFNr.setText("6");
			jobs.jTFValue1.setText("3");
			jobs.jTFValue2.setText("1");
			// The handler maps Nr 6, value 3 and value 2 into the configuration bytes: byte 3 must
			// become 3 and byte 10 must become 2.
			press(jobs, "konfiguration_schreiben");
			assertEquals(3, standIn.getMSL2Config()[3]);
			assertEquals(2, standIn.getMSL2Config()[10]);

			MSLParaPanel para = (MSLParaPanel)input.subPanels().get(4);
			para.initComponents();
			para.model.setValueAt("Pumpe", 2, 1);
			press(() -> para.jBWritePara_actionPerformed(null));
			assertTrue(standIn.getParaText(2).startsWith("Pumpe;"), standIn.getParaText(2));
			device.paraData().clear();
			press(() -> para.jBReadPara_actionPerformed(null));
			assertEquals("Pumpe", para.model.getValueAt(2, 1));
			para.jTFTelephone[1].setText("0421999");
			press(() -> para.jBWriteTelephone_actionPerformed(null));
			assertTrue(standIn.getTelephones().contains("0421999"), standIn.getTelephones());

			jobs.jTFNr.setText("2");
			jobs.jTFValue1.setText("12.5");
			jobs.jTFValue2.setText("3");
			// Tank 2's limits are kept in tenths: 12.5 becomes 125 and 3 becomes 30.
			press(jobs, "tank_schreiben");
			assertEquals(125, standIn.getTank(2)[0]);
			assertEquals(30, standIn.getTank(2)[1]);
			// Nr is still "2", so the SMS goes to slot 2, and the info text must show "SMS 2:
			// Pumpe aus".
			jobs.jTFValue1.setText("Pumpe aus");
			press(jobs, "sms_schreiben");
			device.reloadSMSData();
			press(jobs, "sms_lesen");
			assertTrue(jobs.getInfoPanel().getText().contains("SMS 2: Pumpe aus"), jobs.getInfoPanel().getText());

			// Meter at address 5 with number 55555555, which both M-Bus reads must report as
			// "Rechenwerk".
			MSLMeter meter = new MSLMeter(5, 55555555, 5000, 50, 500);
			standIn.addMeter(meter);
			// Nr 5 addresses the meter for mbus_init and the direct read; Nr 1 then selects the
			// single read, which must still find the same meter.
			jobs.jTFNr.setText("5");
			press(jobs, "mbus_init");
			assertTrue(meter.isInitialized());
			press(jobs, "mbus_direkt_adresse_lesen");
			assertTrue(jobs.getInfoPanel().getText().contains("Rechenwerk: 55555555"), jobs.getInfoPanel().getText());
			jobs.jTFNr.setText("1");
			press(jobs, "mbus_einzeln_lesen");
			assertTrue(jobs.getInfoPanel().getText().contains("Rechenwerk: 55555555"), jobs.getInfoPanel().getText());
			device.close(MSLTestSupport.OWNER);
		}
	}

	/** After an M-Bus slot is written, the load profile shows the slot's channel beside the logged ones. */
	@Test
	void msl2LoadProfileWithMBusSlot() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			MSL2Device device = MSLTestSupport.connect(MSL2Device.createDevice(null, null, "MSL2LP" + standIn.getPort()), standIn.getPort());
			MSL2InputPanel input = new MSL2InputPanel(null, mainPanel, device);
			MSL2JobPanel jobs = (MSL2JobPanel)input.subPanels().get(6);
			jobs.initComponents();
			// input 1 and analog 1 logged
			standIn.setMSL2Config(new byte[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0});
			press(jobs, "konfiguration_lesen");
			jobs.jTFNr.setText("1");
			jobs.jTFValue1.setText("3");
			jobs.jTFValue2.setText("2400");
			// Slot 1 gets values 3 and 2400, so the slot's meter becomes the third logged channel.
			press(jobs, "mbus_konfiguration_schreiben");
			// the logger records the slot's meter as a third channel
			standIn.setChannelCount(3);
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 6 * 3600000L, now);
			MSLLPPanel lp = (MSLLPPanel)input.subPanels().get(1);
			lp.initComponents();
			press(() -> lp.jBRead_actionPerformed(null));
			// Six hours of periods must give more than 20 rows, one per entry of the device's
			// msl2Data.
			assertTrue(lp.lpTable.getRowCount() > 20);
			assertEquals(device.msl2Data().size(), lp.lpTable.getRowCount());
			assertEquals(4, lp.lpTable.getColumnCount());
			int[] v = standIn.periods().get(device.msl2Data().get(0).getTime());
			assertEquals((double)v[2] + "", lp.lpTable.getModel().getValueAt(0, 3));
			device.close(MSLTestSupport.OWNER);
		}
	}

	@Test
	void msl2DataEventsAndUpdate() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			MSL2Device device = MSLTestSupport.connect(MSL2Device.createDevice(null, null, "MSL2Data" + standIn.getPort()), standIn.getPort());
			MSL2InputPanel input = new MSL2InputPanel(null, mainPanel, device);
			BasicDataPanel data = (BasicDataPanel)input.subPanels().get(0);
			data.initComponents();
			standIn.setVersion(42);
			press(data, BasicDataPanel.VERSION);
			assertEquals("42", data.jTFVersion.getText());
			data.jTFIdentifier.setText("Halle 3");
			press(data, BasicDataPanel.KENNUNG_SCHREIBEN);
			assertEquals("Halle 3", standIn.getIdentifier());
			standIn.setInputs(0x02, 0);
			press(data, BasicDataPanel.EINGAENGE_LESEN);
			assertTrue(data.jCBInput[1].isSelected());
			data.jCBRelais[0].setSelected(true);
			press(data, BasicDataPanel.RELAIS_SCHREIBEN);
			// Relay box 0 alone gives bit 0, that is 1.
			assertEquals(1, standIn.getRelais());

			MSL2JobPanel jobs = (MSL2JobPanel)input.subPanels().get(6);
			jobs.initComponents();
			standIn.setTemperatures(215, -35, 0, 0, 0, 0, 0, 0);
			press(jobs, "temperaturen_lesen");
			// Temperatures are shown as set, with two spaces between them: 215 and -35.
			assertTrue(jobs.getInfoPanel().getText().contains("T1: 215  T2: -35"), jobs.getInfoPanel().getText());
			// Milliseconds are cut off, so each event time is a whole second.
			long now = System.currentTimeMillis() / 1000L * 1000L;
			// Three events, one hour apart, back from now.
			for(int i = 0; i < 3; i++) standIn.addEvent(now - i * 3600000L, 20, -5, 0, 0, 1, i);
			press(jobs, "ereignisse_lesen");
			assertTrue(jobs.getInfoPanel().getText().contains("3 Ereignisse"), jobs.getInfoPanel().getText());

			File file = Files.createTempFile("msl2", ".bin").toFile();
			byte[] firmware = new byte[450];
			// The cast wraps: for example, i = 100 gives 300, stored as the byte 44.
			for(int i = 0; i < firmware.length; i++) firmware[i] = (byte)(i * 3);
			Files.write(file.toPath(), firmware);
			device.setUpdateTimeOut(10);
			MSLUpdatePanel update = (MSLUpdatePanel)input.subPanels().get(5);
			update.initComponents();
			update.jTFFile.setText(file.getAbsolutePath());
			// The count is taken before the start so the wait below sees the writer's own end.
			int before = readyCount();
			update.jBStart_actionPerformed(null);
			waitFor(() -> standIn.getFirmware() != null);
			assertArrayEquals(firmware, standIn.getFirmware());
			// the device's buttons are enabled again when the writer has ended
			waitFor(() -> readyCount() > before);
			device.close(MSLTestSupport.OWNER);
		}
	}
}
