/*
 * Table model that shows a list of DataRow values as nine text columns: a time column followed by
 * eight channel values. Headers and value conversion are chosen from Main.getType() and the
 * device's sub type, checked in the same order in the constructor and in getValueAt, so headers
 * and values match. Type 8 comes first, then sub type 2; otherwise the generic K1 to K8 columns
 * are scaled by the device's meter factors. Cells are read-only. addRows and removeRow change the
 * list and notify listeners, while swap reorders it without notifying.
 */
package torronex.Gui.Device.MSL;

import torronex.DataRow;
import torronex.Device.MSL.MSLDevice;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.table.AbstractTableModel;

public class LPTableModel extends AbstractTableModel 
{
  private static final long serialVersionUID = 7403694413044354499L;
  
  ArrayList<DataRow> valueList = null;
  String[] columnNames = null;
  Class[] columnTypes = null;
  MSLDevice device = null;
  
  public LPTableModel(MSLDevice device, ArrayList<DataRow> valueList) 
  {
    // Copies the caller's list into a new ArrayList, so rows added or removed here do not change
    // the caller's list.
    this.valueList = new ArrayList<DataRow>(valueList);
    this.device = device;
    if (Main.getType() == 8)
      columnNames = new String[] {"Zeit", "GASIMPULSE", "WAERMEMENGE", "UNBENUTZT", 
          "WASSERSPEICHER", "VORLAUF", "RUECKLAUF", "AUSSEN", "KESSEL"};
    else if (device.getSubType() == 2)
      columnNames = new String[] {"Zeit", "K1", "K2", "FÜLLSTAND 1", "FÜLLSTAND 2", 
        "VORLAUF", "RUECKLAUF", "WÄRME", "DURCHFLUSS"};
    else
      columnNames = new String[] {"Zeit", "K1", "K2", "K3", "K4", "K5", "K6", "K7", "K8"};
    // Every column is String because getValueAt formats each value as text.
    columnTypes = new Class[]{String.class, String.class, String.class, String.class, String.class, String.class,
        String.class, String.class, String.class};
  }
  
  public ArrayList<DataRow> values()
  {
    // Recreates an empty list if none is set, so the row methods never see null.
    if (valueList == null)
      valueList = new ArrayList<DataRow>();
    return valueList;
  }

  @Override
  public int getRowCount() 
  {
    return values().size();
  }

  @Override
  public Class getColumnClass(int c) 
  {
    return columnTypes[c];
  }

  @Override
  public int getColumnCount() 
  {
    return columnNames.length;
  }

  @Override
  public Object getValueAt(int row, int column) 
  {
    DataRow r = values().get(row);
    String ret = null;
    double[] f;
    // Type 8: column 2 is divided by 20 only inside the isTemp window, and columns 4 to 8 are
    // halved. For example, column 2 with raw 400 shows "20.0" at 03:00 and "400.0" at 12:00, and
    // column 5 with raw 130 shows "65.0".
    if (Main.getType() == 8)
    {
      switch (column)
      {
        case 0:
          ret = Toolbox.getTimeString(r.getTime()); break;
        case 1:
          ret = r.getDouble(0) + ""; break;
        case 2:
          if (isTemp(r.getTime()))
            ret = (r.getDouble(1) / 20.0) + "";
          else
            ret = r.getDouble(1) + ""; break;
        case 3:
          ret = r.getDouble(2) + ""; break;
        case 4:
          ret = (r.getDouble(3) / 2.0) + ""; break;
        case 5:
          ret = (r.getDouble(4) / 2.0) + ""; break;
        case 6:
          ret = (r.getDouble(5) / 2.0) + ""; break;
        case 7:
          ret = (r.getDouble(6) / 2.0) + ""; break;
        case 8:
          ret = (r.getDouble(7) / 2.0) + ""; break;
      }
    }
    else if (device.getSubType() == 2)
    {
      // Sub type 2: columns 3 and 4 are divided by 100 (2550 becomes "25.5"), columns 5 and 6 are
      // halved, and columns 1, 2, 7 and 8 are shown raw.
      switch (column)
      {
        case 0:
          ret = Toolbox.getTimeString(r.getTime()); break;
        case 1:
          ret = r.getDouble(0) + ""; break;
        case 2:
          ret = r.getDouble(1) + ""; break;
        case 3:
          ret = (r.getDouble(2) / 100.0) + ""; break;
        case 4:
          ret = (r.getDouble(3) / 100.0) + ""; break;
        case 5:
          ret = (r.getDouble(4) / 2.0) + ""; break;
        case 6:
          ret = (r.getDouble(5) / 2.0) + ""; break;
        case 7:
          ret = r.getDouble(6) + ""; break;
        case 8:
          ret = r.getDouble(7) + ""; break;
      }
    }
    else
    {
      // Otherwise each channel is multiplied by its own factor, f[column - 1], so meterFactors
      // must supply at least eight entries; raw 12 with factor 0.5 shows "6.0". A column outside 0
      // to 8 returns null.
      f = device.meterFactors();
      switch (column)
      {
        case 0:
          ret = Toolbox.getTimeString(r.getTime()); break;
        case 1:
          ret = (r.getDouble(0) * f[0]) + ""; break;
        case 2:
          ret = (r.getDouble(1) * f[1]) + ""; break;
        case 3:
          ret = (r.getDouble(2) * f[2]) + ""; break;
        case 4:
          ret = (r.getDouble(3) * f[3]) + ""; break;
        case 5:
          ret = (r.getDouble(4) * f[4]) + ""; break;
        case 6:
          ret = (r.getDouble(5) * f[5]) + ""; break;
        case 7:
          ret = (r.getDouble(6) * f[6]) + ""; break;
        case 8:
          ret = (r.getDouble(7) * f[7]) + ""; break;
      }
    }
    return ret;
  }
  
  // True for times from 02:45 up to 06:00 (GMT+1)
  public boolean isTemp(long time)
  {
    boolean ret = false;
    // The zone is a fixed GMT+1 offset with no daylight saving change. Examples: 02:44 is false,
    // 02:45 true, 05:59 true and 06:00 false.
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
    calendar.setTimeInMillis(time);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int min = calendar.get(Calendar.MINUTE);
    if (hour == 2)
    {
      if (min >= 45)
        ret = true;
    }
    else if (hour >= 3 && hour < 6)
      ret = true;
    return ret;
  }
 
  @Override
  public String getColumnName(int column) 
  {
    return columnNames[column];
  }
  
  public boolean isCellEditable(int row, int col)
  {
    // No cell is editable, and setValueAt ignores any value it is given.
    return false;
  }
  
  @Override
  public void setValueAt(Object value, int row, int col) 
  {
    
  }

  public void addRows(ArrayList<DataRow> list)
  {
    // Appends all rows, then fires one full data-changed event.
    values().addAll(list);
    this.fireTableDataChanged();
  }
  
  public void removeRow(int row)
  {
    values().remove(row);
    this.fireTableDataChanged();
  }
  
  public DataRow getRow(int row)
  {
    return values().get(row);  
  }
  
  public void swap(int i, int k)
  {
    // Works on valueList directly and fires no event, so the caller has to refresh the view
    // afterwards.
    Collections.swap(valueList, i, k);
  }
}
