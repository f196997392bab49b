package torronex.Gui.Device.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9EventReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.Sequencer.EventData;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.Sequencer.SequencerBasicPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Ereignisspeicher des SV9: die Ereignisse der letzten Tage, je Zeile Zeit und Code.
 */
public class SV9EventPanel extends SequencerBasicPanel<SV9Device> {
	MyTextField jTFDays = new MyTextField("7");
	JTextArea jTAEvents = new JTextArea();
	JScrollPane jScrollPane = new JScrollPane(jTAEvents);

	public SV9EventPanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
		super(frame, panel, device);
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
		for (EventData e : new ArrayList<EventData>(device.eventData())) {
			s.append(Toolbox.getTimeString(e.getTime())).append("  ").append(String.format("%04X", e.getCode())).append("\n");
		}
		jTAEvents.setText(s.toString());
	}

	public void save() {
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		long till = System.currentTimeMillis();
		list.add(new SV9EventReader(device, till - toInt(jTFDays.getText()) * 24L * 3600000L, till));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		return null;
	}

	protected boolean hasWriters() {
		return false;
	}
}
