/*
 * Presents a copy of the DataRow list as a read-only Swing table. It has a time column followed by
 * one column per configured channel of the MSL2 device. The constructor sizes the name and type
 * arrays from the device's channel count and fills default headers K1, K2 and so on. It then
 * overwrites them in order with the names of the device's channel descriptions. Cells are rendered
 * as strings on demand by getValueAt, and addRows and removeRow change the list and fire a full
 * data-changed event.
 */
package torronex.Gui.Device.MSL2;

import torronex.DataRow;
import torronex.Device.MSL2.ChannelDesc;
import torronex.Device.MSL2.MSL2Device;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class LPTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 7403694413044354499L;

	ArrayList<DataRow> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	MSL2Device device = null;

	int channelCount = 0;

	public LPTableModel(MSL2Device device, ArrayList<DataRow> valueList) {
		/**
		 * Erzeugt eine Kopie der Werteliste
		 */
		this.valueList = new ArrayList<DataRow>(valueList);
		this.device = device;

		// The channel count fixes the table at channelCount + 1 columns; with 4 channels the
		// columns are Zeit, K1, K2, K3 and K4.
		channelCount = device.getMSL2Config().getChannelCount();

		columnNames = new String[channelCount + 1];
		columnTypes = new Class[channelCount + 1];

		columnNames[0] = "Zeit";
		for (int i = 1; i <= channelCount; i++) {
			columnNames[i] = "K" + i;
		}

		for (int i = 0; i <= channelCount; i++) {
			columnTypes[i] = String.class;
		}

		// Starting at 1 lets description names replace only the channel headers, leaving column 0
		// as Zeit; descriptions are taken in iteration order.
		int i = 1;
		for (ChannelDesc c : device.channelDesciptions()) {
			columnNames[i] = c.getName();
			i++;
		}
	}

	public ArrayList<DataRow> values() {
		// Every row method goes through here, so a null field is replaced by an empty list before
		// use.
		if (valueList == null) {
			valueList = new ArrayList<DataRow>();
		}
		return valueList;
	}

	@Override
	public int getRowCount() {
		return values().size();
	}

	@Override
	public Class getColumnClass(int column) {
		return columnTypes[column];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public Object getValueAt(int row, int column) {
		DataRow r = values().get(row);
		String ret = null;

		// Column c from 1 to 8 shows channel value c - 1 of the row, so column 3 shows
		// getDouble(2); column 0 formats the row's time.
		switch (column) {
		case 0:
			ret = Toolbox.getTimeString(r.getTime());
			break;
		case 1:
			ret = "" + r.getDouble(0);
			break;
		case 2:
			ret = "" + r.getDouble(1);
			break;
		case 3:
			ret = "" + r.getDouble(2);
			break;
		case 4:
			ret = "" + r.getDouble(3);
			break;
		case 5:
			ret = "" + r.getDouble(4);
			break;
		case 6:
			ret = "" + r.getDouble(5);
			break;
		case 7:
			ret = "" + r.getDouble(6);
			break;
		case 8:
			ret = "" + r.getDouble(7);
			break;
		}

		return ret;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	// Edits are discarded
	@Override
	public void setValueAt(Object value, int row, int col) {

	}

	public void addRows(ArrayList<DataRow> list) {
		values().addAll(list);
		// A full data-changed event makes attached views re-query the row count and every cell.
		fireTableDataChanged();
	}

	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}

	public DataRow getRow(int row) {
		return values().get(row);
	}

	public void swap(int first, int second) {
		Collections.swap(valueList, first, second);
	}
}
