/*
 * Read-only table model with one row per EventData from the device. Columns are the time, one per
 * digital input, a min and a max per analog input, then the battery/mains and power-on flags. The
 * constructor fixes names and types from the device's input counts, and getValueAt maps a column
 * index back onto the same layout, so both must change together.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.MSL3.EventData;
import torronex.Device.MSL3.MSL3Device;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class EventTableModel extends AbstractTableModel {

	
	static ResourceBundle res = MSL3InputPanel.res;
	private static final long serialVersionUID = -7409215687642915557L;
	ArrayList<EventData> valueList=null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	MSL3Device device = null;
	int digitalCount = 0;
	int analogCount = 0;

	public EventTableModel(MSL3Device device) {
		valueList = device.eventData();
		this.device=device;
		String zeit = res.getString("zeit");
		digitalCount = device.getDigitalCount();
		analogCount = device.getAnalogCount();
		// Example: 4 digital and 2 analog inputs give 4 + 2*2 + 3 = 11 columns: 0 time, 1 to 4
		// inputs, 5 to 8 analog min/max, 9 Akku/Netz, 10 PowerOn.
		int columnCount = device.getAnalogCount() * 2 + device.getDigitalCount() + 3;
		columnNames= new String[columnCount];
		columnNames[0]=zeit;
		// Below 15 columns the headers include the channel names; from 15 on, only a short label
		// with the number is used.
		if(columnCount < 15) {
			for(int i = 0; i < digitalCount; i++) {
				columnNames[i + 1] ="<html>" + res.getString("eingang") + " " + (i + 1) + "<br>" +  device.getDigitalImpuls().getChannelName()[i] +  "</html>";
			}
			for(int i = 0; i < analogCount; i++) {
				columnNames[i * 2 + digitalCount + 1] =  "<html>Analog Min" + (i + 1) + "<br>" +  device.getAnalogInput().getChannelName()[i] +  "</html>";
				columnNames[i * 2 + 1 + digitalCount + 1] = "<html>Analog Max" + (i + 1) + "<br>" +  device.getAnalogInput().getChannelName()[i] + "</html>";
				
			}
		} else {
			for(int i = 0; i < digitalCount; i++) {
				columnNames[i + 1] = "<html>E<br>" + (i + 1) + "</html>";
			}
			for(int i = 0; i < analogCount; i++) {
				columnNames[i * 2 + digitalCount + 1] =  "<html>A Min<br>" + (i + 1) + "</html>";
				columnNames[i * 2 + 1 + digitalCount + 1] = "<html>A max<br>" +  (i + 1) + "</html>";
			}
		}
		columnNames[columnCount - 2] = "Akku/Netz";
		columnNames[columnCount - 1] = "PowerOn";
		
		
		// Every column but the time is declared Boolean, which a JTable renders as a checkbox by
		// default.
		columnTypes= new Class[columnCount];
		columnTypes[0]=String.class;
		for(int i = 1; i < columnCount; i++) {
			columnTypes[i]= Boolean.class;
		}
	
	}

	public ArrayList<EventData> values() {
		// Falls back to an empty list when the device supplied none, so the row count is 0 rather
		// than failing.
		if (valueList==null) {
			valueList=new ArrayList<EventData>();
		}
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
		EventData r=values().get(row);
		Object ret = null;
		try {
			if (column==0)		ret = Toolbox.getTimeString(r.getTime());
			else if(column == digitalCount + analogCount * 2 + 1) {
				ret = r.isAkku();
			} else if(column == digitalCount+ analogCount * 2 + 2) {
				ret = r.isPowerOn();
			} else if(column > digitalCount) {
				// analog columns come in min/max pairs after the digital inputs
				if((column - digitalCount - 1) % 2 == 1) {
					ret = r.getAnalogMax()[(column - digitalCount - 1) / 2];
				} else {
					ret = r.getAnalogMin()[(column - digitalCount - 1) / 2];
				}
			} else if(column > 0) {
				ret = r.getInput()[column - 1];
			} else {
				ret = false;
			}

		} catch(Exception e) {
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

	public void setValueAt(Object value, int row, int col) {
	}

	public void removeRow(int row){
		values().remove(row);
		fireTableDataChanged();
	}
	
	public EventData getRow(int row){
		return values().get(row);
	}
	
	/**
	 * Unlike removeRow, this fires no table event.
	 */
	public void swap(int i, int k){
		Collections.swap(valueList,i,k);
	}

	
}
