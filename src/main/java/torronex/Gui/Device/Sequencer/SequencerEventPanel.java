/*
 * Shows a device's event log as text, one line per event, with the time followed by the code in
 * hexadecimal. The event list and the reader factory are handed in as functions, so the Sequencer
 * and other devices share the same panel. readers() builds one event reader covering the number of
 * days entered, counted back from now. After the read, init() formats whatever the supplier
 * returns. The panel only reads and saves nothing.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicDevice;
import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.EventData;
import torronex.Device.Sequencer.Reader.SequencerEventReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Ereignisspeicher des Sequencers und des SV9: die Ereignisse der letzten Tage, je Zeile Zeit und Code.
 */
public class SequencerEventPanel extends SequencerBasicPanel<BasicDevice> {
	MyTextField jTFDays = new MyTextField("7");
	JTextArea jTAEvents = new JTextArea();
	JScrollPane jScrollPane = new JScrollPane(jTAEvents);
	/** die Ereignisse des Geraets und der Leser der Ereignisse von bis */
	Supplier<ArrayList<EventData>> events;
	BiFunction<Long, Long, BasicReader> eventReader;

	public SequencerEventPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		// The Sequencer wiring: events come from device.eventData, and each read creates a
		// SequencerEventReader for the given from/till range.
		this(frame, panel, device, device::eventData, (from, till) -> new SequencerEventReader(device, from, till));
	}

	public SequencerEventPanel(MainFrame frame, BasicMainPanel panel, BasicDevice device,
			Supplier<ArrayList<EventData>> events, BiFunction<Long, Long, BasicReader> eventReader) {
		super(frame, panel, device);
		this.events = events;
		this.eventReader = eventReader;
	}

	public String getPanelName() {
		return "Ereignisse";
	}

	protected void initFields() {
		addField("Tage zurück:", jTFDays, 0, 0, 50);
		jTAEvents.setEditable(false);
		jScrollPane.setBounds(10, 35, 450, 250);
		jPFields.add(jScrollPane);
	}

	public void init() {
		StringBuilder s = new StringBuilder();
		// Iterates over a new list built from the supplier's list. Each code is shown as four
		// uppercase hex digits, so code 10 appears as 000A after the formatted time.
		for (EventData e : new ArrayList<EventData>(events.get())) {
			s.append(Toolbox.getTimeString(e.getTime())).append("  ").append(String.format("%04X", e.getCode())).append("\n");
		}
		jTAEvents.setText(s.toString());
	}

	public void save() {
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		long till = System.currentTimeMillis();
		// The start is days back from now in milliseconds. With 7 it is till − 7 × 24 × 3,600,000
		// = till − 604,800,000. The long factors keep the product from overflowing int.
		list.add(eventReader.apply(till - toInt(jTFDays.getText()) * 24L * 3600000L, till));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		return null;
	}

	/**
	 * Reports that this panel has no writers.
	 */
	protected boolean hasWriters() {
		return false;
	}
}
