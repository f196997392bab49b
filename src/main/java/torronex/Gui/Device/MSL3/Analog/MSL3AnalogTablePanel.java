/*
 * Shows every analog input of the device model as one table row, copies edited rows back, and adds
 * a field for the external analog alert period. init fills the table from device.getAnalogInput()
 * and save writes it back by column position, so the column order in jbInitForm, init and save
 * must stay the same. readers() and writers() list the device transfers in a fixed order: channel
 * names in blocks of eight, types, alert texts in blocks of eight, the external period and last
 * the channel configuration.
 */
package torronex.Gui.Device.MSL3.Analog;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.AnalogInput;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3AnalogInputAlertTextReader;
import torronex.Device.MSL3.Reader.MSL3AnalogInputChannelNameReader;
import torronex.Device.MSL3.Reader.MSL3AnalogInputTypeReader;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigDigitaAnalogReader;
import torronex.Device.MSL3.Reader.MSL3ExtAnalogPeriodReader;
import torronex.Device.MSL3.Writer.MSL3AnalogInputAlertTextWriter;
import torronex.Device.MSL3.Writer.MSL3AnalogInputChannelNameWriter;
import torronex.Device.MSL3.Writer.MSL3AnalogInputTypeWriter;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigDigitalAnalogWriter;
import torronex.Device.MSL3.Writer.MSL3ExternAnalogPeriodWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.Device.MSL3.MSL3TablePanel;
import torronex.Gui.Device.MSL3.SelectAnalogType;
import torronex.Gui.MainFrame;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Analog inputs of an MSL 3, one row each: name, type, unit, factor, limits, alert delay, alert
 * text and logging, and the alert period of the external analog inputs.
 */
public class MSL3AnalogTablePanel extends MSL3TablePanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Turns a type code into the text shown in column 2 in init, and that text back into the code
	 * in save.
	 */
	SelectAnalogType selectAnalogType = new SelectAnalogType();
	RTIntField jTFExtAlertPeriod = new RTIntField(0, 65535);

	public MSL3AnalogTablePanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("analogeingaenge");
	}

	protected void jbInitForm() throws Exception {
		// Column classes follow the same order as the titles, so index 2 here is the type column
		// that gets the selector editor below.
		initTable(new String[] { res.getString("nr_"), res.getString("name"), res.getString("typ"), res.getString("unit"),
				res.getString("faktor"), res.getString("minimum"), res.getString("maximum"), res.getString("alarmverzoegerung_"),
				res.getString("alarmtext"), res.getString("loggen") },
				new Class<?>[] { Integer.class, String.class, String.class, String.class, Integer.class, Integer.class,
						Integer.class, Integer.class, String.class, Boolean.class });
		setSelectEditor(2, selectAnalogType);
		JPanel ext = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jTFExtAlertPeriod.setColumns(6);
		ext.add(new JLabel(res.getString("ext_alarmperiode")));
		ext.add(jTFExtAlertPeriod);
		mainPanel.add(ext, java.awt.BorderLayout.SOUTH);
	}

	public void init() {
		AnalogInput ai = device.getAnalogInput();
		// Old rows are cleared first, so calling init again after a read lists each input once and
		// not twice.
		model.setRowCount(0);
		for (int i = 0; i < device.getAnalogCount(); i++) {
			// Column 0 is the number counted from 1 and is never read back; name, unit and alert
			// text pass through device.nvl before display.
			model.addRow(new Object[] { i + 1, device.nvl(ai.getChannelName()[i]), selectAnalogType.getText(ai.getType()[i]),
					device.nvl(ai.getUnit()[i]), ai.getFactor()[i], ai.getLimesMin()[i], ai.getLimesMax()[i], ai.getAlertDelay()[i],
					device.nvl(ai.getAlertText()[i]), ai.getLogData()[i] });
		}
		jTFExtAlertPeriod.setValue(device.getExtAnalogAlertPeriod());
	}

	public void save() {
		// Called before any cell is read so that a cell still being edited is part of the model
		// values taken below.
		stopEditing();
		AnalogInput ai = device.getAnalogInput();
		// Bounded by both the row count and getAnalogCount, so a table with more rows than the
		// device has inputs never indexes past the arrays.
		for (int i = 0; i < model.getRowCount() && i < device.getAnalogCount(); i++) {
			ai.setChannelName(i, (String) model.getValueAt(i, 1));
			// Reverse of the getText call in init: the shown text becomes the type code again.
			ai.setType(i, selectAnalogType.getValue(model.getValueAt(i, 2)));
			ai.setUnit(i, (String) model.getValueAt(i, 3));
			ai.setFactor(i, (Integer) model.getValueAt(i, 4));
			ai.setLimesMin(i, (Integer) model.getValueAt(i, 5));
			ai.setLimesMax(i, (Integer) model.getValueAt(i, 6));
			ai.setAlertDelay(i, (Integer) model.getValueAt(i, 7));
			ai.setAlertText(i, (String) model.getValueAt(i, 8));
			ai.setLogData(i, (Boolean) model.getValueAt(i, 9));
		}
		device.setExtAnalogAlertPeriod(jTFExtAlertPeriod.getInt());
		// Runs only after every row and the external period are stored in the device model.
		device.getChannelConfig().initConfig();
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Splits the inputs into blocks of at most eight, given by first and last index; 20 inputs
		// give 0-7, 8-15 and 16-19, and 0 inputs give no name reader at all.
		for (int i = 0; i < device.getAnalogCount(); i += 8) {
			list.add(new MSL3AnalogInputChannelNameReader(device, i, Math.min(i + 7, device.getAnalogCount() - 1)));
		}
		list.add(new MSL3AnalogInputTypeReader(device));
		for (int i = 0; i < device.getAnalogCount(); i += 8) {
			list.add(new MSL3AnalogInputAlertTextReader(device, i, Math.min(i + 7, device.getAnalogCount() - 1)));
		}
		list.add(new MSL3ExtAnalogPeriodReader(device));
		list.add(new MSL3ChannelConfigDigitaAnalogReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Uses the same order and the same blocks of eight as readers(), ending with the channel
		// configuration.
		for (int i = 0; i < device.getAnalogCount(); i += 8) {
			list.add(new MSL3AnalogInputChannelNameWriter(device, i, Math.min(i + 7, device.getAnalogCount() - 1)));
		}
		list.add(new MSL3AnalogInputTypeWriter(device));
		for (int i = 0; i < device.getAnalogCount(); i += 8) {
			list.add(new MSL3AnalogInputAlertTextWriter(device, i, Math.min(i + 7, device.getAnalogCount() - 1)));
		}
		list.add(new MSL3ExternAnalogPeriodWriter(device));
		list.add(new MSL3ChannelConfigDigitalAnalogWriter(device));
		return list;
	}
}
