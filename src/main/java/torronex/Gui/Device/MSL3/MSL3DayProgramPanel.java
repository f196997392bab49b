/*
 * Edits the day programs in a 56-row table: 7 days with POINTS switch points each. Row index = day
 * * POINTS + point, so init and save must keep the same row order. init rebuilds all rows from the
 * device's day programs and shows an inactive all-zero row where a day has none. save writes every
 * row back and creates any missing day program, so the writer always finds all seven.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DayProgram;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3DayProgramReader;
import torronex.Device.MSL3.Writer.MSL3DayProgramWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Day programs of an MSL 3 (registers 2040-2095): for each of the 7 days 8 switch points with
 * time and the state of relays 1 and 2.
 */
public class MSL3DayProgramPanel extends MSL3TablePanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	static final int POINTS = 8;

	public MSL3DayProgramPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("tagesprogramm");
	}

	protected void jbInitForm() throws Exception {
		initTable(new String[] { res.getString("tag"), res.getString("nr_"), res.getString("aktiv"), res.getString("stunde"),
				res.getString("minute"), res.getString("relais") + " 1", res.getString("relais") + " 2" },
				new Class<?>[] { Integer.class, Integer.class, Boolean.class, Integer.class, Integer.class, Boolean.class, Boolean.class });
	}

	public void init() {
		// Clears the table first, so a repeated init replaces the rows instead of appending to
		// them.
		model.setRowCount(0);
		for (int day = 0; day < 7; day++) {
			DayProgram d = device.getDayProgram(day);
			for (int i = 0; i < POINTS; i++) {
				if (d == null) {
					model.addRow(new Object[] { day + 1, i + 1, false, 0, 0, false, false });
				} else {
					model.addRow(new Object[] { day + 1, i + 1, d.getActive()[i], d.getHour()[i], d.getMinute()[i], d.getRelay1()[i],
							d.getRelay2()[i] });
				}
			}
		}
	}

	public void save() {
		// Ends any cell edit first, so the value being typed is in the model before it is read.
		stopEditing();
		for (int day = 0; day < 7; day++) {
			DayProgram d = device.getDayProgram(day);
			if (d == null) {
				// A new day program is added to the device's list, so later lookups find it.
				d = new DayProgram(device, day);
				device.dayPrograms().add(d);
			}
			for (int i = 0; i < POINTS; i++) {
				// Example: day index 2 (third day), point index 3 gives row 2 * 8 + 3 = 19.
				int row = day * POINTS + i;
				// The casts rely on the column classes given in jbInitForm; columns 0 and 1 (day
				// and number) are only displayed and never read back.
				d.setActive(i, (Boolean) model.getValueAt(row, 2));
				d.setHour(i, (Integer) model.getValueAt(row, 3));
				d.setMinute(i, (Integer) model.getValueAt(row, 4));
				d.setRelay1(i, (Boolean) model.getValueAt(row, 5));
				d.setRelay2(i, (Boolean) model.getValueAt(row, 6));
			}
		}
	}

	protected boolean showsChange(int type) {
		return type == 2040;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3DayProgramReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3DayProgramWriter(device));
		return list;
	}
}
