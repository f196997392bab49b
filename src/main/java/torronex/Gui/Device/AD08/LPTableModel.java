/*
 * Presents the device's AD08Data records as a read-only table with one time column and one column
 * per channel. Each model instance shows one kind of value, minimum, maximum, mean or momentary,
 * chosen by the type passed to the constructor. Numbers are formatted on each cell request using
 * the digit count currently set in the shared Config, so a change to that setting appears on the
 * next repaint. The record list returned by device.ad08Data() is kept and changed in place by
 * addRows and removeRow.
 */
package torronex.Gui.Device.AD08;

import torronex.Config;
import torronex.Device.AD08.AD08Data;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Tools.FOFormat;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class LPTableModel extends AbstractTableModel {
	
	/**
	 * Values accepted for the constructor's type argument; each one selects the matching getter in
	 * getValueAt.
	 */
	public static final int TYPE_MIN = 1;
	public static final int TYPE_MAX = 2;
	public static final int TYPE_MITTEL = 3;
	public static final int TYPE_MOMENTAN = 4;
	
	private static final long serialVersionUID = 7403694413044354499L;
	
	ArrayList<AD08Data> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	AD08Device device = null;
	int channelCount = 0;
	/**
	 * If type matches none of the four constants, every value cell returns null and only the time
	 * column shows text.
	 */
	int type = 0;

	/**
	 * Konstructor
	 * 
	 * @param device
	 */
	public LPTableModel(AD08Device device, int type) {
		this.valueList = device.ad08Data();
		this.device = device;
		this.type = type;
		channelCount = 8;
		// Uses 9 columns: index 0 for time and 1 to 8 for the channels.
		columnNames = new String[channelCount+1];
		columnTypes = new Class[channelCount+1];
		
		columnNames[0] = "Zeit";
		
		AnalogValue analogValue = device.getAnalogValue();
		for(int i=0;i<channelCount;i++) {
			columnNames[i+1] = analogValue.getChannelName()[i];
			// Appends the unit in brackets only when it is non-empty. For example, name "T1" with
			// unit "V" becomes "T1 [V]", while name "T1" with an empty unit stays "T1".
			if(analogValue.getUnit()[i]!=null && analogValue.getUnit()[i].length()>0) 
				columnNames[i+1] += " ["+analogValue.getUnit()[i]+"]";
		}

		
		for(int i=0;i<=channelCount;i++)
			columnTypes[i] = String.class;

	}
	
	
	/**
	 * Rückgabe der Werte in einer ArrayList
	 * 
	 * @return
	 */
	public ArrayList<AD08Data> values() {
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
				
				if(type==TYPE_MIN) {
					// Column n reads channel n-1, so column 1 shows channel 0.
					ret = ""+FOFormat.formatNumber(r.getValueMin(column-1),1,Config.getDefault().getLPDigitCount());
				} else if(type==TYPE_MAX) {
					ret = ""+FOFormat.formatNumber(r.getValueMax(column-1),1,Config.getDefault().getLPDigitCount());
				} else if(type==TYPE_MITTEL) {
					ret = ""+FOFormat.formatNumber(r.getValueMittel(column-1),1,Config.getDefault().getLPDigitCount());
				} else if(type==TYPE_MOMENTAN) {
					ret = ""+FOFormat.formatNumber(r.getValueMomentan(column-1),1,Config.getDefault().getLPDigitCount());
				}

			} catch (Exception e) {
				// A failing getter or formatter shows "Error" in that one cell instead of throwing
				// out of the table.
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
		// Appends to the shared list and fires a full data change, so the table re-reads every
		// row.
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
		// Uses valueList directly and fires no event; the caller must refresh the view itself.
		Collections.swap(valueList, i, k);
	}
	


}
