/*
 * Edits connection timing values kept on the MSL3Device itself rather than sent to the meter. The
 * read button is hidden and the write button is relabelled to save. init() and save() move six
 * values between the fields and the device. readers() is empty and showsChange() is always false,
 * so no device traffic ever refreshes this tab.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Time-outs of the connection to an MSL 3 (ms) and the hours of load profile asked for in one
 * request. They are kept in the device's parameter file; nothing is sent to the MSL 3.
 */
public class MSL3TimeOutPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Start, data and update allow up to 600000 ms (ten minutes); max and M-Bus allow up to
	 * 3600000 ms (one hour).
	 */
	RTIntField jTFStart = new RTIntField(1, 600000);
	RTIntField jTFData = new RTIntField(1, 600000);
	RTIntField jTFMax = new RTIntField(1, 3600000);
	RTIntField jTFUpdate = new RTIntField(1, 600000);
	RTIntField jTFMBus = new RTIntField(1, 3600000);
	/**
	 * Hours per request range from 1 to 744, which is 31 days of 24 hours.
	 */
	RTIntField jTFBlockHours = new RTIntField(1, 744);

	public MSL3TimeOutPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("timeout");
	}

	protected void jbInitForm() throws Exception {
		jBRead.setVisible(false);
		jBWrite.setText(res.getString("speichern"));
		addRow(res.getString("start_timeout"), jTFStart);
		addRow(res.getString("daten_timeout"), jTFData);
		addRow(res.getString("max_timeout"), jTFMax);
		addRow(res.getString("update_timeout"), jTFUpdate);
		addRow(res.getString("mbus_timeout"), jTFMBus);
		addRow(res.getString("blockstunden"), jTFBlockHours);
	}

	public void init() {
		// The getters' values are cast to int for the fields, and all the ranges above fit in an
		// int.
		jTFStart.setValue((int) device.getStartTimeOut());
		jTFData.setValue((int) device.getDataTimeOut());
		jTFMax.setValue((int) device.getMaxTimeOut());
		jTFUpdate.setValue((int) device.getUpdateTimeOut());
		jTFMBus.setValue((int) device.getMBusTimeOut());
		jTFBlockHours.setValue(device.getBlockHours());
	}

	public void save() {
		device.setStartTimeOut(jTFStart.getInt());
		device.setDataTimeOut(jTFData.getInt());
		device.setMaxTimeOut(jTFMax.getInt());
		device.setUpdateTimeOut(jTFUpdate.getInt());
		device.setMBusTimeOut(jTFMBus.getInt());
		device.setBlockHours(jTFBlockHours.getInt());
	}

	protected boolean showsChange(int type) {
		return false;
	}

	protected ArrayList<BasicReader> readers() {
		return new ArrayList<BasicReader>();
	}

	/** Only keeps the values: save() and the device's parameter file. */
	public void jBWrite_actionPerformed(java.awt.event.ActionEvent e) {
		// save() runs first so the parameter file receives the values now in the fields. A failure
		// to write the file is only printed.
		save();
		try {
			device.save();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
