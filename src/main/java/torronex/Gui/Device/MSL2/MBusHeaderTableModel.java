/*
 * Shows a list of M-Bus header records as a Swing table with eight fixed text columns. Two of the
 * headers come from the resource bundle and the rest are literal. The list passed in is kept by
 * reference rather than copied, so removeRow also shrinks the caller's list. Each cell is built as
 * a string from one MBusHeader getter when the table asks for it.
 */
package torronex.Gui.Device.MSL2;

import torronex.Device.Common.MBus.MBusHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class MBusHeaderTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 843366554962492691L;

	ArrayList<MBusHeader> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	/**
	 * The bundle is loaded once per class; getBundle throws MissingResourceException if it is
	 * absent, which fails class initialization.
	 */
	static ResourceBundle res = java.util.ResourceBundle.getBundle("res.Gui.Device.MSL2.Res");

	public MBusHeaderTableModel(ArrayList<MBusHeader> valueList) {
		this.valueList = valueList;

		columnNames = new String[] { "ID", "Adresse", res.getString("hersteller"), "Generation", "Medium", "AccessMeter", "Status", res.getString("rechenwerksnr") };

		columnTypes = new Class[] { String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class };
	}

	public ArrayList<MBusHeader> values() {
		if (valueList == null) {
			valueList = new ArrayList<MBusHeader>();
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
		MBusHeader r = values().get(row);
		String ret = "";

		switch (column) {
		case 0:
			ret = "" + r.getSerialNr();
			break;
		case 1:
			ret = "" + r.getAddress();
			break;
		case 2:
			// The manufacturer column joins the text and the code with a slash, in the form text /
			// code.
			ret = "" + r.getManufacturerText()+" / " + r.getManufacturer();
			break;
		case 3:
			ret = "" + r.getGeneration();
			break;
		case 4:
			ret = "" + r.getMedium();
			break;
		case 5:
			ret = "" + r.getAccessMeter();
			break;
		case 6:
			ret = "" + r.getStatus();
			break;
		case 7:
			ret = "" + r.getRechenWerksNr();
			break;
		}

		return ret;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Cells report as editable, so the table opens an editor, but setValueAt stores nothing
		// and the shown value stays as it was.
		return true;
	}

	// Edits are discarded
	@Override
	public void setValueAt(Object value, int row, int col) {

	}

	public void removeRow(int row) {
		values().remove(row);
		fireTableDataChanged();
	}

	public MBusHeader getRow(int row) {
		return values().get(row);
	}

	public void swap(int first, int second) {
		Collections.swap(valueList, first, second);
	}
}
