/*
 * Table for the MSL 3 event list that sets fixed column widths instead of fitting the columns to
 * the view.
 */
package torronex.Gui.Device.MSL3;

import torronex.Gui.Common.SaveableJTable;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Table of the events of an MSL 3 (EventTableModel), with the copy and save menu of
 * SaveableJTable.
 */
public class EventTable extends SaveableJTable {

	private static final long serialVersionUID = 1L;

	public EventTable() {
	}

	public EventTable(boolean withPopup) {
		super(withPopup);
	}

	/** The time column is wide, the flag columns narrow; the table scrolls sideways. */
	public void initColumnSizes() {
		// Needs a model with at least one column, since getColumn(0) fails on an empty column
		// model; with resizing off the widths set here stay as given.
		this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn column = getColumnModel().getColumn(0);
		column.setPreferredWidth(120);
		column.setMinWidth(120);
		for (int i = 1; i < getColumnModel().getColumnCount(); i++) {
			getColumnModel().getColumn(i).setPreferredWidth(60);
		}
	}
}
