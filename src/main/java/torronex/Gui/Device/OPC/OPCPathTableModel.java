/*
 * Read-only table model listing OPCPath entries in two text columns, a row number and the path.
 * Rows change through addRows, addRow and removeRow, each of which fires a full data-changed
 * event, and values() recreates the list if it is ever null.
 */
package torronex.Gui.Device.OPC;

import torronex.Debug;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OPC.OPCPath;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class OPCPathTableModel
    extends AbstractTableModel  {
	static ResourceBundle res = ResourceBundle.getBundle(
	"res.Gui.Device.MSL3.Res");

	private static final long serialVersionUID = -7409215687642915557L;
	ArrayList<OPCPath> valueList = null;
  String[] columnNames = null;

  Class[] columnTypes = null;
  OPCDevice device = null;


  public OPCPathTableModel(OPCDevice device) {
    valueList = new ArrayList<OPCPath>();

    Debug.println("valueList:" + valueList.size());
    this.device = device;

    this.columnNames = new String[] {
    		"Nr.",
    		"Name"
    		
    };

    this.columnTypes = new Class[] {
        String.class,
        String.class
       
    };

  }


  public ArrayList<OPCPath> values() {
    if (valueList == null) {
      valueList = new ArrayList<OPCPath>();
    }
    return valueList;
  }

  /**
   * Gibt die Anzahl der Zeilen zurück
   * @return int
   */
  @Override
  public int getRowCount() {
    return values().size();
  }

  @Override
  public Class getColumnClass(int c) {
    return columnTypes[c];
  }

  /**
   * Gibt die Anzahl der Spalten zurück
   * @return int
   */
  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public Object getValueAt(int row, int column) {
    // Column 0 is computed from the position, so row 0 shows "1" and the numbers close up after
    // removeRow; column indexes other than 0 and 1 yield null.
    OPCPath r = values().get(row);
    Object ret = null;
    switch (column) {
      case 0: {
        ret = Integer.toString(row+1);
        break;
      }
      case 1: {
        ret = r.getPath();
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

  /**
   * nicht implementiert
   * @param value Object
   * @param row int
   * @param col int
   */
  @Override
  public void setValueAt(Object value, int row, int col) {
  }

  /**
   * Appends in the order given; duplicate paths are kept.
   */
  public void addRows(ArrayList<OPCPath> list) {
    values().addAll(list);
    fireTableDataChanged();
  }

  public void addRow(OPCPath p){
    values().add(p);
    fireTableDataChanged();
  }

  /**
   * Removes by index, shifting later rows up; an index outside the list throws
   * IndexOutOfBoundsException from ArrayList.
   */
  public void removeRow(int row) {
    values().remove(row);
    fireTableDataChanged();
  }

  public OPCPath getRow(int row){
    return values().get(row);
  }


}
