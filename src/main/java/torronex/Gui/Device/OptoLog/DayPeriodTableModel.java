/*
 * Read-only table model over a list of DataRow entries, showing for each row its time, its first
 * value, that value multiplied by factor, and the same max in every row. The constructor copies
 * the list, so later changes to the caller's list are not seen, though the DataRow objects
 * themselves are shared. Rows can be appended, removed or swapped afterwards.
 */
package torronex.Gui.Device.OptoLog;

import torronex.DataRow;
import torronex.Tools.FOFormat;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class DayPeriodTableModel
    extends AbstractTableModel {
  private static final long serialVersionUID = -4210682431527779899L;

  ArrayList<DataRow> valueList = null;

  String[] columnNames = null;

  Class[] columnTypes = null;

  double factor = 0;
  double max = 0;
  
  static ResourceBundle res = ResourceBundle.getBundle(
		"res.Gui.Device.OptoLog.Res");

  /**
   * data must not be null, since copying it with the ArrayList constructor throws
   * NullPointerException.
   */
  public DayPeriodTableModel(ArrayList<DataRow> data, double factor, double max) {
    super();
    this.valueList = new ArrayList<DataRow>(data);
    this.factor = factor;
    this.max = max;
    this.columnNames = new String[] {
    		res.getString("zeit"),
    		"K1 " + res.getString("impulse"),
    		"K1 " + res.getString("leistung"),
    		res.getString("maximum")
    };

    this.columnTypes = new Class[] {
    		String.class,
    		String.class,
    		String.class,
    		String.class

    };
  }

  public ArrayList<DataRow> values() {
    if (valueList == null) {
      valueList = new ArrayList<DataRow>();
    }
    return valueList;
  }



  @Override
  public int getRowCount() {
    return values().size();
  }

  @Override
  public Class getColumnClass(int c) {
    return columnTypes[c];
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public Object getValueAt(int row, int column) {
    DataRow r = values().get(row);
    String ret = null;
    
    switch (column) {
      case 0: {
    	  
        ret = Toolbox.getTimeString(r.getTime());
        break;
      }
      case 1: {
        ret = FOFormat.formatNumber(r.getDouble(0), 1);
        break;
      }
      // Scales the first value: with 120 impulses and factor 0.5 it formats 60.0, using the same
      // format argument 1 as column 1.
      case 2: {
        ret = FOFormat.formatNumber(r.getDouble(0) * this.factor, 1);
        break;
      }
      // max is one value from the constructor, so this column repeats it on every row.
      case 3: {
        ret = FOFormat.formatNumber(max, 1);
        break;
      }
      
    }
    return ret;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }
  @Override
  public boolean isCellEditable(int row, int col) {
    return false;
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    // not implemented
  }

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
   * Swaps in place without firing a table event, so callers must notify listeners themselves for
   * the view to update.
   */
  public void swap(int i, int k) {
    Collections.swap(valueList, i, k);
  }
}
