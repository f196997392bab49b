/*
 * Read-only Swing table model that shows four analog input channels of an AD44 device, one row per
 * channel. Each cell is read live from the AnalogInput that the constructor takes from the device,
 * indexed by row. The column selects number, name, raw value, formatted current value, unit or
 * state text. The valueList used by removeRow and getRow is separate from these rows.
 */
package torronex.Gui.Device.AD44;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Tools.FOFormat;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

/**
 * Tabellen Model für Analog Eingang
 * 
 * 
 */
public class AnalogTableModel extends AbstractTableModel
{
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD44.Res");

	private static final long serialVersionUID = -7409215687642915557L;

	/**
	 * Liste mit Messwerten
	 */
	ArrayList<Object> valueList = null;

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
	 * Analog Daten
	 */
	AnalogInput analogInput = null;

	/**
	 * Anzahl Analoge Eingaenge
	 */
	int analogCount = 0;

	/**
	 * Konstruktor
	 * 
	 * @param _device Gerät
	 */
	public AnalogTableModel(AD44Device _device)
	{
		device = _device;
		// The AnalogInput is fetched once here and read again on every getValueAt call.
		analogInput = device.getAnalogInput();

		int columnCount = 6;
		columnNames = new String[columnCount];
		columnTypes = new Class[columnCount];

		columnNames[0] = "Nr.";
		columnTypes[0] = String.class;
		columnNames[1] = "Name";
		columnTypes[1] = String.class;
		columnNames[2] = "Unbewertet";
		columnTypes[2] = Integer.class;
		columnNames[3] = "Momentan";
		columnTypes[3] = String.class;
		columnNames[4] = "Einheit";
		columnTypes[4] = String.class;
		columnNames[5] = "Status";
		columnTypes[5] = String.class;
	}

	/**
	 * Werte Liste
	 * 
	 * @return ArrayList<Object> Liste, die noch nicht gesetzt war wird ueber
	 *         new gesetzte.
	 */
	public ArrayList<Object> values()
	{
		if (valueList == null)
		{
			valueList = new ArrayList<Object>();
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
		// Fixed at four rows, so the AnalogInput arrays need at least four entries; with a shorter
		// array, getValueAt prints the exception and returns null.
		return 4;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	@Override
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
		Object ret = null;
		try
		{
			if (column == 0)
			{
				// Row numbers start at one; for example, row 0 shows "1".
				ret = "" + (row + 1);
			} else
				if (column == 1)
				{
					ret = analogInput.getChannelName()[row];
				} else
					if (column == 2)
					{
						ret = analogInput.getValue()[row];
					} else
						if (column == 3)
						{
							// The calculated value is passed through FOFormat.formatNumber and
							// turned into a string.
							ret = "" + FOFormat.formatNumber(analogInput.getCalcValue()[row], 1);
						} else
							if (column == 4)
							{
								ret = analogInput.getUnit()[row];
							} else
								if (column == 5)
								{
									ret = analogInput.getStateText(row);
								}
		}
		catch (Exception e)
		{
			// Any failure, such as a short array, leaves the cell null instead of stopping the
			// table.
			e.printStackTrace();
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
		// No cell is editable, so the table never calls the empty setValueAt.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#setValueAt(Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int column)
	{

	}

	/**
	 * Zeile löschen
	 * 
	 * @param row Zeile
	 */
	public void removeRow(int row)
	{
		// Works on valueList, not on the four channel rows; an index outside the list throws
		// IndexOutOfBoundsException, and the change event is fired only after a successful
		// removal.
		values().remove(row);
		this.fireTableDataChanged();
	}

	/**
	 * Zeile holen
	 * 
	 * @param row Zeile
	 */
	public Object getRow(int row)
	{
		// Returns an element of valueList, which starts empty, so any index throws until something
		// is added through values().
		return values().get(row);
	}
}
