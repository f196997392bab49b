/*
 * Edits four analog channels of the Sequencer as a grid of text fields, one row per channel and
 * one column per COLUMNS entry. init copies the AnalogInput arrays and the current values into the
 * grid. save writes every column except the value column back through AnalogInput's indexed
 * setters. Three readers and three writers move the channel settings; a fourth reader fetches the
 * live values.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.AnalogInput;
import torronex.Device.Sequencer.Reader.SequencerAnalogInput1Reader;
import torronex.Device.Sequencer.Reader.SequencerAnalogInput2Reader;
import torronex.Device.Sequencer.Reader.SequencerAnalogInput3Reader;
import torronex.Device.Sequencer.Reader.SequencerAnalogValueReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerAnalogInput1Writer;
import torronex.Device.Sequencer.Writer.SequencerAnalogInput2Writer;
import torronex.Device.Sequencer.Writer.SequencerAnalogInput3Writer;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Analoge Eingaenge des Sequencers: je Kanal Name, Typ, Einheit, Faktor, Grenzen, Verzoegerung,
 * Alarmtext und der aktuelle Wert.
 */
public class SequencerAnalogPanel extends SequencerBasicPanel<SequencerDevice> {
	/**
	 * COLUMNS, X and WIDTH are parallel arrays indexed by column, so a new column needs an entry
	 * in all three; Wert must stay at index 8, which is locked and skipped by save.
	 */
	static final String[] COLUMNS = { "Name", "Typ", "Einheit", "Faktor", "Min", "Max", "Verzög.", "Alarmtext", "Wert" };
	static final int[] X = { 10, 130, 170, 230, 280, 330, 380, 430, 550 };
	static final int[] WIDTH = { 115, 35, 55, 45, 45, 45, 45, 115, 60 };
	/**
	 * The first index is the channel, 0 to 3; the second is the column.
	 */
	MyTextField fields[][] = new MyTextField[4][COLUMNS.length];

	public SequencerAnalogPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Analog";
	}

	protected void initFields() {
		for (int c = 0; c < COLUMNS.length; c++) {
			JLabel l = new JLabel(COLUMNS[c]);
			l.setBounds(X[c], 10, WIDTH[c], 20);
			jPFields.add(l);
			for (int i = 0; i < 4; i++) {
				fields[i][c] = new MyTextField();
				// Rows are 25 pixels apart from y 35, so the fourth channel (i = 3) sits at y 110,
				// below the header labels at y 10.
				fields[i][c].setBounds(X[c], 35 + i * 25, WIDTH[c], 20);
				jPFields.add(fields[i][c]);
			}
		}
		for (int i = 0; i < 4; i++)
			fields[i][8].setEditable(false);
	}

	public void init() {
		AnalogInput a = device.getAnalogInput();
		// Reads indexes 0 to 3 of every AnalogInput array and of getAnalogValue, so each needs at
		// least four entries.
		for (int i = 0; i < 4; i++) {
			fields[i][0].setText(device.nvl(a.getChannelName()[i]));
			fields[i][1].setText("" + a.getType()[i]);
			fields[i][2].setText(device.nvl(a.getUnit()[i]));
			fields[i][3].setText("" + a.getFactor()[i]);
			fields[i][4].setText("" + a.getLimesMin()[i]);
			fields[i][5].setText("" + a.getLimesMax()[i]);
			fields[i][6].setText("" + a.getAlertDelay()[i]);
			fields[i][7].setText(device.nvl(a.getAlertText()[i]));
			fields[i][8].setText("" + device.getAnalogValue()[i]);
		}
	}

	public void save() {
		AnalogInput a = device.getAnalogInput();
		for (int i = 0; i < 4; i++) {
			a.setChannelName(i, fields[i][0].getText());
			a.setType(i, toInt(fields[i][1].getText()));
			a.setUnit(i, fields[i][2].getText());
			// Factor, limits, delay and type are parsed as whole numbers; "1.5" or empty text
			// becomes 0.
			a.setFactor(i, toInt(fields[i][3].getText()));
			a.setLimesMin(i, toInt(fields[i][4].getText()));
			a.setLimesMax(i, toInt(fields[i][5].getText()));
			a.setAlertDelay(i, toInt(fields[i][6].getText()));
			a.setAlertText(i, fields[i][7].getText());
		}
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerAnalogInput1Reader(device));
		list.add(new SequencerAnalogInput2Reader(device));
		list.add(new SequencerAnalogInput3Reader(device));
		list.add(new SequencerAnalogValueReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerAnalogInput1Writer(device));
		list.add(new SequencerAnalogInput2Writer(device));
		list.add(new SequencerAnalogInput3Writer(device));
		return list;
	}
}
