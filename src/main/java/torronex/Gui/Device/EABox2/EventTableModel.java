/*
 * Read-only table model showing the event records of an EABox2 device, one row per EABox2Data
 * entry. It holds the list returned by device.eaBox2Data(), so rows added or removed through this
 * model change that list. Columns are a time column, one event-text column per channel named from
 * the device's analog channel names, then reset-source and diagnosis columns; every column is
 * typed String.
 */
package torronex.Gui.Device.EABox2;

import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Data;
import torronex.Device.EABox2.EABox2Device;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 7413694413044354499L;
		
	ArrayList<EABox2Data> valueList = null;

	String[] columnNames = null;
	Class[] columnTypes = null;

	EABox2Device device = null;
	int channelCount = 0;
	
	
	public EventTableModel(EABox2Device device) {
		valueList = device.eaBox2Data();
		this.device = device;

		// With 8 channels there are 11 columns: 0 time, 1 to 8 channels, 9 reset source, 10
		// diagnosis.
		channelCount = 8;
		columnNames = new String[channelCount+3];
		columnTypes = new Class[channelCount+3];
		columnNames[0] = "Zeit";
		
		AnalogValue av = device.getAnalogValue();

		for(int i=0; i < channelCount; i++) {
			columnNames[i+1] = av.getChannelName()[i];
		}
		
		columnNames[channelCount+1] = "Resetquelle";
		columnNames[channelCount+2] = "Diagnose";
		
		for (int i = 0; i <= channelCount + 1; i++) {
			columnTypes[i] = String.class;
		}
		columnTypes[channelCount+2] = String.class;
	}
	

	/**
	 * Lazily replaces a null list so row counts and lookups see an empty table instead of null.
	 */
	public ArrayList<EABox2Data> values() {
		if (valueList == null)
			valueList = new ArrayList<EABox2Data>();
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
	 * Column c from 1 to 8 reads channel c-1, e.g. column 3 gives getChannelEventText(2); column 9
	 * gives the device event text and column 10 getEvent(10). Any exception while reading shows
	 * "Error" in the cell.
	 */
	public Object getValueAt(int row, int column) {
		EABox2Data r = values().get(row);
		String ret = null;
		if (column == 0) {
			ret = Toolbox.getTimeString(r.getTime());
		} else {
			try {
				if (column <= channelCount)
					ret = r.getChannelEventText(column - 1);
				else if (column == channelCount+1)
					ret = r.getDeviceEventText();
				else
					ret = r.getEvent(10) + "";
				
			} catch (Exception e) {
				ret = "Error";
			}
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
	 * Appends and then fires a full data-changed event so the table redraws every row.
	 */
	public void addRows(ArrayList<EABox2Data> list) {
		values().addAll(list);
		fireTableDataChanged();
	}


	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}


	public EABox2Data getRow(int row) {
		return values().get(row);
	}

	/**
	 * Unlike addRows and removeRow, this fires no change event, so the caller must refresh the
	 * table.
	 */
	public void swap(int i, int k) {
		Collections.swap(valueList, i, k);
	}

}
