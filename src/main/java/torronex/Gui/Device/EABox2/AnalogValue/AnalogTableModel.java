/*
 * Shows the device's current analog readings in a JTable as eight rows and nine read-only columns.
 * The AnalogValue object is fetched once in the constructor. Each getValueAt call then reads the
 * matching array element from that object by row index, so the table shows whatever the object
 * holds when it is painted. Measured values are turned into text with FOFormat, and an error in a
 * cell is printed and leaves the cell empty.
 */
package torronex.Gui.Device.EABox2.AnalogValue;

import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Device;
import torronex.Tools.FOFormat;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel für die aktuellen Analogwerte der EABox2
 */
public class AnalogTableModel extends AbstractTableModel {
	static ResourceBundle res =  ResourceBundle.getBundle("res.Gui.Device.MSL3.Res");
	private static final long serialVersionUID = -7409215687642915557L;
	ArrayList<Object> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	EABox2Device device = null;
	AnalogValue analogInput = null;
	int analogCount=0;
	
	/**
	 * Column names and types are two parallel arrays indexed by column, read by getColumnName and
	 * getColumnClass, so a new column needs the same index in both arrays and a branch in
	 * getValueAt.
	 */
	public AnalogTableModel(EABox2Device device) {
		this.device = device;
		analogInput = device.getAnalogValue();
		columnNames = new String[9];
		columnTypes = new Class[9];
		columnNames[0] = "Nr.";
		columnTypes[0] = String.class;
		columnNames[1] = "Name";
		columnTypes[1] = String.class;
		columnNames[2] = "Unbewertet";
		columnTypes[2] = Integer.class;
		columnNames[3] = "Momentan";
		columnTypes[3] = String.class;
		columnNames[4] = "Mittel";
		columnTypes[4] = String.class;
		columnNames[5] = "Min";
		columnTypes[5] = String.class;
		columnNames[6] = "Max";
		columnTypes[6] = String.class;
		columnNames[7] = "Einheit";
		columnTypes[7] = String.class;
		columnNames[8] = "Status";
		columnTypes[8] = String.class;
	}

	public ArrayList<Object> values() {
		if (valueList == null)
			valueList = new ArrayList<Object>();
		return valueList;
	}

	@SuppressWarnings("unchecked")
	public int getRowCount() {
		// The row count is fixed at eight whatever length the AnalogValue arrays have; if they are
		// shorter, the out-of-range index in getValueAt is caught and the cell shows null.
		return 8;
	}

	@SuppressWarnings("unchecked")
	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public Object getValueAt(int row, int column) {
		Object ret = null;
		try {
			if (column == 0) {
				// Row numbers start at 1, so row 0 shows "1".
				ret = "" + (row + 1);
			} else if (column == 1) {
				ret = analogInput.getChannelName()[row];
			} else if (column == 2) {
				ret = analogInput.getValue()[row]; 
			} else if (column == 3) {
				ret = ""+FOFormat.formatNumber(analogInput.getCalcValue()[row],1);
				
			}else if (column == 4) {
				ret = ""+FOFormat.formatNumber(analogInput.getAvgValue()[row],1);
				
			}else if (column == 5) {
				ret = ""+FOFormat.formatNumber(analogInput.getMinValue()[row],1);
				
			}else if (column == 6) {
				ret = ""+FOFormat.formatNumber(analogInput.getMaxValue()[row],1);
				
			} else if (column == 7) {
				ret = analogInput.getUnit()[row];
				
			} else if (column == 8) {
				ret = analogInput.getStateText(row);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@SuppressWarnings("unused")
	public void setValueAt(Object value, int row, int column) {
		
	}

	/**
	 * Removes from the list returned by values(), not from the analog arrays, and then reports all
	 * table data as changed.
	 */
	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}

	public Object getRow(int row) {
		return values().get(row);
	}
}
