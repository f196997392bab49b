/*
 * A read-only Swing table model for DataRow values with nine String columns: the row's time as
 * text and eight channels K1 to K8. The constructor copies the given list, so later changes to the
 * caller's list do not show in the table. Adding or removing rows fires a full data-changed event.
 */
package torronex.Gui.Device.EABox;

import torronex.DataRow;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class LPTableModel extends AbstractTableModel {

  private static final long serialVersionUID = -7832651481499754373L;

  ArrayList<DataRow> valueList = null;

  String[] columnNames = null;

  Class[] columnTypes = null;

  public LPTableModel(ArrayList<DataRow> valueList) {
    // A new list of the same rows; the rows themselves are shared with the caller.
    this.valueList = new ArrayList<DataRow>(valueList);
    columnNames = new String[] { "Zeit", "K1", "K2", "K3", "K4", "K5", "K6", "K7", "K8" };
    columnTypes = new Class[]  { String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class};
  }

  /**
   * Creates an empty list if none is set, so the row count is 0 instead of failing.
   */
  public ArrayList<DataRow> values() {
    if (valueList == null) {
      valueList = new ArrayList<DataRow>();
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

  /**
   * Column 0 is the formatted time; column c from 1 to 8 shows r.getDouble(c - 1), e.g. column 3
   * shows channel value 2. Any other column gives null.
   */
  public Object getValueAt(int row, int column) {
    DataRow r = values().get(row);
    String ret = null;
    switch (column) {
    case 0:
      ret = Toolbox.getTimeString(r.getTime());
      break;
    case 1:
      ret = ""+r.getDouble(0);
      break;
    case 2:
      ret = ""+r.getDouble(1);
      break;
    case 3:
      ret = ""+r.getDouble(2);
      break;
    case 4:
      ret = ""+r.getDouble(3);
      break;
    case 5:
      ret = ""+r.getDouble(4);
      break;
    case 6:
      ret = ""+r.getDouble(5);
      break;
    case 7:
      ret = ""+r.getDouble(6);
      break;
    case 8:
      ret = ""+r.getDouble(7);
      break;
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
   * One data-changed event after all rows are appended, not one per row.
   */
  public void addRows(ArrayList<DataRow> list) {
    values().addAll(list);
    fireTableDataChanged();
  }
  
  public void removeRow(int row) {
    values().remove(row);
    fireTableDataChanged();
  }
  
  public DataRow getRow(int row) {
    return values().get(row);
  }

  /**
   * Works on valueList directly and fires no table event, so a view redraws only after some other
   * change event.
   */
  public void swap(int i, int k) {
    Collections.swap(valueList, i, k);
  }

}
