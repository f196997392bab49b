/*
 * Shows the rows of one M-Bus definition in a table whose model reads and writes the definition's
 * row objects directly. Edits therefore change the definition at once, without a separate copy.
 * initComponents puts the definition's type name above the table. save only ends a running cell
 * edit, so the last typed value reaches its row.
 */
package torronex.Gui.Device.MSL2.MBus;

import torronex.Device.Common.MBus.CMBusDefinition;
import torronex.Device.Common.MBus.MBusRow;
import torronex.Device.MSL2.MSL2Device;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * One tab of the M-Bus channel panel: the values (rows) of one M-Bus definition, each with its
 * name, whether it is logged, and its channel number.
 */
public class MSL2MBusChannelSubPanel extends DeviceSubPanel
{
	private static final long serialVersionUID = 1L;

	MSL2Device device = null;
	CMBusDefinition mBusDefinition = null;
	JTable jTable = new JTable();

	public MSL2MBusChannelSubPanel(MainFrame frame, BasicMainPanel panel, MSL2Device device, CMBusDefinition mBusDefinition)
	{
		super(frame, panel, device);
		this.device = device;
		this.mBusDefinition = mBusDefinition;
	}

	public String getPanelName()
	{
		return "MBus-Gerät " + mBusDefinition.getIndex();
	}

	public void initComponents()
	{
		this.setLayout(new BorderLayout());
		this.add(new JLabel(mBusDefinition.getTypeName()), BorderLayout.NORTH);
		jTable.setModel(new MBusRowTableModel());
		this.add(new JScrollPane(jTable), BorderLayout.CENTER);
	}

	public void save()
	{
		// getCellEditor is called only while a cell is being edited, so it is not null here.
		// Stopping the edit commits the value through setValueAt.
		if(jTable.isEditing()) jTable.getCellEditor().stopCellEditing();
	}

	/**
	 * The rows of the definition: name (editable), logged (editable), channel number (editable).
	 */
	class MBusRowTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		String[] columnNames = {"Wert", "Aktiv", "Kanal"};

		public int getRowCount()
		{
			// mBusRows is read on every call, so the row count always follows the definition's
			// current list.
			return mBusDefinition.mBusRows().size();
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public String getColumnName(int c)
		{
			return columnNames[c];
		}

		public Class<?> getColumnClass(int c)
		{
			// Declaring column 1 as Boolean gives a check box. Declaring column 2 as Integer makes
			// the default editor accept only whole numbers.
			return c == 1 ? Boolean.class : c == 2 ? Integer.class : String.class;
		}

		public boolean isCellEditable(int r, int c)
		{
			return true;
		}

		public Object getValueAt(int r, int c)
		{
			MBusRow row = mBusDefinition.mBusRows().get(r);
			switch(c)
			{
				case 0: return row.getName();
				case 1: return row.isActive();
				default: return row.getChannelNr();
			}
		}

		public void setValueAt(Object v, int r, int c)
		{
			MBusRow row = mBusDefinition.mBusRows().get(r);
			// A null name becomes empty text, and any value but Boolean.TRUE clears the active
			// flag. A channel value that is not an Integer is ignored.
			if(c == 0) row.setName(v == null ? "" : v.toString());
			else if(c == 1) row.setActive(Boolean.TRUE.equals(v));
			else if(v instanceof Integer) row.setChannelNr((Integer)v);
		}
	}
}
