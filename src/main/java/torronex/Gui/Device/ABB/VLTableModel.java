/*
 * Presents a list of VLData records as a read-only Swing table with five text columns: Obis, Text,
 * Value, Time and State. Row lookups go through values(), which puts an empty list in place when
 * the constructor got null, so the table then shows zero rows. Rows can be read, removed or
 * swapped by index, and only removal fires a table event.
 */
package torronex.Gui.Device.ABB;

import torronex.Tools.Toolbox;
import torronex.VLData;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

public class VLTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = -6273750458899904733L;
    
    ArrayList<VLData> valueList=null;
    String[]      columnNames=null;
    Class[]       columnTypes=null;

    public VLTableModel(ArrayList<VLData> valueList) {
        this.valueList = valueList;
        columnNames = new String[] {"Obis","Text","Value","Time","State"};
        columnTypes = new Class[]  {String.class,String.class,String.class,String.class,String.class};
    }
    
    /**
     * Creates the list lazily on first call, so later calls return that same instance.
     */
    public ArrayList<VLData> values() {
        if (valueList==null) valueList = new ArrayList<VLData>();
        return valueList;
    }
    
    @Override
    public int getRowCount() {
        return values().size();
    }
    

    public Class getColumnClass(int column) {
        return columnTypes[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Row must lie within 0 to getRowCount()-1. Appending "" turns any value into text, so a
        // null text shows as "null".
        VLData item = values().get(row);
        String ret  = "";
        switch (column){
        case 0: {
            ret = item.getObis();
        } break;
        case 1: {
            ret = item.getText()+"";
        } break;
        case 2: {
            ret = item.getValue()+"";
        } break;
        case 3: {
            // A time of zero or below leaves the cell blank rather than formatted.
            if (item.getTime()>0) ret = Toolbox.getTimeString(item.getTime());
        } break;
        case 4: {
            ret = item.getPhaseState()+"";
        } break;
        }
        return ret;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
    }
    
    
    public void removeRow(int row) {
        values().remove(row);
        // A full data-changed event makes the view re-read every row, since the indices after the
        // removed row shift down by one.
        this.fireTableDataChanged();
    }
    
    public VLData getRow(int row) {
        return values().get(row);
    }
    
    public void swap(int from, int to) {
        // Uses the field directly rather than values() and fires no table event.
        Collections.swap(valueList, from, to);
    }
    
}
