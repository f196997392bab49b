/*
 * Presents a list of MBusHeader objects as a seven-column Swing table in which every cell is a
 * String built from one header getter. Row count, cell and row lookups go through values(), which
 * creates an empty list when none was given, so a null list reads as zero rows. Column titles mix
 * fixed text with two entries from the MSL resource bundle.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.Common.MBus.MBusHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class MBusHeaderTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 843366554962492691L;

	/**
	 * The constructor stores the caller's list reference, so removeRow and swap change that same
	 * list.
	 */
	ArrayList<MBusHeader> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	
	/**
	 * Static, so the bundle is resolved once when the class loads, and a missing bundle fails
	 * class initialisation.
	 */
	static ResourceBundle res= ResourceBundle.getBundle("res.Gui.Device.MSL.Res");	
 
	public MBusHeaderTableModel(ArrayList<MBusHeader> valueList) {
		this.valueList = valueList;
		columnNames = new String[] { 
				"ID",
				res.getString("hersteller"),
				"Generation",
				"Medium",
				"AccessMeter",
				"Status",
				res.getString("rechenwerksnr")
		};
		// Every column is declared String, which matches getValueAt, since it returns a String for
		// every column.
		columnTypes = new Class[] { 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				String.class, 
				};
	}

	public ArrayList<MBusHeader> values() {
		if (valueList==null) valueList = new ArrayList<MBusHeader>();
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
	 * Prefixing an empty string turns a null getter result into the text null. A column outside 0
	 * to 6 yields an empty string.
	 */
	public Object getValueAt(int row, int column) {
		
		MBusHeader r = values().get(row);
		String ret = "";
		
		switch (column) {
			case 0: ret = ""+r.getSerialNr(); break;
			case 1: ret = ""+r.getManufacturer(); break;
			case 2: ret = ""+r.getGeneration(); break;
			case 3: ret = ""+r.getMedium(); break;
			case 4: ret = ""+r.getAccessMeter(); break;
			case 5: ret = ""+r.getStatus(); break;
			case 6: ret = ""+r.getRechenWerksNr(); break;
		}
		return ret;
	}
 
	public String getColumnName(int column) {
		return columnNames[column];
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	public void setValueAt(Object value, int row, int col) {
	}

	/**
	 * A full data-changed event is sent because the removed index shifts every later row up by
	 * one.
	 */
	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}

	public MBusHeader getRow(int row) {
		return values().get(row);
	}

	public void swap(int i, int k) {
		Collections.swap(valueList, i, k);
	}	
}
