/*
 * Presents a list of ImportData records as a read-only Swing table with 17 text columns. The
 * constructor fixes the headers and types, and getValueAt maps each column index to one ImportData
 * getter. removeRow and swap change the list that backs the rows. The model keeps the list it is
 * given by reference, so a removal also changes the caller's list.
 */
package torronex.Gui.Device.Import;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class ImportTableModel extends AbstractTableModel {

	ArrayList<ImportData> valueList = null;
	String[] columnNames = null;
	Class[] columnTypes = null;
	
	public ImportTableModel(ArrayList<ImportData> dataList) {
		super();
		valueList = dataList;

		// Every column is declared String, and the loop below fills all 17 type slots; getValueAt
		// turns numeric getters into text to match.
		columnTypes = new Class[17];
		columnNames = new String[columnTypes.length];
		columnNames[0] = "Bezeichnung";
		columnNames[1] = "PLZ.";
		columnNames[2] = "Ort";
		columnNames[3] = "Strasse";
		columnNames[4] = "Nachname";
		columnNames[5] = "Vorname";
		columnNames[6] = "Telefon";
		columnNames[7] = "E-Mail";
		columnNames[8] = "Typ";
		columnNames[9] = "Typ ID";
		columnNames[10] = "Sub ID";
		columnNames[11] = "Name";
		columnNames[12] = "Verbindung";
		columnNames[13] = "Port";
		columnNames[14] = "Anwahl";
		columnNames[15] = "Adresse";
		columnNames[16] = "Aktiv";
		for ( int i=0; i<columnNames.length; i++  ) {
			columnTypes[i] = String.class;
		}
		
	}

	/**
	 * Creates an empty list on first use when the model was built with null, so the table sees
	 * zero rows instead of failing.
	 */
	public ArrayList<ImportData>values() {
		if ( valueList == null ) {
			valueList = new ArrayList<ImportData>();
		}
		return valueList;
	}
	
	public int getRowCount() {
		return values().size();
	}

	
	@Override
	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public Object getValueAt(int row, int column) {
		ImportData r = values().get(row);
		String ret = null;
		
		// Case numbers must stay aligned with the columnNames indices, and an index outside 0 to
		// 16 yields null. Concatenating with an empty string turns a type of 5 into the text "5".
		switch (column) {
			case 0: ret = r.getBezeichnung(); break;
			case 1: ret = r.getPlz(); break;
			case 2: ret = r.getOrt(); break;
			case 3: ret = r.getStrasse(); break;
			case 4: ret = r.getNachname(); break;
			case 5: ret = r.getVorname(); break;
			case 6: ret = r.getTelefon(); break;
			case 7: ret = r.getEMail(); break;
			case 8: ret = r.getTypeName(); break;
			case 9: ret = ""+r.getType(); break;
			case 10: ret = ""+r.getSubType(); break;
			case 11: ret = r.getName(); break;
			case 12: ret = r.getVerbindung(); break;
			case 13: ret = r.getPort(); break;
			case 14: ret = r.getAnwahl(); break;
			case 15: ret = ""+r.getAdresse(); break;
			case 16: ret = ""+r.getAktiv(); break;
			default: break;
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
     * Fires a full data change rather than a row deletion, so the table rereads every row.
     */
    public void removeRow(int row) {
        values().remove(row);
    	this.fireTableDataChanged();
    }

	public ImportData getRow(int row) {
		return values().get(row);
	}

	public void swap(int i, int k) {
		Collections.swap(valueList, i, k);
	}
}
