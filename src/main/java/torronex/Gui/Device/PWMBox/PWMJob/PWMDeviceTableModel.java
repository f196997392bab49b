/*
 * Table model over every PWMBoxDevice that BasicDevice.list() holds when the model is built. It
 * shows four columns: position, active flag, name and a place text built from the device address.
 * Only the active flag can be edited, and each edit is saved to the device at once. values()
 * returns the model's own list, so callers that hold it see removals made through removeRow.
 */
package torronex.Gui.Device.PWMBox.PWMJob;

import torronex.Address;
import torronex.Device.Common.BasicDevice;
import torronex.Device.PWMBox.PWMBoxDevice;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class PWMDeviceTableModel extends AbstractTableModel {
  private static final long serialVersionUID = 412073787571399222L;
  ArrayList<PWMBoxDevice> valueList = null;
  String[] columnNames = null;
  Class[] columnTypes = null;
  PWMBoxDevice device = null;

  public PWMDeviceTableModel() {
    this.device = device;
    // A snapshot taken at construction, so devices added later do not appear until a new model is
    // built.
    valueList = new ArrayList<PWMBoxDevice>();
    for(BasicDevice d:BasicDevice.list())
    {
    	if(d instanceof PWMBoxDevice)
    	{
    		valueList.add((PWMBoxDevice)d);
    	}
    }
    columnNames = new String[]{"Position","Active","Name","Messort"};
    columnTypes = new Class[]{Integer.class,Boolean.class,String.class,String.class};
  }

  public ArrayList<PWMBoxDevice> values()
  {
    return valueList;
  }
  
  public int getRowCount() {
    return values().size();
  }
  public Class getColumnClass(int c)
  {
    return columnTypes[c];
  }
  public int getColumnCount() {
    return columnNames.length;
  }

  public Object getValueAt(int row, int column) {
	  PWMBoxDevice r = values().get(row);
    Object ret = "";
    switch(column)
    {
      // The position is 1-based, so row 0 shows "1".
      case 0: ret = (row+1) +""; break;
      case 1: ret = r.isActive();break;
      case 2: ret = r.getName();break;
      // Joins the address name, then the city and street when they are not null, each followed by
      // a space. With city null and street "Main", the result is "<name> Main ".
      case 3: {String t = "";
    		   Address a = r.getAddress();
			   t=a.getName()+" ";
			   if(a.getCity()!= null)
    		   {
	  		   		t=t+a.getCity()+" ";
    		   }
			   if(a.getStreet() != null)
	  		   {
    		   		t=t+a.getStreet()+" ";
	  		   }
			   ret = t;break;
	   	}
    }
    return ret;
  }
  public String getColumnName(int column)
  {
    return columnNames[column];
  }
  public boolean isCellEditable(int row,int col)
  {
    // Column 1, the active flag, is the only editable column.
    if(col != 1 ){return false;}
    return true;
  }
  public void setValueAt(Object value, int row, int col)
  {
	  PWMBoxDevice r = values().get(row);
    if(col == 1)
    {
    	Boolean v = (Boolean)value;
      // The flag is changed in memory before saving, so it stays changed even if save throws; the
      // exception is only printed.
      r.setIsActive(v);
      try
      {
        r.save();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  public void removeRow(int row)
  {
    // Removes the row from this model's list only; fireTableDataChanged then redraws the whole
    // table.
    values().remove(row);
    fireTableDataChanged();
  }
  
  public PWMBoxDevice getRow(int row)
  {
    return values().get(row);
  }

  

}
