/*
 * Presents a list of DataRow records as a ten-column read-only Swing table. Numeric header bytes
 * are shown in hex through h, and the value column is truncated to a whole number. Row count, cell
 * and row lookups go through values(), which creates an empty list when none was given. The
 * caller's list reference is kept, so removeRow changes it and then sends a full data-changed
 * event.
 */
package torronex.Gui.Device.MSL;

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
		columnNames = new String[] { 
				"Nr.", 
				"Datum", 
				"Text", 
				"Wert", 
				"Factor", 
				"DIF", 
				"DIFE", 
				"VIF", 
				"VIFE",
				"Name"
				};
		columnTypes = new Class[] { 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class
				};
	}

	// Upper-case hex; negative values are shown as value + 256
	public String h(int value) {
		// Non-negative values print without padding, so 5 shows as "5", not "05".
		if (value>=0) return Integer.toHexString(value).toUpperCase();
		// For example, -1 gives 255, shown as "FF", and -5 gives 251, shown as "FB".
		int shifted = (value+256);
		return Integer.toHexString(shifted).toUpperCase();
	}
	
	public ArrayList<DataRow> values() {
		if (valueList==null) valueList = new ArrayList<DataRow>();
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
			// The number comes from the row index, not from the record, so it renumbers after a
			// removal or swap.
			case 0: ret = ""+(row+1); break;
			case 1: ret = ""+Toolbox.getTimeString(r.getTime()); break;
			case 2: ret = ""+r.getText(); break;
			// Casting to long truncates toward zero, so 12.9 shows as 12 and -12.9 as -12.
			case 3: ret = ""+(long)r.getDouble(0); break;
			case 4: ret = ""+r.getFactor(); break;
			case 5: ret = h(r.getDIF()); break;
			case 6: ret = h(r.getDIFE()); break;
			case 7: ret = h(r.getVIF()); break;
			case 8: ret = h(r.getVIFE()); break;
			// The name is returned without string concatenation, so a null name stays null rather
			// than becoming the text null.
			case 9: ret = r.getName(); break;
		}
		return ret;
	}
 
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Every cell is read-only, which matches the empty setValueAt.
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public void setValueAt(Object value, int row, int col) {
	}

	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}

	public DataRow getRow(int row) {
		return values().get(row);
	}

	public void swap(int i, int k) {
		Collections.swap(valueList, i, k);
	}	
}
