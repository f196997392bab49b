/*
 * Presents a read-only Swing table of MSL3 measurement records, with one time column followed by
 * one column per configured channel and one MSL3Data entry per row. The constructor builds the
 * header names and column types once from the channel configuration, so the column count stays
 * fixed even if the configuration changes later. getValueAt formats each cell when it is read, and
 * addRows and removeRow change the row list and then fire a full data-changed event so attached
 * tables redraw.
 */
package torronex.Gui.Device.MSL3;

import torronex.Config;
import torronex.Device.MSL3.MSL3ChannelConfig;
import torronex.Device.MSL3.MSL3Data;
import torronex.Device.MSL3.MSL3Device;
import torronex.Tools.FOFormat;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class LPTableModel extends AbstractTableModel 
{
	static ResourceBundle res = MSL3InputPanel.res;
	private static final long serialVersionUID = 7403694413044354499L;
	/**
	 * Rows taken from device.msl3Data(); values() replaces null with an empty list so row access
	 * never sees null.
	 */
	ArrayList<MSL3Data> valueList = null;				
    String[] columnNames = null;
    Class[] columnTypes = null;
    MSL3Device device = null;
    int channelCount = 0;
    
    public LPTableModel(MSL3Device device)
    {
      valueList = device.msl3Data();
      
      this.device = device;

      MSL3ChannelConfig channelConfig = device.getChannelConfig();
      
      this.channelCount = channelConfig.getCount();
      // Index 0 is the time column, so channel i of the configuration is shown in column i+1.
      columnNames = new String[channelCount + 1];
      columnTypes = new Class[channelCount + 1];
      
      columnNames[0] = res.getString("zeit");
      for(int i=1;i<=channelCount;i++)
      {
    	  // A name like "Temp/°C" gives id 4, and the header becomes "<html>Temp<br>/°C</html>",
    	  // with the slash kept on the second line. A slash at index 0 gives id 0, and the name is
    	  // used unsplit.
    	  int id = channelConfig.getChannelName(i-1).indexOf("/");
    	  if(id > 0)
    	  {
    		  // split "name/unit" into two header lines
    		  String p1 = columnNames[i] = channelConfig.getChannelName(i-1).substring(0, id).trim();
    		  String p2 = columnNames[i] = channelConfig.getChannelName(i-1).substring(id).trim();
    		  columnNames[i] = "<html>"+p1 + "<br>" + p2 + "</html>";
    	  }
    	  else columnNames[i] = channelConfig.getChannelName(i-1);
      }
      // Every column, including the channel values, is typed as String because getValueAt returns
      // formatted text.
      for(int i=0;i<=channelCount;i++) columnTypes[i] = String.class; 
    }  
    
    public ArrayList<MSL3Data> values()
    {
    	if(valueList == null) valueList =  new ArrayList<MSL3Data>();
    	return valueList;
    }
   
    public int getRowCount() 
    { 
      return values().size();  
    }
    
    public Class getColumnClass(int column) { return columnTypes[column]; }

    public int getColumnCount() { return columnNames.length; } 

    public Object getValueAt(int row, int column) 
    {
    	MSL3Data r = values().get(row);
      String ret = null;

      if(column == 0)
      {
    	  ret = Toolbox.getTimeString(r.getTime());
      }
      else
      {
      try
      {
          // Column c shows calculated value c-1, using the digit count from the default Config.
          // Any exception is printed and the cell shows "Error", so painting the table does not
          // fail.
          ret = ""+FOFormat.formatNumber(r.getCalcValue(column-1),1,Config.getDefault().getLPDigitCount());        
      }
      catch (Exception e) { e.printStackTrace(); ret = "Error"; }
      }
      
      return ret;
    }

    public String getColumnName(int column) { return columnNames[column]; }
   
    public boolean isCellEditable(int row, int col) 
    { 
    	// The table is display-only, so setValueAt below is never reached through editing.
    	return false;  
    }
    
    public void setValueAt(Object value, int row, int col) 
    {
    	
    }
    
    public void addRows(ArrayList<MSL3Data> list)
    {
    	values().addAll(list);
    	fireTableDataChanged();
    }
    
    public void removeRow(int row)
    {
    	values().remove(row);
    	fireTableDataChanged();
    }
    
    public MSL3Data getRow(int row)
    {
    	return values().get(row);
    }
    
	/**
	 * Exchanges rows i and k in place without firing a table event.
	 */
	public void swap(int i,int k) 
	{
		Collections.swap(valueList, i, k);	
	}

}
