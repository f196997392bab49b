/*
 * Shows the digital inputs of the device model as table rows, taking the per-input values from two
 * objects, DigitalImpuls and DigitalAlert, and writes edited rows back into both. init and save
 * address the table by column index, so the titles and classes in jbInitForm, the row arrays in
 * init and the getValueAt indexes in save must change together. readers() and writers() list the
 * device transfers in one fixed order, with names and alert texts split into blocks of eight
 * inputs and the channel configuration last.
 */
package torronex.Gui.Device.MSL3.Digital;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DigitalAlert;
import torronex.Device.MSL3.DigitalImpuls;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigDigitaAnalogReader;
import torronex.Device.MSL3.Reader.MSL3DigitalAlertHystReader;
import torronex.Device.MSL3.Reader.MSL3DigitalAlertReader;
import torronex.Device.MSL3.Reader.MSL3DigitalAlertTextReader;
import torronex.Device.MSL3.Reader.MSL3DigitalImpulsChannelInfoReader;
import torronex.Device.MSL3.Reader.MSL3DigitalImpulsFactorUnitReader;
import torronex.Device.MSL3.Reader.MSL3DigitalImpulsNameReader;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigDigitalAnalogWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalAlertHystWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalAlertTextWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalAlertWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalImpulsChannelInfoWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalImpulsFactorUnitWriter;
import torronex.Device.MSL3.Writer.MSL3DigitalImpulsNameWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.Device.MSL3.MSL3TablePanel;
import torronex.Gui.Device.MSL3.SelectDigitalModus;
import torronex.Gui.Device.MSL3.SelectDigitalType;
import torronex.Gui.MainFrame;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Digital inputs of an MSL 3, one row each: name, factor and unit, channel info, logging, alert
 * mode, alert state, alert text and hysteresis. Names and texts are read and written in blocks of
 * at most eight inputs (120 registers).
 */
public class MSL3DigitalTablePanel extends MSL3TablePanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Converts the channel info code of column 4 to its shown text and back.
	 */
	SelectDigitalType selectDigitalType = new SelectDigitalType();
	/**
	 * Converts the alert mode of column 6; the boolean mode is mapped to item 1 for true and 0 for
	 * false.
	 */
	SelectDigitalModus selectDigitalModus = new SelectDigitalModus();

	public MSL3DigitalTablePanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("eingaenge");
	}

	protected void jbInitForm() throws Exception {
		initTable(new String[] { res.getString("nr_"), res.getString("name"), res.getString("faktor"), res.getString("unit"),
				res.getString("typ"), res.getString("loggen"), res.getString("modus"), res.getString("alarm"),
				res.getString("alarmtext"), res.getString("hysterese_ein"), res.getString("hysterese_aus") },
				new Class<?>[] { Integer.class, String.class, Integer.class, String.class, String.class, Boolean.class,
						String.class, Boolean.class, String.class, Integer.class, Integer.class });
		// Select editors go on the type and mode columns, the only two stored as codes and not as
		// plain values.
		setSelectEditor(4, selectDigitalType);
		setSelectEditor(6, selectDigitalModus);
	}

	public void init() {
		DigitalImpuls di = device.getDigitalImpuls();
		DigitalAlert da = device.getDigitalAlert();
		// Clearing first keeps a repeated init from appending a second set of rows.
		model.setRowCount(0);
		for (int i = 0; i < device.getDigitalCount(); i++) {
			// Name, unit and alert text pass through device.nvl; column 7 shows
			// da.getInputState(i), the current alert state.
			model.addRow(new Object[] { i + 1, device.nvl(di.getChannelName()[i]), di.getFactor()[i], device.nvl(di.getUnit()[i]),
					selectDigitalType.getText(di.getChannelInfo()[i]), di.getLogData()[i],
					selectDigitalModus.getText(da.getMode(i) ? 1 : 0), da.getInputState(i), device.nvl(da.getAlertText()[i]),
					da.getHystOn()[i], da.getHystOff()[i] });
		}
	}

	public void save() {
		stopEditing();
		DigitalImpuls di = device.getDigitalImpuls();
		DigitalAlert da = device.getDigitalAlert();
		// Stops at the smaller of the row count and getDigitalCount, so extra rows never index
		// past the arrays.
		for (int i = 0; i < model.getRowCount() && i < device.getDigitalCount(); i++) {
			di.setChannelName(i, (String) model.getValueAt(i, 1));
			di.setFactor(i, (Integer) model.getValueAt(i, 2));
			di.setUnit(i, (String) model.getValueAt(i, 3));
			di.setChannelInfo(i, selectDigitalType.getValue(model.getValueAt(i, 4)));
			di.setLogData(i, (Boolean) model.getValueAt(i, 5));
			// The mode is true exactly when the selected value is 1, the reverse of the mapping in
			// init.
			da.setMode(i, selectDigitalModus.getValue(model.getValueAt(i, 6)) == 1);
			// Column 7, the alert state, is not taken over, so a change made there does not reach
			// the device model.
			da.setAlertText(i, (String) model.getValueAt(i, 8));
			da.setHystOn(i, (Integer) model.getValueAt(i, 9));
			da.setHystOff(i, (Integer) model.getValueAt(i, 10));
		}
		// Runs after all rows are stored in the device model.
		device.getChannelConfig().initConfig();
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Blocks of at most eight inputs by first and last index: 12 inputs give 0-7 and 8-11, and
		// 0 inputs give no name reader.
		for (int i = 0; i < device.getDigitalCount(); i += 8) {
			list.add(new MSL3DigitalImpulsNameReader(device, i, Math.min(i + 7, device.getDigitalCount() - 1)));
		}
		list.add(new MSL3DigitalImpulsFactorUnitReader(device));
		list.add(new MSL3DigitalImpulsChannelInfoReader(device));
		list.add(new MSL3DigitalAlertReader(device));
		for (int i = 0; i < device.getDigitalCount(); i += 8) {
			list.add(new MSL3DigitalAlertTextReader(device, i, Math.min(i + 7, device.getDigitalCount() - 1)));
		}
		list.add(new MSL3DigitalAlertHystReader(device));
		list.add(new MSL3ChannelConfigDigitaAnalogReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Same order and same blocks as readers(), so each group of values is written in the
		// sequence it is read.
		for (int i = 0; i < device.getDigitalCount(); i += 8) {
			list.add(new MSL3DigitalImpulsNameWriter(device, i, Math.min(i + 7, device.getDigitalCount() - 1)));
		}
		list.add(new MSL3DigitalImpulsFactorUnitWriter(device));
		list.add(new MSL3DigitalImpulsChannelInfoWriter(device));
		list.add(new MSL3DigitalAlertWriter(device));
		for (int i = 0; i < device.getDigitalCount(); i += 8) {
			list.add(new MSL3DigitalAlertTextWriter(device, i, Math.min(i + 7, device.getDigitalCount() - 1)));
		}
		list.add(new MSL3DigitalAlertHystWriter(device));
		list.add(new MSL3ChannelConfigDigitalAnalogWriter(device));
		return list;
	}
}
