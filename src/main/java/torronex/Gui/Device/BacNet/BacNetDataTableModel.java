/*
 * Presents a remote device's channels as table rows with six columns: number, time, name, value,
 * unit and log flag. The rows come from the list that bacNetChannels returns at construction, so
 * the model is rebuilt to show a different remote device. Only the log column can be edited, and
 * an edit writes straight to the channel.
 */
package torronex.Gui.Device.BacNet;

import torronex.Device.BacNet.BacNetChannel;
import torronex.Device.BacNet.BacNetRemoteDevice;
import torronex.Tools.FOFormat;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class BacNetDataTableModel extends AbstractTableModel {
  
	private static final long serialVersionUID = -6273750458899904733L;

  /**
   * One row per channel, in list order.
   */
  ArrayList<BacNetChannel> valueList = null;
  
  String[] columnNames = null;
  Class[] columnTypes = null;

  public BacNetDataTableModel(BacNetRemoteDevice bacNetRemoteDevice) {

    // A null remote device gives a table with headers and no rows.
    if(bacNetRemoteDevice!=null) {
      valueList = bacNetRemoteDevice.bacNetChannels();      
    }
    else {
      valueList = new ArrayList<BacNetChannel>();
    }
    
    columnNames = new String[]{"Nr.", "Zeit", "Name", "Wert", "Einheit", "Loggen"};
    columnTypes = new Class[]{String.class, String.class, String.class, String.class, String.class, Boolean.class};
  }

  /**
   * Falls back to an empty list, so the row count is never taken from null.
   */
  public ArrayList<BacNetChannel> values() {    
    if( valueList == null ) {
        valueList = new ArrayList<BacNetChannel>();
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
    BacNetChannel channel = values().get(row);
    Object ret = "";
    switch(column) {
      case 0:
        ret = channel.getChannelNr()+"";
        break;
      case 1:
        // A time of zero or below leaves the cell as an empty string.
        if(channel.getTime()>0) {
            ret = Toolbox.getTimeString(channel.getTime());
        }
        break;
      case 2:
        ret = channel.getName();
        break;
      case 3:
        ret = FOFormat.formatNumber(channel.getValue());
        break;
      case 4:
        // Concatenating with "" turns a null unit into the text "null".
        ret = channel.getUnit()+"";
        break;
      case 5:
        // This returns a Boolean, which matches the column type, so JTable shows the flag as a
        // checkbox.
        ret = channel.isLogged();
        break;
    }
    return ret;
  }

  public String getColumnName(int column) {
    return columnNames[column];
  }

  public boolean isCellEditable(int row, int col) {
    if (col == 5) {
      return true;
    }
    else {
        return false;
    }
  }

  public void setValueAt(Object value, int row, int col) {
    if( col == 5 ) {
      BacNetChannel channel = values().get(row);
      // Only the log column is written; edits to any other column are ignored.
      channel.setLogged((Boolean)value);
    }
  }

  /**
   * Removes the channel from the held list itself and redraws the whole table.
   */
  public void removeRow(int row) {
    values().remove(row);
    fireTableDataChanged();
  }
  
  public BacNetChannel getRow(int row) {
    return values().get(row);
  }
}
