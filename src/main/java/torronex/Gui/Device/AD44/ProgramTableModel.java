package torronex.Gui.Device.AD44;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.ProgramRow;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Tabellen Model des Programms
 * 
 */
public class ProgramTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 412073787571399222L;

	/**
	 * Liste mit Programmzeilen
	 */
	ArrayList<ProgramRow> valueList = null;

	/**
	 * Spaltenbezeichnung
	 */
	String[] columnNames = null;

	/**
	 * Spaltentyp
	 */
	Class[] columnTypes = null;

	/**
	 * Gerät
	 */
	AD44Device device = null;

	/**
	 * Konstruktor
	 * 
	 * @param _device Gerät
	 */
	public ProgramTableModel(AD44Device _device)
	{
		device = _device;
		// The device's own list is used, and edits change its ProgramRow objects directly.
		valueList = device.programRows();

		columnNames = new String[] { "Nr.", "Zeit", "Temperatur" };
		columnTypes = new Class[] { String.class, String.class, String.class };
	}

	/**
	 * Werte Liste
	 * 
	 * @return ArrayList<ProgramRow> Liste, die noch nicht gesetzt war wird
	 *         vom Gerät geholt.
	 */
	public ArrayList<ProgramRow> values()
	{
		// While the device returns null, it is asked again on every call.
		if (valueList == null)
		{
			valueList = device.programRows();
		}
		return valueList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount()
	{
		return values().size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public Class getColumnClass(int c)
	{
		return columnTypes[c];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int row, int column)
	{
		ProgramRow r = values().get(row);
		Object ret = "";

		switch (column)
		{
		case 0:
			ret = "" + (row + 1);
			break;
		case 1:
			// Uses the same pattern that setValueAt parses; keep both equal.
			ret = Toolbox.getTimeString("dd.MM.yyyy HH:mm", r.getTime());
			break;
		case 2:
			// The decimal point is shown as a comma, e.g. 21.5 as "21,5". setValueAt reverses
			// this.
			ret = ("" + r.getTemperature()).replace('.', ',');
			break;
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Only the row number column is read-only; time and temperature can be edited.
		if (col < 1)
		{
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#setValueAt(Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		ProgramRow r = values().get(row);

		if (col == 1)
		{
			// The cast holds because every column is typed String.
			String t = (String) value;
			long time = Toolbox.getUTCCheck(t, "dd.MM.yyyy HH:mm");
			// A result of 0 from getUTCCheck counts as unparsed, and the old time is kept.
			if (time != 0)
			{
				r.setTime(time);
			}
		}
		if (col == 2)
		{
			String v = (String) value;
			// Comma becomes a point, e.g. "21,5" becomes 21.5. Non-numeric text makes parseDouble
			// throw and leaves the row unchanged.
			v = v.replace(',', '.');
			r.setTemperature(Double.parseDouble(v));
		}

	}

	/**
	 * Zeile löschen
	 * 
	 * @param row Zeile
	 */
	public void removeRow(int row)
	{
		values().remove(row);
		fireTableDataChanged();
	}

	/**
	 * Zeile holen
	 * 
	 * @param row Zeile
	 */
	public ProgramRow getRow(int row)
	{
		return values().get(row);
	}
}
