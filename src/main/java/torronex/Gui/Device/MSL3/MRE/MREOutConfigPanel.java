/*
 * Edits the resistor settings of the device model: name, slope, offset, temperature offset and
 * calibration flag in fields above a table. The table first lists one row per resistor value
 * (temperature, resistance) and then one per constant (index, resistance). save walks the table in
 * the same order init filled it, so the two loops in each must stay in the same sequence.
 * readers() and writers() move the same six groups in matching order.
 */
package torronex.Gui.Device.MSL3.MRE;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Resistor;
import torronex.Device.MSL3.ResistorConstValue;
import torronex.Device.MSL3.ResistorValue;
import torronex.Device.MSL3.Reader.MSL3ResistorCalibReader;
import torronex.Device.MSL3.Reader.MSL3ResistorConstValuesReader;
import torronex.Device.MSL3.Reader.MSL3ResistorNameReader;
import torronex.Device.MSL3.Reader.MSL3ResistorParaReader;
import torronex.Device.MSL3.Reader.MSL3ResistorTempOffsetReader;
import torronex.Device.MSL3.Reader.MSL3ResistorValuesReader;
import torronex.Device.MSL3.Writer.MSL3ResistorCalibWriter;
import torronex.Device.MSL3.Writer.MSL3ResistorConstValuesWriter;
import torronex.Device.MSL3.Writer.MSL3ResistorNameWriter;
import torronex.Device.MSL3.Writer.MSL3ResistorParaWriter;
import torronex.Device.MSL3.Writer.MSL3ResistorTempOffsetWriter;
import torronex.Device.MSL3.Writer.MSL3ResistorValuesWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.Device.MSL3.MSL3TablePanel;
import torronex.Gui.MainFrame;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Output configuration of the MRE variant of the MSL 3 (sub type 5): resistor name, slope and
 * offset, temperature offset, calibration flag, the resistance per temperature -30..30 and the
 * nine constants.
 */
public class MREOutConfigPanel extends MSL3TablePanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	MyTextField jTFName = new MyTextField();
	MyTextField jTFSteigung = new MyTextField();
	MyTextField jTFOffset = new MyTextField();
	MyTextField jTFTempOffset = new MyTextField();
	/**
	 * Holds device.isResistorCalib(), which is stored separately from the Resistor object.
	 */
	JCheckBox jCBCalib = new JCheckBox();

	public MREOutConfigPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("mre_ausgang");
	}

	protected void jbInitForm() throws Exception {
		initTable(new String[] { res.getString("nr_"), res.getString("temperatur"), res.getString("widerstand") },
				new Class<?>[] { Integer.class, Integer.class, Integer.class });
		JPanel para = new JPanel(new GridLayout(0, 2));
		para.add(new JLabel(res.getString("name")));
		para.add(jTFName);
		para.add(new JLabel(res.getString("steigung")));
		para.add(jTFSteigung);
		para.add(new JLabel(res.getString("offset")));
		para.add(jTFOffset);
		para.add(new JLabel(res.getString("temperaturoffset")));
		para.add(jTFTempOffset);
		jCBCalib.setText(res.getString("kalibriert"));
		para.add(jCBCalib);
		mainPanel.add(para, java.awt.BorderLayout.NORTH);
	}

	/** Rows 1-61: resistance per temperature; rows 62-70: the constants (index, resistance). */
	public void init() {
		// Fields are filled from the Resistor object, and the numbers are shown with their default
		// string form.
		Resistor r = device.getResistor();
		jTFName.setText(device.nvl(r.getName()));
		jTFSteigung.setText("" + r.getSteigung());
		jTFOffset.setText("" + r.getOffset());
		jTFTempOffset.setText("" + r.getTemperatureOffset());
		jCBCalib.setSelected(device.isResistorCalib());
		model.setRowCount(0);
		// The row number keeps counting across both loops, so the constant rows follow directly
		// after the resistor value rows.
		int i = 1;
		for (ResistorValue v : r.resistorValues()) {
			model.addRow(new Object[] { i++, v.getTemperature(), v.getResistance() });
		}
		for (ResistorConstValue v : r.resistorConstValues()) {
			// In constant rows column 1 holds the constant's index, even though the column is
			// titled as a temperature.
			model.addRow(new Object[] { i++, v.getIndex(), v.getResistance() });
		}
	}

	public void save() {
		stopEditing();
		Resistor r = device.getResistor();
		r.setName(jTFName.getText());
		// The three numeric fields are parsed with the inherited getDouble.
		r.setSteigung(getDouble(jTFSteigung));
		r.setOffset(getDouble(jTFOffset));
		r.setTemperatureOffset(getDouble(jTFTempOffset));
		device.setResistorCalib(jCBCalib.isSelected());
		// row follows the order of init; an entry with no matching table row keeps its old values,
		// so with only 61 rows every constant stays unchanged.
		int row = 0;
		for (ResistorValue v : r.resistorValues()) {
			if (row < model.getRowCount()) {
				v.setTemperature((Integer) model.getValueAt(row, 1));
				v.setResistance((Integer) model.getValueAt(row, 2));
			}
			row++;
		}
		for (ResistorConstValue v : r.resistorConstValues()) {
			if (row < model.getRowCount()) {
				v.setIndex((Integer) model.getValueAt(row, 1));
				v.setResistance((Integer) model.getValueAt(row, 2));
			}
			row++;
		}
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// The name is read first and the calibration flag last; writers() keeps the same order.
		list.add(new MSL3ResistorNameReader(device));
		list.add(new MSL3ResistorParaReader(device));
		list.add(new MSL3ResistorTempOffsetReader(device));
		list.add(new MSL3ResistorValuesReader(device));
		list.add(new MSL3ResistorConstValuesReader(device));
		list.add(new MSL3ResistorCalibReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3ResistorNameWriter(device));
		list.add(new MSL3ResistorParaWriter(device));
		list.add(new MSL3ResistorTempOffsetWriter(device));
		list.add(new MSL3ResistorValuesWriter(device));
		list.add(new MSL3ResistorConstValuesWriter(device));
		list.add(new MSL3ResistorCalibWriter(device));
		return list;
	}
}
