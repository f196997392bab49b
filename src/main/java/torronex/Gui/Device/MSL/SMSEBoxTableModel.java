/*
 * Shows a list of E-Box SMS slots in two columns. Edits of the text column are written straight
 * into the slot objects, and changedSMSData collects those slots by their changed flag.
 */
package torronex.Gui.Device.MSL;

import torronex.Device.MSL.SMSDataEBox;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The SMS slots of an E-Box: number (read only) and text (editable).
 */
public class SMSEBoxTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/**
	 * The list is held by reference, so the table and the caller see the same slot objects. With a
	 * null list, getRowCount throws NullPointerException.
	 */
	ArrayList<SMSDataEBox> valueList = null;
	String[] columnNames = {"Nr.", "Text"};

	public SMSEBoxTableModel(ArrayList<SMSDataEBox> valueList)
	{
		this.valueList = valueList;
	}

	public ArrayList<SMSDataEBox> values()
	{
		return valueList;
	}

	/** The slots whose text was edited. */
	public ArrayList<SMSDataEBox> changedSMSData()
	{
		ArrayList<SMSDataEBox> list = new ArrayList<SMSDataEBox>();
		for(SMSDataEBox s : valueList)
		{
			if(s.isChanged()) list.add(s);
		}
		return list;
	}

	public int getRowCount()
	{
		return valueList.size();
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Object getValueAt(int row, int column)
	{
		SMSDataEBox s = valueList.get(row);
		// Slot ids count from 0 but are shown from 1, so the slot with id 0 appears as number 1.
		return column == 0 ? (Object)(s.getID() + 1) : s.getText();
	}

	public boolean isCellEditable(int row, int column)
	{
		return column == 1;
	}

	public void setValueAt(Object value, int row, int column)
	{
		if(column == 1)
		{
			// A null value is stored as empty text; the edited cell is then repainted through
			// fireTableCellUpdated.
			valueList.get(row).setText(value == null ? "" : value.toString());
			fireTableCellUpdated(row, column);
		}
	}
}
