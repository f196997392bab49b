/*
 * Read-only Swing table model that shows one load-profile DataRow per line in nine text columns:
 * the time, then four value/type pairs. Every cell is returned as a String, including the numbers.
 * The model works directly on the list it is given, so removing or swapping rows changes that list
 * too.
 */
package torronex.Gui.Device.ABB;

import torronex.DataRow;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

@SuppressWarnings("unchecked")
public class LPTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -7222944583159857580L;
	/**
	 * May be null; values() puts an empty list in its place on first use.
	 */
	ArrayList<DataRow> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;

	public LPTableModel(ArrayList<DataRow> valueList) {
		this.valueList = valueList;
		// Four channels, P+, P-, Q+ and Q-, each followed by its Typ column.
		columnNames = new String[] { "Zeit", "P+", "Typ", "P-", "Typ", "Q+", "Typ", "Q-",
				"Typ" };
		columnTypes = new Class[] { String.class, String.class, String.class, String.class,
				String.class, String.class, String.class, String.class, String.class };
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

	/**
	 * Column c above 0 maps to channel (c-1)/2: odd columns give the value and even columns its
	 * type. For example, column 5 reads getDouble(2) and column 6 reads getType(2). Any other
	 * column gives null.
	 */
	public Object getValueAt(int row, int column) {
		DataRow r = values().get(row);
		String ret = null;

		switch (column) {
			case 0 :
				ret = Toolbox.getTimeString(r.getTime());
				break;
			case 1 :
				ret = r.getDouble(0) + "";
				break;
			case 2 :
				ret = r.getType(0) + "";
				break;
			case 3 :
				ret = r.getDouble(1) + "";
				break;
			case 4 :
				ret = r.getType(1) + "";
				break;
			case 5 :
				ret = r.getDouble(2) + "";
				break;
			case 6 :
				ret = r.getType(2) + "";
				break;
			case 7 :
				ret = r.getDouble(3) + "";
				break;
			case 8 :
				ret = r.getType(3) + "";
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

	/**
	 * Edits are ignored; isCellEditable already forbids them.
	 */
	public void setValueAt(Object value, int row, int col) {
	}

	public void removeRow(int row) {
		// fireTableDataChanged makes the table read every row again after the removal.
		values().remove(row);
		fireTableDataChanged();
	}

	public DataRow getRow(int row) {
		return values().get(row);
	}

	public void swap(int i, int k) {
		// No table event is fired, so the caller must refresh the view to show the new order.
		Collections.swap(valueList, i, k);
	}

}
