/*
 * Shows relay programs as an editable grid. Each row is a RelaisProgram taken from either the
 * device's input list or its output list. Column 0 shows the 1-based row number, and each further
 * column shows one channel's on flag as a checkbox. Edits write straight into the RelaisProgram
 * objects held in that list.
 */
package torronex.Gui.Device.AD08;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.RelaisProgram;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class RelaisProgramTableModel extends AbstractTableModel {
	
	
	private static final long serialVersionUID = -7409215687642915557L;
	
	ArrayList<RelaisProgram> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	AD08Device device = null;

	/**
	 * Konstruktor
	 * 
	 * @param device
	 * @param isIn
	 */
	public RelaisProgramTableModel(AD08Device device,boolean isIn) {
		this.device = device;
		
		// isIn chooses which of the device's two program lists this table shows and edits.
		if(isIn) {
			valueList = device.relaisProgramIn();
		} else {
			valueList = device.relaisProgramOut();
		}
		// The array size is fixed at 9, but the loop fills only as many channels as the device
		// reports. More than 8 channels throws in the constructor; fewer leave trailing column
		// names and types null.
		int columnCount = 9;
		columnNames = new String[columnCount];
		columnTypes = new Class[columnCount];
		
		columnNames[0] = "Relais";
		columnTypes[0] = String.class;
		
		for(int i=0;i<device.channel().size();i++) {
			columnNames[i+1] = device.channel().get(i).getName();
			// The Boolean column class makes JTable render and edit these cells as checkboxes.
			columnTypes[i+1] = Boolean.class;
		}
		
	}
	
	
	/**
	 * Rückgabe der Liste
	 * 
	 * @return
	 */
	public ArrayList<RelaisProgram> values() {
		if(valueList==null)
			valueList = new ArrayList<RelaisProgram>();
		return valueList;
	}
	

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return values().size();
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	@Override
	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column) {
		Object ret = null;
		RelaisProgram p = values().get(row);
		try {
			// Column 0 shows row+1, so row 0 reads "1"; column 3 reads getOn()[2].
			if(column == 0) ret = ""+(row+1);
			else ret = p.getOn()[column-1];
		} catch (Exception e) {
			// On failure the stack trace is printed and the cell returns null.
			e.printStackTrace();
		}
		
		return ret;
	}
	

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int col) {
		// Only the row-number column is read-only.
		if(col == 0) return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int column)
	{
		RelaisProgram p = values().get(row);
		try {
			// Values that are not Boolean are ignored. No update event is fired here, so the table
			// relies on its own editor repaint.
			if(value instanceof Boolean) {
				boolean v = (Boolean)value;
				p.setOn(column-1,v);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entfernen einer Zeile
	 * 
	 * @param row
	 */
	public void removeRow(int row) {
		// Removes the program from the device's list itself and refreshes the entire table.
		values().remove(row);
		fireTableDataChanged();
	}
	
	/**
	 * Rückgabe von einem Element
	 * 
	 * @param row
	 * @return
	 */
	public Object getRow(int row) {
		return values().get(row);
	}
	

}
