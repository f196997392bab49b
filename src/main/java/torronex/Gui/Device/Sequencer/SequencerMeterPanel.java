/*
 * Reads and sets the counter values of the Sequencer's four digital inputs. init() shows the
 * device's counter array, save() replaces it with four values parsed from the fields, and one
 * reader and one writer transfer it.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerMeterReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerMeterCountWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

/**
 * Zaehlerstaende der vier digitalen Eingaenge des Sequencers lesen und setzen.
 */
public class SequencerMeterPanel extends SequencerBasicPanel<SequencerDevice> {
	MyTextField jTFMeter[] = new MyTextField[4];

	public SequencerMeterPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Zähler";
	}

	protected void initFields() {
		for (int i = 0; i < 4; i++) {
			jTFMeter[i] = new MyTextField();
			addField("Zähler " + (i + 1) + ":", jTFMeter[i], i, 0, 100);
		}
	}

	public void init() {
		// Stops at the shorter of four and the device array, so a shorter or empty array leaves
		// the remaining fields unchanged.
		for (int i = 0; i < 4 && i < device.getMeterCount().length; i++)
			jTFMeter[i].setText("" + device.getMeterCount()[i]);
	}

	public void save() {
		// Always builds a new four-element array, whatever length the device array had before.
		int[] m = new int[4];
		for (int i = 0; i < 4; i++)
			m[i] = toInt(jTFMeter[i].getText());
		device.setMeterCount(m);
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerMeterReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerMeterCountWriter(device));
		return list;
	}
}
