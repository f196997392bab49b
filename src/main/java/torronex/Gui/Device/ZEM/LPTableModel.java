/*
 * Read-only Swing table model that shows a list of ZEMData records as three text columns:
 * formatted time, value and type. The constructor copies the given list, so later changes to the
 * caller's list are not seen by the table. addRows and removeRow change that copy and fire a full
 * data-changed event, so an attached JTable reads every cell again. All row lookups go through
 * values(), which falls back to an empty list if the field is null.
 */
package torronex.Gui.Device.ZEM;

import torronex.Device.ZEM.ZEMData;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

//*****************************************************************************
public class LPTableModel extends AbstractTableModel {
  private static final long serialVersionUID = 6223128098541406188L;
  ArrayList<ZEMData> valueList = null;
  String[] columnNames = null;
  Class[] columnTypes = null;

  //***************************************************************************
  public LPTableModel(ArrayList<ZEMData> valueList) {
    // The ArrayList copy constructor throws NullPointerException for a null argument, so callers
    // must pass a list, even an empty one.
    this.valueList = new ArrayList<ZEMData>(valueList);
    columnNames = new String[] { "Zeit", "Wert", "Typ" };
    columnTypes = new Class[] { String.class, String.class, String.class };
  }

  //***************************************************************************
  public ArrayList<ZEMData> values() {
    // The constructor always fills the field, so this lazy creation only matters if the field is
    // cleared later.
    if (valueList == null) {
      valueList = new ArrayList<ZEMData>();
    }
    return valueList;
  }

  //***************************************************************************
  public int getRowCount() {
    return values().size();
  }

  //***************************************************************************
  public Class getColumnClass(int c) {
    return columnTypes[c];
  }

  //***************************************************************************
  public int getColumnCount() {
    return columnNames.length;
  }

  //***************************************************************************
  public Object getValueAt(int row, int column) {
    ZEMData r = values().get(row);
    String ret = null;
    switch (column) {
    case 0:
      // Every column is declared as String, so each case turns its field into text.
      ret = Toolbox.getTimeString(r.getTime());
      break;
    case 1:
      // Concatenating with an empty string gives the value's text form; a null object reference
      // would show as "null".
      ret = r.getValue() + "";
      break;
    case 2:
      ret = r.getType() + "";
      break;
    }
    
    // A column index outside 0 to 2 falls through the switch and yields null.
    return ret;
  }

  //***************************************************************************
  public String getColumnName(int column) {
    return columnNames[column];
  }

  //***************************************************************************
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  //***************************************************************************
  public void setValueAt(Object value, int row, int col) {
  }

  //***************************************************************************
  public void addRows(ArrayList<ZEMData> list) {
    // A full data-changed event is fired rather than a row-insert event, so the table re-reads all
    // rows regardless of how many were added.
    values().addAll(list);
    this.fireTableDataChanged();
  }

  //***************************************************************************
  public void removeRow(int row) {
    values().remove(row);
    this.fireTableDataChanged();

  }

  //***************************************************************************
  public ZEMData getRow(int row) {
    return values().get(row);
  }

  //***************************************************************************
  public void swap(int i, int k) {
    // Swaps directly on the field and fires no event, so a visible table shows the new order only
    // after a later repaint or change event.
    Collections.swap(valueList, i, k);
  }
}
