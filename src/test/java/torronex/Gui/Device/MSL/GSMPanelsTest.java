package torronex.Gui.Device.MSL;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import torronex.Device.GSM.GSMDevice;
import torronex.Device.MSL.MSLTestSupport;
import torronex.Gui.Device.GSM.GSMInputPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import standin.msl.MSLStandIn;

/**
 * The GSM alarm unit's jobs started from its tabs as the main window does: version, first and
 * last period, inputs and synchron flags on the data tab, the parameter texts on the parameter tab
 * and the firmware update on the update tab (the parameter and update tabs MSL and MSL2 use too).
 */
public class GSMPanelsTest extends MSLPanelTestSupport
{
	@Test
	void gsm() throws Exception
	{
		try(MSLStandIn standIn = new MSLStandIn(0))
		{
			GSMDevice device = MSLTestSupport.connect(GSMDevice.createDevice(null, null, "GSMPanel" + standIn.getPort()), standIn.getPort());
			GSMInputPanel input = new GSMInputPanel(null, mainPanel, device);
			// Index 0 is the data tab, 1 the parameter tab and 2 the update tab.
			assertEquals(3, input.subPanels().size());

			BasicDataPanel data = (BasicDataPanel)input.subPanels().get(0);
			data.initComponents();
			standIn.setVersion(171);
			press(data, BasicDataPanel.VERSION);
			assertEquals("171", data.jTFVersion.getText());
			long now = System.currentTimeMillis();
			standIn.fillPeriods(now - 5 * 3600000L, now - 3600000L);
			press(data, BasicDataPanel.ERSTE_PERIODE);
			press(data, BasicDataPanel.LETZTE_PERIODE);
			assertEquals(standIn.periods().firstKey().longValue(), device.getFirstPeriod());
			assertEquals(standIn.periods().lastKey().longValue(), device.getLastPeriod());
			// 0x05 sets bits 0 and 2, so inputs 1 and 3 are checked and input 2 is not.
			standIn.setInputs(0x05, 0);
			press(data, BasicDataPanel.EINGAENGE_LESEN);
			assertTrue(data.jCBInput[0].isSelected() && !data.jCBInput[1].isSelected() && data.jCBInput[2].isSelected());
			data.jCBSynchron[3].setSelected(true);
			press(data, BasicDataPanel.SYNCHRON_SCHREIBEN);
			// Only synchron box 3 is checked, which gives bit 3, that is 8.
			assertEquals(8, standIn.getSynchron());

			// Text 4's ';'-separated fields: the first two must appear in table columns 1 and 2.
			standIn.setParaText(4, "Tuer auf;01711;1;0;");
			MSLParaPanel para = (MSLParaPanel)input.subPanels().get(1);
			para.initComponents();
			// The count is taken before the read, so only this job's end raises it.
			int r = readyCount();
			para.jBReadPara_actionPerformed(null);
			waitFor(() -> readyCount() > r);
			assertEquals("Tuer auf", para.model.getValueAt(4, 1));
			assertEquals("01711", para.model.getValueAt(4, 2));

			File file = Files.createTempFile("gsm", ".bin").toFile();
			byte[] firmware = new byte[230];
			Arrays.fill(firmware, (byte)0x3C);
			Files.write(file.toPath(), firmware);
			MSLUpdatePanel update = (MSLUpdatePanel)input.subPanels().get(2);
			update.initComponents();
			// a missing file starts no writer: the device's buttons are enabled again
			update.jTFFile.setText(file.getAbsolutePath() + ".fehlt");
			// press waits for the ready count, so even the rejected start must end with setActive.
			press(() -> update.jBStart_actionPerformed(null));
			assertTrue(update.getInfoPanel().getText().contains("Ungültige Datei."));
			update.jTFFile.setText(file.getAbsolutePath());
			update.jBStart_actionPerformed(null);
			waitFor(() -> standIn.getFirmware() != null);
			assertArrayEquals(firmware, standIn.getFirmware());
			assertTrue(update.getInfoPanel().getText().contains("Aktuelle Version im Gerät: 171"));
			device.close(MSLTestSupport.OWNER);
		}
	}
}
