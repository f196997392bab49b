/*
 * Presents the device's AD08Data records as a read-only event table: one time column, eight
 * channel event-text columns, a reset-source column and a diagnosis column. The model keeps the
 * list returned by device.ad08Data() and changes that list in place through addRows, removeRow and
 * swap. Each cell is computed on demand in getValueAt from the record for that row.
 */
package torronex.Gui.Device.AD08;

import torronex.Device.AD08.AD08Data;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 7413694413044354499L;
	
	ArrayList<AD08Data> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	AD08Device device = null;
	int channelCount = 0;

	/**
	 * Konstructor
	 * 
	 * @param device
	 */
	public EventTableModel(AD08Device device) {
		this.valueList = device.ad08Data();
		this.device = device;
		// The channel count is fixed at 8, which gives 11 columns: 0 time, 1 to 8 channels, 9
		// reset source, 10 diagnosis.
		channelCount = 8;
		columnNames = new String[channelCount+3];
		columnTypes = new Class[channelCount+3];
		
		columnNames[0] = "Zeit";
		
		AnalogValue analogValue = device.getAnalogValue();
		for(int i=0;i<channelCount;i++) {
			// Requires getChannelName() to hold at least 8 entries; otherwise the constructor
			// throws ArrayIndexOutOfBoundsException.
			columnNames[i+1] = analogValue.getChannelName()[i];
		}
		
		columnNames[channelCount+1] = "Resetquelle";
		columnNames[channelCount+2] = "Diagnose";
		
		
		// Sets columns 0 to 9; the next statement covers column 10, so every column is typed
		// String.
		for(int i=0;i<=channelCount+1;i++)
			columnTypes[i] = String.class;
		
		columnTypes[channelCount+2] = String.class;
		
	}
	
	
	/**
	 * Rückgabe der Werte in einer ArrayList
	 * 
	 * @return
	 */
	public ArrayList<AD08Data> values() {
		// If the device returned no list, this substitutes an empty one so the row count is 0
		// instead of a NullPointerException.
		if(valueList==null)
			valueList = new ArrayList<AD08Data>();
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
		AD08Data r = values().get(row);
		String ret = null;
		
		if(column==0) {
			
			ret = Toolbox.getTimeString(r.getTime());
			
		} else {
			
			try {
				
				// Column n maps to channel n-1. For example, column 3 reads channel 2, column 9
				// reads the device event, and column 10 shows event 10 converted to a string.
				if(column<=channelCount) {
					ret = r.getChannelEventText(column-1);
				} else if(column==channelCount+1) {
					ret = r.getDeviceEventText();
				} else {
					ret = ""+r.getEvent(10);
				}

			} catch (Exception e) {
				// Any exception while reading a cell shows "Error" in that cell instead of
				// reaching the table.
				ret = "Error";
			}
			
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
		return false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
	}
	
	/**
	 * Hinzufügen einer Menge von Daten
	 * 
	 * @param list
	 */
	public void addRows(ArrayList<AD08Data> list) {
		values().addAll(list);
		fireTableDataChanged();
	}
	

	/**
	 * Entfernen einer Zeile
	 * 
	 * @param row
	 */
	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}
	
	/**
	 * Rückgabe einer Zeile
	 * 
	 * @param row
	 * @return
	 */
	public AD08Data getRow(int row) {
		return values().get(row);
	}
	
	/**
	 * Vertauschen von 2 Zeilen
	 * 
	 * @param i
	 * @param k
	 */
	public void swap(int i, int k) {
		// Works on valueList directly and fires no change event, so the view only shows the swap
		// once the caller triggers a refresh.
		Collections.swap(valueList, i, k);
	}
	


}
