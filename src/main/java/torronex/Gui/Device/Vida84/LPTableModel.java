/*
 * Exposes a list of DataRow objects as a Swing table model with one time column and eight value
 * columns, all shown as String and none editable. The model keeps its own copy of the given list.
 * Reads, appends, removals and swaps all work on that copy, reached through values(). Appending or
 * removing rows notifies listeners with fireTableDataChanged, so the whole table is redrawn.
 */
package torronex.Gui.Device.Vida84;

import torronex.DataRow;
import torronex.Tools.Toolbox;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

/**
 * Table Model for load profile table
 */
public class LPTableModel  extends AbstractTableModel 
{

    private static final long serialVersionUID = -7076154290654178481L;
    
    //data
    ArrayList<DataRow> valueList = null;

    // names of cols
    String[] columnNames = null;
    
    // types of col
    @SuppressWarnings("rawtypes")
	Class[]  columnTypes = null;

    public LPTableModel(ArrayList<DataRow> valueList) 
    {
      // Takes a copy of the list so the table's rows stay independent of the list the caller
      // keeps.
      this.valueList = new ArrayList<DataRow>(valueList);

      columnNames = new String[]{"Zeit", "K1", "K2", "K3" , "K4", "K5", "K6","K7","K8"};
      // Each column's class must line up with columnNames by index; asking for a column outside 0
      // to 8 throws ArrayIndexOutOfBoundsException.
      columnTypes = new Class[] {String.class, String.class, String.class, String.class, 
                                 String.class, String.class, String.class, String.class, 
                                 String.class};
      
    }

    public ArrayList<DataRow> values()
    {
        // Makes an empty list when the field is null, so row count and row access then see zero
        // rows instead of failing.
        if (valueList == null)
        {
            valueList = new ArrayList<DataRow>();
        }
        return valueList;
    }
    
    public int getRowCount() 
    {
      return values().size();
    }

    @SuppressWarnings("rawtypes")
	public Class getColumnClass(int c) 
    {
      return columnTypes[c];
    }

    public int getColumnCount() 
    {
      return columnNames.length;
    }

    public Object getValueAt(int row, int column)
    {
        DataRow r = values().get(row);
        String ret = null;
        // Maps table column to row data: column 0 gives the row time as text, and column 5 shows
        // getDouble(4), since value columns are shifted by one. Columns above 8 return null.
        switch (column) 
        {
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
               ret  = ""+r.getDouble(3);
            break;
            case 5:
               ret  = ""+r.getDouble(4);
            break;
            case 6:
               ret  = ""+r.getDouble(5);
            break;
            case 7:
                ret  = ""+r.getDouble(6);
             break;
            case 8:
                ret  = ""+r.getDouble(7);
            break;
       }
         
       return ret;
    }

    public String getColumnName(int column) 
    {
      return columnNames[column];
    }

    public boolean isCellEditable(int row, int col) { return false; }

    public void setValueAt(Object value, int row, int col) 
    {

    }

    public void addRows(ArrayList<DataRow> list)
    {
        values().addAll(list);
        this.fireTableDataChanged();
    }

    public void removeRow(int row)
    {
        // Removing by index shifts later rows up one place; the change event then makes the view
        // reread every row.
        values().remove(row);
        this.fireTableDataChanged();        
    }

    public DataRow getRow(int row)
    {
        return values().get(row);
    }

    public void swap(int i, int k)
    {
        // Swaps two rows directly in the list and fires no event, so a view may still show the old
        // order until it redraws.
        Collections.swap(valueList, i, k);
    }

}
