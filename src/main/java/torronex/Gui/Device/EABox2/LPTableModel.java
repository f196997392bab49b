/*
 * Read-only table model that shows one kind of measured value per channel for each EABox2Data
 * record of a device. The type chosen at construction selects minimum, maximum, mean or momentary
 * values, and each cell is formatted with FOFormat using the configured digit count. It holds the
 * list returned by device.eaBox2Data(), so rows added or removed here change that list.
 */
package torronex.Gui.Device.EABox2;

import torronex.Config;
import torronex.Device.EABox2.AnalogValue;
import torronex.Device.EABox2.EABox2Data;
import torronex.Device.EABox2.EABox2Device;
import torronex.Tools.FOFormat;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class LPTableModel extends AbstractTableModel {

  /**
   * Selects which value getValueAt reads; a type matching none of these four leaves the channel
   * cells null.
   */
  public static final int TYPE_MIN = 1;
  public static final int TYPE_MAX = 2;
  public static final int TYPE_MITTEL = 3;
  public static final int TYPE_MOMENTAN = 4;
  
	private static final long serialVersionUID = 7403694413044354499L;
		
	ArrayList<EABox2Data> valueList = null;

	String[] columnNames = null;
	Class[] columnTypes = null;

	EABox2Device device = null;
	int channelCount = 0;

	int type = 0;

	public LPTableModel(EABox2Device device, int type) {
		valueList = device.eaBox2Data();
		this.device = device;
		this.type = type;
		
		// With 8 channels there are 9 columns: time in column 0, then one per channel.
		channelCount = 8;
		columnNames = new String[channelCount+1];
		columnTypes = new Class[channelCount+1];
		columnNames[0] = "Zeit";
		
		AnalogValue av = device.getAnalogValue();

		// A non-empty unit is appended in brackets, e.g. channel "Temp" with unit "C" gives the
		// heading "Temp [C]".
		for(int i=0; i < channelCount; i++) {
			columnNames[i+1] = av.getChannelName()[i];
			if(av.getUnit()[i] != null && av.getUnit()[i].length() > 0)
				columnNames[i+1] += " ["+av.getUnit()[i]+"]";
		}
		
		for (int i = 0; i <= channelCount; i++) {
			columnTypes[i] = String.class;
		}
	}
	

	/**
	 * Lazily replaces a null list so row counts and lookups see an empty table.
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
	 * Column c from 1 to 8 reads channel c-1; the digit count is read from Config on every call,
	 * so a changed setting applies on the next repaint. Any exception while reading shows "Error".
	 */
	public Object getValueAt(int row, int column) {
		EABox2Data r = values().get(row);
		String ret = null;
		if (column == 0) {
			ret = Toolbox.getTimeString(r.getTime());
		} else {
			try {
				if(type == TYPE_MIN) ret = FOFormat.formatNumber(r.getValueMin(column-1), 1, Config.getDefault().getLPDigitCount())+"";
				else if(type == TYPE_MAX) ret = FOFormat.formatNumber(r.getValueMax(column-1), 1, Config.getDefault().getLPDigitCount())+"";
				else if(type == TYPE_MITTEL) ret = FOFormat.formatNumber(r.getValueMittel(column-1), 1, Config.getDefault().getLPDigitCount())+"";
				else if(type == TYPE_MOMENTAN) ret = FOFormat.formatNumber(r.getValueMomentan(column-1), 1, Config.getDefault().getLPDigitCount())+"";
				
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
	 * Appends and fires a full data-changed event so every row is redrawn.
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
	 * Fires no change event, unlike addRows and removeRow; the caller must refresh the view.
	 */
	public void swap(int i, int k) {
		Collections.swap(valueList, i, k);
	}

}
