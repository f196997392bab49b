/*
 * Shows one meter's M-Bus values; initColumnSizes fixes the first column's width and must follow
 * each setModel.
 */
package torronex.Gui.Device.MSL;

import torronex.Gui.Common.SaveableJTable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Table of the values of one M-Bus meter (Rechenwerk).
 */
public class MBusTable extends SaveableJTable
{
	private static final long serialVersionUID = 1L;

	public MBusTable()
	{
	}

	public MBusTable(boolean t)
	{
		super(t);
	}

	/**
	 * Gives the first column at least 120 px. Call after setModel().
	 */
	public void initColumnSizes()
	{
		this.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		// An empty column model, e.g. before any setModel, is left alone rather than failing on
		// getColumn(0).
		if(getColumnModel().getColumnCount() > 0)
		{
			TableColumn column = this.getColumnModel().getColumn(0);
			column.setPreferredWidth(120);
			column.setMinWidth(120);
		}
	}
}
