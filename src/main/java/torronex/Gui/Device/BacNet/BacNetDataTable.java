/*
 * Table for the BACnet channel data that applies fixed column widths whenever a
 * BacNetDataTableModel is installed.
 */
package torronex.Gui.Device.BacNet;

import torronex.Gui.Common.SaveableJTable;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class BacNetDataTable extends SaveableJTable {
  BacNetDataTableModel model = null;

	private static final long serialVersionUID = -1766175603679391844L;

	public BacNetDataTable() {
	}
	
	public BacNetDataTable(boolean keyboard) {
		super(keyboard);
	}

  /**
   * Widths are applied only for a BacNetDataTableModel; other models are installed without them.
   */
  public void setModel(TableModel dataModel) {
    super.setModel(dataModel);
    if( dataModel instanceof BacNetDataTableModel ) {
      this.model = (BacNetDataTableModel)dataModel;
      initColumnSizes();
    }
  }
  
  /**
   * Auto-resize is off so the preferred widths are kept and the table can scroll sideways instead
   * of squeezing. The model must have at least five columns; the sixth column, "Loggen", keeps its
   * default width.
   */
  public void initColumnSizes() {
    setAutoResizeMode(AUTO_RESIZE_OFF);
    TableColumn column = null;
    column = this.getColumnModel().getColumn(0);
    column.setPreferredWidth(40);
    column = this.getColumnModel().getColumn(1);
    column.setPreferredWidth(125);
    column = this.getColumnModel().getColumn(2);
    column.setPreferredWidth(160);
    column = this.getColumnModel().getColumn(3);
    column.setPreferredWidth(80);
    column = this.getColumnModel().getColumn(4);
    column.setPreferredWidth(75);
  }
  
}
