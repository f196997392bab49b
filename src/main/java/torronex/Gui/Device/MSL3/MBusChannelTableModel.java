/*
 * Table model that lists the channels of one M-Bus device, one MSL3MBusChannel per row, in
 * thirteen columns: index, name, timestamp, value, factor, unit, the raw DIF/DIFE/VIF/VIFE codes,
 * a log flag, a channel number and a unique ID. Cells are formatted when read. Only the name, log
 * flag and unique ID columns are editable, and setValueAt writes those straight into the channel
 * object. The log flag is refused for channels whose DIF is 0x07. A new unique ID is accepted only
 * after check scans the analog channels and the M-Bus channels of the parent MSL3 device without
 * finding a collision. The panel is used only as the parent of the "Not unique" dialog.
 */
package torronex.Gui.Device.MSL3;

import torronex.Debug;
import torronex.Device.Common.BitTool;
import torronex.Device.MSL3.MSL3Channel;
import torronex.Device.MSL3.MSL3MBusChannel;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class MBusChannelTableModel extends AbstractTableModel 
{
	static ResourceBundle res = MSL3InputPanel.res;
	private static final long serialVersionUID = -7409215687642915557L;
	ArrayList<MSL3MBusChannel> valueList = null;
    String[] columnNames = null;
    Class[] columnTypes = null;
    MSL3MBusDevice device = null;
    MSL3MBusSubPanel panel = null;
    
    public MBusChannelTableModel(MSL3MBusSubPanel panel,MSL3MBusDevice device)
    {
      this.panel = panel;
      this.valueList = device.mBusChannel();
      this.device = device;
      
      // Column order here must match the switch in getValueAt and the indices in isCellEditable
      // and setValueAt. The Boolean type at index 10 lets JTable render and edit that column as a
      // checkbox.
      this.columnNames = new String[] {res.getString("nr_"),res.getString("name"),res.getString("datum"),res.getString("wert"),res.getString("faktor"),res.getString("unit"),"DIF","DIFE","VIF","VIFE",res.getString("loggen"),res.getString("kanalnr"),"UniqueID"};  
      this.columnTypes = new Class[] {String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class,String.class,Boolean.class,Integer.class,Integer.class};
    }  
    
    public ArrayList<MSL3MBusChannel> values()
    {
    	if(valueList == null) valueList =  new ArrayList<MSL3MBusChannel>();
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
      Object ret = null;
      MSL3MBusChannel r = values().get(row);

      switch(column)
      {
        case 0:
        	// The stored index is zero-based, and the table shows it counting from 1.
        	ret = ""+(r.getIndex()+1);
          break;        
        case 1:
          ret = r.getName();
          break;
        case 2:
          // Times of 3700000 or less give an empty cell instead of a formatted time.
          if(r.getTime() > 3700000)
          ret = Toolbox.getTimeString(r.getTime());
          else ret = "";
          break;
        case 3:
        	// The displayed value depends on the channel name. "Seriennummer" shows the text
        	// value, and "STATUS" shows the bit pattern of the value cast to char. Any other name
        	// shows the number rounded by formatNumber.
        	if(r.getName().equalsIgnoreCase("Seriennummer"))
        	{
        		ret = r.getTextValue();
        	}
        	else if(r.getName().equalsIgnoreCase("STATUS"))
        	{
        		ret = ""+BitTool.toBinaryString((char)r.getValue());
        	}
        	else
        	{
        		ret = formatNumber(r.getValue());	
        	}
          break;
        case 4:
          ret = ""+r.getFactor();
          break; 
        case 5:
          ret = ""+Toolbox.nvl(r.getUnit());
          break; 
        case 6:
        	ret = h(r.getDif());
          break; 
        case 7:
          ret = h(r.getDife());
          break;     
        case 8:
        	// Takes bits 2 to 6 and bits 3 to 6 of the VIF. For example, VIF 0x13 (19) gives
        	// 19&124=16, 16>>2=4 and 19&120=16, 16>>3=2, so the cell reads "13/4/2".
        	int vif_1 = (r.getVif() & 124) >> 2;
        	int vif_2 = (r.getVif() & 120) >> 3;
          ret = h(r.getVif()) + "/" + h(vif_1) + "/" + h(vif_2);
          break; 
        case 9:
          ret = h(r.getVife());
          break; 
        case 10:
          ret = r.isLogData();
          break; 
        case 11:
            ret = r.getChannelNr();
            break; 
        case 12:
            ret = r.getUniqueID();
            break; 
      }
    
      return ret;
    }
    
    /**
     * Rounds to two decimals by multiplying by 100, rounding and dividing, then prints up to two
     * fraction digits in the default locale with no grouping. For example, 3.14159 gives 3.14, 2.5
     * gives 2.5 and 12345.678 gives 12345.68.
     */
    public static synchronized String formatNumber(double n) 
    { 
      NumberFormat nf = NumberFormat.getInstance();
      nf.setMaximumFractionDigits(2);
      nf.setMinimumFractionDigits(0);
      nf.setGroupingUsed(false);
      double f = Math.pow(100, 1);
      return nf.format(Math.round(n * f) / f); 
    }
    
    /**
     * A negative input is shown as the hex of its low byte, so -1 gives "FF" and -128 gives "80".
     */
    public String h(int v)
    {
    	if(v>=0) return Integer.toHexString(v).toUpperCase();
    	else
    	{
    		int x = v & 0xFF;
    		return Integer.toHexString(x).toUpperCase();
    	}
    }

    public String getColumnName(int column) { return columnNames[column]; }
   
    public boolean isCellEditable(int row, int col) 
    { 
      switch (col)
      {
        case 1:
        case 10:
        case 12:
          return true;
        default: 
          return false; 
      } 
    }
    
    public void setValueAt(Object value, int row, int col) 
    {
      MSL3MBusChannel r = values().get(row);
      if(col == 1) r.setName((String) value);
      if(col == 10) 
      {
    	  // A channel with DIF 0x07 cannot be set to log; the dialog shows why, and the flag is
    	  // left unchanged.
    	  if(r.getDif() == 0x07)
    	  {
    		  JOptionPane.showMessageDialog(MainFrame.getDefault(),res.getString("kanal_kann_nicht_geloggt_werden_"),"Fehler",JOptionPane.ERROR_MESSAGE);
    	  }
    	  else
    	  {
    		  r.setLogData(((Boolean)value).booleanValue()); 
    	  }
      }
      if(col == 12) 
      {
    	  // The cast relies on column 12 being typed Integer, so the editor delivers an Integer.
    	  int v = ((Integer)value);
    	  // Returning early on an unchanged ID is needed because check would otherwise find this
    	  // channel's own ID and report a clash.
    	  if(v==r.getUniqueID()) return;
    	  if(check(v))	r.setUniqueID(v);
    	  else JOptionPane.showMessageDialog(panel,"Not unique");
      }
    }
    
    /**
     * Returns false if v equals the unique ID of any analog channel of the parent MSL3 device or
     * of any channel of its M-Bus devices, including the rows of this table. Both loops stop at
     * the first match, and each ID checked is printed to the debug output.
     */
    public boolean check(int v)
    {
    	boolean ret = true;
    	
    	//Check analog
    	for(MSL3Channel c: device.getMSL3Device().getChannelConfig().channels())
    	{
    		Debug.println("Check:"+c.getUniqueID());
    		if(c.getUniqueID() == v)
    		{
    			ret = false;
    			break;
    		}
    	}
    	
    	//Check mbus
    	for(MSL3MBusDevice mbus: device.getMSL3Device().getMBusConfig().mBusDevices())
    	{
    		for(MSL3MBusChannel ch: mbus.mBusChannel())
    		{
    			Debug.println("Check:"+ch.getUniqueID());
    			if(ch.getUniqueID() == v)
    			{
    				ret = false;
    				break;
    			}
    		}
    		if(!ret) break;
    	}
    	
    	return ret;
    }
    
    /**
     * Appends the given channels and fires a full table refresh.
     */
    public void addRows(ArrayList<MSL3MBusChannel> list)
    {
    	values().addAll(list);
    	fireTableDataChanged();
    }
    
    public void removeRow(int row)
    {
    	// The row index must be valid, because List.remove throws for an index outside the list.
    	values().remove(row);
    	fireTableDataChanged();
    }
    
    public MSL3MBusChannel getRow(int row)
    {
    	return values().get(row);
    }
}
