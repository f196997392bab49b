/*
 * Sizes the columns of the E-Box SMS table. Only the last column takes up a change of table width,
 * and the number column stays narrow.
 */
package torronex.Gui.Device.MSL;

import torronex.Gui.Common.SaveableJTable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Table of the 16 SMS texts of an E-Box.
 */
public class SMSEBoxTable extends SaveableJTable
{
	private static final long serialVersionUID = 1L;

	public SMSEBoxTable()
	{
	}

	public SMSEBoxTable(boolean t)
	{
		super(t);
	}

	/**
	 * Keeps the number column narrow. Call after setModel().
	 */
	public void initColumnSizes()
	{
		this.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// A table without a model has no columns, and nothing is sized.
		if(getColumnModel().getColumnCount() > 0)
		{
			TableColumn column = this.getColumnModel().getColumn(0);
			column.setPreferredWidth(40);
			column.setMaxWidth(60);
		}
	}
}
