/*
 * Read-only Swing table model that lists M-Bus data rows in ten text columns: row number, name,
 * date, value, unit, factor, and the DIF, DIFE, VIF and VIFE codes in hex. Rows come from the
 * MBusData list, or from an empty list when none is given, and values() replaces a null list
 * lazily. getValueAt renders every cell as a String, and edits are ignored.
 */
package torronex.Gui.Device.MBusSocomec;

import torronex.DataRow;
import torronex.Device.Common.MBus.MBusData;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class MBusTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -5023754012245074287L;
	static ResourceBundle res = ResourceBundle
			.getBundle("res.Gui.Device.MBusSocomec.Res");
	ArrayList<DataRow> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;

	public MBusTableModel(MBusData mBusData) {
		if (mBusData != null)
			valueList = mBusData.mBusDataList();
		else
			valueList = new ArrayList<DataRow>();
		// Some headers are looked up in the resource bundle and others are fixed text; their order
		// must match the cases in getValueAt.
		columnNames = new String[] { "Nr.", "Name", res.getString("datum"),
				res.getString("wert"), "Einheit", res.getString("faktor"),
				"DIF", "DIFE", "VIF", "VIFE" };
		columnTypes = new Class[] { String.class, String.class, String.class,
				String.class, String.class, String.class, String.class,
				String.class, String.class, String.class };
	}

	/**
	 * Renders a code as uppercase hex. Negative values are masked to the low byte, so -1 gives FF
	 * rather than FFFFFFFF; non-negative values keep all their digits, so 300 gives 12C.
	 */
	public String h(int v) {
		if (v >= 0) {
			return Integer.toHexString(v).toUpperCase();
		} else {
			int x = v & 0xFF;
			return Integer.toHexString(x).toUpperCase();
		}
	}

	public ArrayList<DataRow> values() {
		if (valueList == null)
			valueList = new ArrayList<DataRow>();
		return valueList;
	}

	public int getRowCount() {
		return values().size();
	}

	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public Object getValueAt(int row, int column) {
		DataRow r = values().get(row);
		String ret = "";
		switch (column) {
		case 0:
			// The number shown is one-based and comes from the row index, not from stored data.
			ret = "" + (row + 1);
			break;
		case 1:
			ret = "" + r.getName();
			break;
		case 2:
			// Times at or below 9999999 leave the cell empty, so a time of 0 shows as blank.
			if (r.getTime() > 9999999L) {
				ret = "" + Toolbox.getTimeString(r.getTime());
			}
			break;
		case 3:
			// Only the row's first value, at index 0, is shown.
			ret = "" + r.getDouble(0);
			break;
		case 4:
			ret = "" + Toolbox.nvl(r.getUnit());
			break;
		case 5:
			ret = "" + r.getFactor();
			break;
		case 6:
			ret = h(r.getDIF());
			break;
		case 7:
			ret = h(r.getDIFE());
			break;
		case 8:
			ret = h(r.getVIF());
			break;
		case 9:
			ret = h(r.getVIFE());
			break;
		}
		return ret;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public void setValueAt(Object value, int row, int col) {
	}

	/**
	 * Fires a full data-change event rather than a row-deleted one, so the table redraws every
	 * row.
	 */
	public void removeRow(int row) {
		values().remove(row);
		this.fireTableDataChanged();
	}

	public DataRow getRow(int row) {
		return values().get(row);
	}

	public void swap(int i, int k) {
		Collections.swap(valueList, i, k);
	}
}
