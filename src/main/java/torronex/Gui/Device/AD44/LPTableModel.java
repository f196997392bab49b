package torronex.Gui.Device.AD44;

import torronex.Config;
import torronex.Device.AD44.AD44Data;
import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.AnalogInput;
import torronex.Tools.FOFormat;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Tabellen Model für Aufzeichnung der Messwerte
 * 
 * 
 */
public class LPTableModel extends AbstractTableModel
{
	/**
	 * Momentan Werte
	 */
	public static final int TYPE_MOMENTAN = 4;

	private static final long serialVersionUID = 7403694413044354499L;

	/**
	 * Liste mit Messwerten
	 */
	ArrayList<AD44Data> valueList = null;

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
	 * Anzahl Analoge Eingaenge
	 */
	int channelCount = 0;

	/**
	 * Tabellen Typ
	 */
	int type = 0;

	/**
	 * Konstruktor
	 * 
	 * @param _device Gerät
	 * @param _type Tabellen Typ
	 */
	public LPTableModel(AD44Device _device, int _type)
	{
		// The list from ad44Data() is the table's storage, so addRows and removeRow change that
		// list.
		valueList = _device.ad44Data();
		device = _device;

		type = _type;
		// Four channels plus the time column give 5 columns.
		channelCount = 4;

		columnNames = new String[channelCount + 1];
		columnTypes = new Class[channelCount + 1];

		columnNames[0] = "Zeit";

		AnalogInput analogValue = device.getAnalogInput();
		for (int i = 0; i < channelCount; i++)
		{
			// The header is name plus unit in brackets, e.g. "T1" and "°C" give "T1 [°C]". A null
			// or empty unit leaves the bare name. The arrays need at least 4 entries or the
			// constructor throws.
			columnNames[i + 1] = analogValue.getChannelName()[i];
			if (analogValue.getUnit()[i] != null && analogValue.getUnit()[i].length() > 0)
			{
				columnNames[i + 1] = columnNames[i + 1] + " [" + analogValue.getUnit()[i] + "]";
			}
		}

		// Uses <= so the time column 0 is typed as well.
		for (int i = 0; i <= channelCount; i++)
		{
			columnTypes[i] = String.class;
		}
	}

	/**
	 * Werte Liste
	 * 
	 * @return ArrayList<AD44Data> Liste, die noch nicht gesetzt war wird ueber
	 *         new gesetzte.
	 */
	public ArrayList<AD44Data> values()
	{
		// Only null if ad44Data() returned null.
		if (valueList == null)
		{
			valueList = new ArrayList<AD44Data>();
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
		// A row out of range throws here, outside the try block.
		AD44Data r = values().get(row);
		String ret = null;
		if (column == 0)
		{
			ret = Toolbox.getTimeString(r.getTime());
		}
		else
		{
			try
			{
				// Column c shows channel c - 1. The digit count is read from Config on each call,
				// so a change shows on the next repaint. Any failure shows "Error" in that cell
				// only.
				ret = "" + FOFormat.formatNumber(r.getValueMomentan(column - 1), 1, Config.getDefault().getLPDigitCount());

			}
			catch (Exception e)
			{
				ret = "Error";
			}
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
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#setValueAt(Object, int, int)
	 */
	@Override
	public void setValueAt(Object value, int row, int col)
	{
		return;
	}

	/**
	 * Zeilen hinzufuegen
	 * 
	 * @param list Zeilen
	 */
	public void addRows(ArrayList<AD44Data> list)
	{
		// All rows are appended first, then one change event is fired.
		values().addAll(list);
		this.fireTableDataChanged();
	}

	/**
	 * Zeile löschen
	 * 
	 * @param row Zeile
	 */
	public void removeRow(int row)
	{
		values().remove(row);
		this.fireTableDataChanged();
	}

	/**
	 * Zeile holen
	 * 
	 * @param row Zeile
	 */
	public AD44Data getRow(int row)
	{
		return values().get(row);
	}
}
