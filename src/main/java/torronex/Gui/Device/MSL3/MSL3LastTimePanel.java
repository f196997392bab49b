/*
 * Edits the times of the last call and of the last event. Both are shown as text in TIME_PATTERN
 * and parsed back with Toolbox.getUTC. One reader and one writer move them to and from the MSL 3,
 * and change code 1683 refreshes the form.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3LastTimeReader;
import torronex.Device.MSL3.Writer.MSL3LastTimeWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Time of the last call and of the last event of an MSL 3 (registers 1683-1686).
 */
public class MSL3LastTimePanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * The same pattern formats and parses, so the text init writes can be read back by save.
	 */
	static final String TIME_PATTERN = "dd.MM.yyyy HH:mm:ss";
	MyTextField jTFLastCall = new MyTextField();
	MyTextField jTFLastEvent = new MyTextField();

	public MSL3LastTimePanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("letzter_anruf");
	}

	protected void jbInitForm() throws Exception {
		jTFLastCall.setColumns(18);
		addRow(res.getString("letzter_anruf"), jTFLastCall);
		addRow(res.getString("letztes_ereignis"), jTFLastEvent);
	}

	public void init() {
		// A time of 0 or less is shown as an empty field instead of a formatted date.
		jTFLastCall.setText(device.getLastCall() > 0 ? Toolbox.getTimeString(TIME_PATTERN, device.getLastCall()) : "");
		jTFLastEvent.setText(device.getLastEvent() > 0 ? Toolbox.getTimeString(TIME_PATTERN, device.getLastEvent()) : "");
	}

	public void save() {
		device.setLastCall(Toolbox.getUTC(jTFLastCall.getText(), TIME_PATTERN));
		device.setLastEvent(Toolbox.getUTC(jTFLastEvent.getText(), TIME_PATTERN));
	}

	protected boolean showsChange(int type) {
		return type == 1683;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3LastTimeReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3LastTimeWriter(device));
		return list;
	}
}
