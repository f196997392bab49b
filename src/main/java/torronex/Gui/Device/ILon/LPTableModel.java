/*
 * Turns an IlonLogData into a read-only Swing table with a time column followed by one column per
 * log channel. initValues merges the samples of all channels into DataRow objects keyed by
 * timestamp, so samples that share a time land in one row. It then sorts those rows by time into
 * valueList, which the TableModel getters read through values(). Without log data the model has
 * only the Zeit and K1 headers and no rows.
 */
package torronex.Gui.Device.ILon;

import torronex.DataRow;
import torronex.Device.ILon.DataElement;
import torronex.Device.ILon.IlonLogData;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.swing.table.AbstractTableModel;

/**
 * Das Table-Model für das Lastprofil 
 *
 */
public class LPTableModel extends AbstractTableModel {

	/** serialVersionUID */
	private static final long serialVersionUID = -5161539502191916207L;

	/**
	 * Enthält die Werte der Tabelle
	 */
	IlonLogData logData = null;
	
	String [] columnNames = null;
  Class  [] columnTypes = null;

  /**
   * Rows in display order; derived from valueMap in initValues.
   */
  ArrayList<DataRow> valueList = new ArrayList<DataRow>();
	/**
	 * Maps each timestamp to its row, so that channels sampled at the same time share one DataRow.
	 */
	HashMap<Long, DataRow> valueMap = new HashMap<Long, DataRow>();
	
	public LPTableModel(IlonLogData logData) {
		this.logData = logData;
		if(logData == null){
			columnNames = new String[]{"Zeit", "K1"};
			columnTypes = new Class[]{String.class};
		}
		else{
			initValues();
		}
	}
  
  /**
   * The channel's position in logData.channels() is both its storage index in each DataRow and,
   * plus one, its table column. For example, channel A sampled at t1 and t2 and channel B at t2
   * and t3 give three rows, t1, t2 and t3, and the t2 row holds both values.
   */
  public void initValues(){
  	DataRow r = null;
  	ArrayList<DataElement> data = null;
  	int index = 0;
  	ArrayList<String> channel = logData.channels();
  	columnNames = new String[channel.size()+1];
  	columnTypes = new Class[channel.size() + 1];
  	columnNames[0] = "Zeit";
  	columnTypes[0] = String.class;
  	DataElement last = null;
  	for(String name: channel){
  		data = logData.dataElements(name);
  		last = null;
  		for(DataElement e: data){
  			r = valueMap.get(e.getTime());
  			if(r == null){
  				r = new DataRow(e.getTime());
  				valueMap.put(r.getTime(), r);
  			}
  			last = e;
  			r.setRow(index, 0, e.getValue());
  		}
  		// The header carries the unit of the channel's last element, so "P" with unit "kW" becomes
  		// "P [kW]". A channel with no elements, or a null or empty unit, shows the bare name.
  		if(last == null || last.getUnit() == null || last.getUnit().length() <= 0) columnNames[index +1] = name;
  		else columnNames[index + 1] = name + " [" + last.getUnit() + "]";
  		columnTypes[index + 1] = String.class;
  		index++; 		
  	}
  	// Rows are collected from the map in no fixed order, which is why they are sorted right after.
  	valueList = new ArrayList<DataRow>(valueMap.values());
  	sortByTime(valueList);
  }

	/**
	 * Sortiert die DataRow nach der Zeit der DataRow
	 * @param list ist die zu sortierende Liste
	 */
	public static synchronized void sortByTime(ArrayList<DataRow> list) {
		//myComparator ist eine annonyme-Klasse die alle Comparator Methoden implementiert
		Comparator<DataRow> myComparator = new Comparator<DataRow>() {

			public int compare(DataRow o1, DataRow o2) {
				int result = 0;
				result = (int)((o1.getTime()-o2.getTime())/1000);
				return result;
			}
		};

		Collections.sort(list, myComparator);
	}

	/**
	 * @return Aktuelle Values
	 */
	public ArrayList<DataRow> values() {
		if(valueList  == null){
			valueList = new ArrayList<DataRow>();
		}
		return valueList;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return values().size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		DataRow r = values().get(row);
		String ret = null;
		if(column == 0) ret = Toolbox.getTimeString(r.getTime());
		else ret = "" + r.getDouble(column-1);
		return ret;
	}
 
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
  public String getColumnName(int column) {
    return columnNames[column];
  }
  
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(Object, int, int)
	 */
	public void setValueAt(Object value, int row, int col) {
	}

	/**
	 * Fügt eine neue Liste hinzu
	 * @param list anzuzeigende Elemente
	 */
	public void addRows(ArrayList<DataRow> list){
		values().addAll(list);
		fireTableDataChanged();
	}
	
	/**
	 * @param row zu löschende Zeile 
	 */
	public void removeRow(int row){
		values().remove(row);
		fireTableDataChanged();
	}
	
	public DataRow getRow(int row){
		return values().get(row);
	}
	
	/**
	 * Unlike addRows and removeRow, this fires no change event, so the caller must refresh the
	 * table.
	 */
	public void swap(int i, int k){
		Collections.swap(valueList, i, k);
	}
}
