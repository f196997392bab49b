/*
 * Adds to SaveableJTable a rule that keeps the first column at least 80 px while resizing moves
 * space only between neighbouring columns.
 */
package torronex.Gui.Device.ABB;

import torronex.Gui.Common.SaveableJTable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Table of the billing list and the registers (Obis, Text, Wert, Zeit, Status).
 */
public class VLTable extends SaveableJTable {

	private static final long serialVersionUID = 1L;

	public VLTable(boolean t) {
		super(t);
	}

	/**
	 * Pins the OBIS column to at least 80 px; call after setModel().
	 */
	public void initColumnSizes() {
		// Must follow setModel, because setModel rebuilds the columns and their widths are lost;
		// dragging an edge then takes or gives space only from the next column.
		this.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		TableColumn column = this.getColumnModel().getColumn(0);
		column.setPreferredWidth(80);
		column.setMinWidth(80);
	}
}
