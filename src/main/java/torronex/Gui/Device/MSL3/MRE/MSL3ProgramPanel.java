/*
 * Edits the device model's list of program rows, each a time and a temperature, and shows two
 * values read with it: the forecast temperature and an average. init turns each ProgramRow into a
 * row with its time formatted by TIME_PATTERN, and save parses those strings back and replaces the
 * whole device list. writers() creates one writer per block of 20 rows of that list, so save must
 * run before writers() for edits to be sent.
 */
package torronex.Gui.Device.MSL3.MRE;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.ProgramRow;
import torronex.Device.MSL3.Reader.MSL3ProgramDataReader;
import torronex.Device.MSL3.Reader.MSL3ResistorTempForecastReader;
import torronex.Device.MSL3.Reader.MSL3TempAVGReader;
import torronex.Device.MSL3.Writer.MSL3ProgramDataWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.Device.MSL3.MSL3TablePanel;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Temperature program of the MRE variant of the MSL 3 (sub type 5): rows of time and temperature
 * from register 3433 on, written in blocks of 20 rows, with the forecast and average temperature.
 */
public class MSL3ProgramPanel extends MSL3TablePanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Used both to show and to parse times, so a time round-trips only to the minute and seconds
	 * are lost.
	 */
	static final String TIME_PATTERN = "dd.MM.yyyy HH:mm";
	MyTextField jTFForecast = new MyTextField();
	MyTextField jTFAverage = new MyTextField();
	JButton jBAddRow = new JButton();

	public MSL3ProgramPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("programm");
	}

	protected void jbInitForm() throws Exception {
		initTable(new String[] { res.getString("nr_"), res.getString("zeit"), res.getString("temperatur") },
				new Class<?>[] { Integer.class, String.class, Double.class });
		JPanel values = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jTFForecast.setEditable(false);
		jTFForecast.setColumns(8);
		jTFAverage.setEditable(false);
		jTFAverage.setColumns(8);
		values.add(new JLabel(res.getString("prognose")));
		values.add(jTFForecast);
		values.add(new JLabel(res.getString("mittelwert")));
		values.add(jTFAverage);
		jBAddRow.setText(res.getString("zeile_hinzufuegen"));
		jBAddRow.addActionListener(new MSL3ProgramPanel_jBAddRow_actionAdapter(this));
		values.add(jBAddRow);
		mainPanel.add(values, java.awt.BorderLayout.SOUTH);
	}

	public void init() {
		model.setRowCount(0);
		int i = 1;
		for (ProgramRow r : device.programRows()) {
			model.addRow(new Object[] { i++, Toolbox.getTimeString(TIME_PATTERN, r.getTime()), r.getTemperature() });
		}
		// Both fields are for display only and are not editable.
		jTFForecast.setText("" + device.getResistor().getTemperatureForecast());
		// The average is stored in hundredths, so a stored 2150 is shown as 21.5.
		jTFAverage.setText("" + device.getTempAVG() / 100.0);
	}

	public void save() {
		stopEditing();
		ArrayList<ProgramRow> rows = new ArrayList<ProgramRow>();
		for (int i = 0; i < model.getRowCount(); i++) {
			// A time string is turned back into milliseconds with the same pattern used in init.
			long time = Toolbox.getUTC((String) model.getValueAt(i, 1), TIME_PATTERN);
			Double t = (Double) model.getValueAt(i, 2);
			// Rows whose parsed time is not positive are left out; a missing temperature is saved
			// as 0.0.
			if (time > 0) rows.add(new ProgramRow(time, t == null ? 0.0 : t.doubleValue()));
		}
		// The device list is replaced whole, so rows removed from the table are removed from the
		// device model too.
		device.programRows().clear();
		device.programRows().addAll(rows);
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3ProgramDataReader(device));
		list.add(new MSL3ResistorTempForecastReader(device));
		list.add(new MSL3TempAVGReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// One writer per block of 20 rows by start index: 45 rows give starts 0, 20 and 40, and an
		// empty list gives no writer.
		for (int start = 0; start < device.programRows().size(); start += 20) {
			list.add(new MSL3ProgramDataWriter(device, start));
		}
		return list;
	}

	public void jBAddRow_actionPerformed(ActionEvent e) {
		// A new row gets the next number, the current time and the temperature 0.0; it reaches the
		// device model only on save.
		model.addRow(new Object[] { model.getRowCount() + 1, Toolbox.getTimeString(TIME_PATTERN, System.currentTimeMillis()), 0.0 });
	}
}

/**
 * Forwards clicks on the add row button to jBAddRow_actionPerformed.
 */
class MSL3ProgramPanel_jBAddRow_actionAdapter implements ActionListener {
	private MSL3ProgramPanel adaptee;

	MSL3ProgramPanel_jBAddRow_actionAdapter(MSL3ProgramPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBAddRow_actionPerformed(e);
	}
}
