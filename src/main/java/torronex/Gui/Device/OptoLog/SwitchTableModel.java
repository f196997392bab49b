/*
 * Read-only Swing table model over a list of SwitchData records, one row per record. Column 0 is
 * the record's time, and the other sixteen columns come in pairs, switch count then switch time,
 * for eight channels K1 to K8. All access goes through values(), which creates an empty list if
 * none exists; addRows and removeRow notify listeners after changing it.
 */
package torronex.Gui.Device.OptoLog;

import torronex.Device.OptoLog.SwitchData;
import torronex.Device.OptoLog.SwitchState;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class SwitchTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 4238204761518609429L;
	ArrayList<SwitchData> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;

	public SwitchTableModel(ArrayList<SwitchData> valueList) {
		// Copies the caller's list, so later changes to that list do not reach the table.
		this.valueList = new ArrayList<SwitchData>(valueList);
		columnNames = new String[17];
		columnNames[0] = "Zeit";
		columnNames[1] = "Anzahl K1"; 
		columnNames[2] = "Zeit K1";
		columnNames[3] = "Anzahl K2";
		columnNames[4] = "Zeit K2";
		columnNames[5] = "Anzahl K3";
		columnNames[6] = "Zeit K3";
		columnNames[7] = "Anzahl K4";
		columnNames[8] = "Zeit K4";
		columnNames[9] = "Anzahl K5";
		columnNames[10] = "Zeit K5";
		columnNames[11] = "Anzahl K6";
		columnNames[12] = "Zeit K6";
		columnNames[13] = "Anzahl K7";
		columnNames[14] = "Zeit K7";
		columnNames[15] = "Anzahl K8";
		columnNames[16] = "Zeit K8";


		// Every column reports String, matching the strings that getValueAt returns.
		columnTypes = new Class[17];
		for (int i = 0; i < 17; i++){
			columnTypes[i] = String.class;
		}

	}

	public ArrayList<SwitchData> values(){
		if (valueList == null){
			valueList = new ArrayList<SwitchData>();
		}
		return valueList;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return values().size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@SuppressWarnings( { "unchecked" })
        public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Rückgeben des Wertes eines Zellenobjektes
	 */
	public Object getValueAt(int row, int column) {
		SwitchData r = values().get(row);

		String ret = null;

		if (column == 0){
			ret = Toolbox.getTimeString(r.getTime());
		}
		else {
			// Maps columns 1 to 16 onto channel index 0 to 7. For example, column 5 gives c = 2
			// and is odd, so it shows the count of the third channel (Anzahl K3); column 6 shows
			// that channel's time.
			int c = (column - 1) / 2;
			if (column % 2 != 0){
				ret = "" + r.switchStates().get(c).getSwitchCount();
			}
			else{
				ret = "" + r.switchStates().get(c).getSwitchTime();
			}
			// A value of -1 is shown as an empty cell.
			if (ret.equalsIgnoreCase("-1")){
				ret = "";
			}
		}

		return ret;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}
	/**
	 * Rückgeben, ob Zellen der Tabelle editiert werden können
	 */
	public boolean isCellEditable(int row, int col) {
		// No cell is editable, so a JTable never opens an editor on this model.
		boolean ret = false;
		return ret;

	}

	/**
	 * Nicht implementiert
	 */
	public void setValueAt(Object value, int row, int col) {
	}

	/**
	 * Fügt eine Liste von Zeilen in die Tabelle ein
	 */
	public void addRows(ArrayList<SwitchData> list){
		values().addAll(list);
		// Fires a full data-changed event, so the table reloads all rows.
		this.fireTableDataChanged();
	}

	/**
	 * Entfernen von Zeile aus Tabelle
	 * @param row
	 */
	public void removeRow(int row){
		values().remove(row);
		this.fireTableDataChanged();
	}

	/**
	 * Gibt das Objekt für eine bestimmte Zeile zurück
	 * @param row
	 */
	public SwitchData getRow(int row){
		return values().get(row);
	}
	
	public void swap(int i, int k){
		// Acts on valueList directly and fires no event, so the view shows the new order only
		// after a later refresh.
		java.util.Collections.swap(valueList, i , k);
	}
}
