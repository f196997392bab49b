/*
 * Table for the load profile in which resizing a column adjusts only its right neighbour and the
 * first column, the time column, keeps at least 120 pixels.
 */
package torronex.Gui.Device.ILon;

import torronex.Gui.Common.SaveableJTable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Spezielle Table für das Lastprofil, mit Scrollbar
 */
public class LPTable extends SaveableJTable {

	/** serialVersionUID*/
	private static final long serialVersionUID = -3882297158251731141L;

  public LPTable() {
  }

  public LPTable(boolean t){
  	super(t);
  }

	/**
	 * Must run after a model with at least one column is set, because getColumn(0) fails on an
	 * empty column model; ILonLPPanel calls it right after setModel.
	 */
	public void initColumnSizes(){
    
		this.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
    
    TableColumn column = null;

    column = this.getColumnModel().getColumn(0);
    column.setPreferredWidth(120);
    column.setMinWidth(120);
  }
}
