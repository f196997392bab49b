/*
 * Reads and edits the Sequencer's mains-failure alarm settings and shows the battery voltage and
 * average temperature, using the shared read and write flow of SequencerBasicPanel. Only the alarm
 * text and delay are editable and saved, and only the net-data writer sends them back.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerAkkuReader;
import torronex.Device.Sequencer.Reader.SequencerNetDataReader;
import torronex.Device.Sequencer.Reader.SequencerTempAVGReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerNetDataWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

/**
 * Netzausfall und Akku des Sequencers: Alarmtext und Verzoegerung, Akkuspannung und mittlere
 * Temperatur.
 */
public class SequencerAkkuPanel extends SequencerBasicPanel<SequencerDevice> {
	MyTextField jTFAlertText = new MyTextField();
	MyTextField jTFAlertDelay = new MyTextField();
	MyTextField jTFAkku = new MyTextField();
	MyTextField jTFTempAVG = new MyTextField();

	public SequencerAkkuPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Akku";
	}

	protected void initFields() {
		addField("Alarmtext Netzausfall:", jTFAlertText, 0, 0, 200);
		addField("Verzögerung (s):", jTFAlertDelay, 1, 0, 60);
		addField("Akkuspannung (V):", jTFAkku, 2, 0, 60);
		// Read-only because save never copies this value back; the same holds for the temperature
		// field.
		jTFAkku.setEditable(false);
		addField("Temperatur (°C):", jTFTempAVG, 3, 0, 60);
		jTFTempAVG.setEditable(false);
	}

	public void init() {
		jTFAlertText.setText(device.nvl(device.getNetData().getAlertText()));
		jTFAlertDelay.setText("" + device.getNetData().getAlertDelay());
		// The raw battery value is divided by 1000, so 12500 shows as 12.5.
		jTFAkku.setText("" + device.getNetData().getAkku() / 1000.0);
		// The temperature average is divided by 10, so 235 shows as 23.5.
		jTFTempAVG.setText("" + device.getTempAVG() / 10.0);
	}

	public void save() {
		device.getNetData().setAlertText(jTFAlertText.getText());
		// A delay that is not a whole number saves as 0.
		device.getNetData().setAlertDelay(toInt(jTFAlertDelay.getText()));
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerNetDataReader(device));
		list.add(new SequencerAkkuReader(device));
		list.add(new SequencerTempAVGReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerNetDataWriter(device));
		return list;
	}
}
