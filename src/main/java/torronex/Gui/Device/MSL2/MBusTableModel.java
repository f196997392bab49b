/*
 * Displays the DataRow entries of one M-Bus data set as a read-only Swing table of nine text
 * columns. These are a running number, time, text, value, factor and the DIF, DIFE, VIF and VIFE
 * codes in hex. The list is kept by reference, so removeRow edits the caller's list, and values()
 * replaces a null list with an empty one. Cells are formatted on each getValueAt call, the code
 * columns through h.
 */
package torronex.Gui.Device.MSL2;

import torronex.DataRow;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class MBusTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 442073787571399222L;

	ArrayList<DataRow> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;

	public MBusTableModel(ArrayList<DataRow> valueList) {
		this.valueList = valueList;

		columnNames = new String[] { "Nr.", "Datum", "Text", "Wert", "Faktor", "DIF", "DIFE", "VIF", "VIFE" };

		columnTypes = new Class[] { String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class };
	}

	/**
	 * Non-negative values print as upper-case hex, so 171 gives "AB". A negative v prints as the
	 * hex of its low byte, so -1 gives "FF" and -128 gives "80".
	 */
	public String h(int value) {
		if (value >= 0) {
			return Integer.toHexString(value).toUpperCase();
		} else {
			int offset = value & 0xFF;
			return Integer.toHexString(offset).toUpperCase();
		}
	}

	public ArrayList<DataRow> values() {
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
		String ret = "";

		switch (column) {
		case 0:
			// The number is the display position plus one rather than a stored field, so after
			// removeRow or swap the rows renumber 1, 2, 3 in their new order.
			ret = "" + (row + 1);
			break;
		case 1:
			ret = "" + Toolbox.getTimeString(r.getTime());
			break;
		case 2:
			ret = "" + r.getText();
			break;
		case 3:
			// Wert is the row's first double value.
			ret = "" + r.getDouble(0);
			break;
		case 4:
			ret = "" + r.getFactor();
			break;
		case 5:
			// A DIF stored as -3 shows as FD, because h keeps only the low byte of a negative
			// value (-3 & 0xFF = 253).
			ret = h(r.getDIF());
			break;
		case 6:
			ret = h(r.getDIFE());
			break;
		case 7:
			ret = h(r.getVIF());
			break;
		case 8:
			ret = h(r.getVIFE());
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

	public void removeRow(int row) {
		values().remove(row);
		// A full data-changed event lets the Nr. column of every later row be redrawn with its new
		// position.
		fireTableDataChanged();
	}

	public DataRow getRow(int row) {
		return values().get(row);
	}

	public void swap(int first, int second) {
		Collections.swap(valueList, first, second);
	}
}
