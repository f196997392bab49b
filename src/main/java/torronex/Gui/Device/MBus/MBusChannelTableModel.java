/*
 * Presents a meter's channels as a Swing table. The constructor copies the device's channel list,
 * and getValueAt turns each channel into text for columns 0 to 9. Only column 10, the log flag, is
 * a checkbox, and setValueAt writes it straight back into the channel. Rows follow the copy, so a
 * new model has to be built to show a changed channel list.
 */
package torronex.Gui.Device.MBus;

import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBus.MBusDevice;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The channels (records) of an M-Bus meter; only the "Loggen" column can be edited.
 */
public class MBusChannelTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 4217064329146361077L;
	MBusDevice device = null;
	ArrayList<MBusChannel> valueList = null;
	String[] columnNames = new String[] { "Nr.", "Name", "Datum", "Wert", "Einheit", "Faktor", "DIF", "DIFE", "VIF", "VIFE", "Loggen" };

	public MBusChannelTableModel(MBusDevice device) {
		this.device = device;
		// Only the list is copied, so the row count stays fixed while the device changes its own
		// list. The channel objects are shared, so setLogData edits the device's channel.
		valueList = new ArrayList<MBusChannel>(device.mBusChannel());
	}

	public int getRowCount() {
		return valueList.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class<?> getColumnClass(int c) {
		// Reporting Boolean for column 10 makes JTable draw and edit it as a checkbox.
		if (c == 10) return Boolean.class;
		return String.class;
	}

	public String h(int v) {
		// Hex text of the low byte only, without leading zero: 10 gives "A" and -1 gives "FF".
		return Integer.toHexString(v & 0xFF).toUpperCase();
	}

	public Object getValueAt(int row, int column) {
		MBusChannel c = valueList.get(row);
		switch (column) {
		case 0:
			return "" + c.getChannelNr();
		case 1:
			return c.getName();
		case 2:
			// A time of 9999999 or less, zero included, leaves the date cell empty.
			if (c.getTime() > 9999999L) return Toolbox.getTimeString(c.getTime());
			return "";
		case 3:
			return "" + c.getValue();
		case 4:
			return Toolbox.nvl(c.getUnit());
		case 5:
			return "" + c.getFactor();
		case 6:
			return h(c.getDif());
		case 7:
			return h(c.getDife());
		case 8:
			return h(c.getVif());
		case 9:
			return h(c.getVife());
		case 10:
			return Boolean.valueOf(c.isLogData());
		}
		// Any column outside 0..10 shows an empty cell.
		return "";
	}

	public boolean isCellEditable(int row, int col) {
		return col == 10;
	}

	public void setValueAt(Object value, int row, int col) {
		if (col == 10) {
			// The cast relies on JTable passing a Boolean, which it does for a column whose class
			// is Boolean.
			valueList.get(row).setLogData(((Boolean) value).booleanValue());
			fireTableCellUpdated(row, col);
		}
	}

	public MBusChannel getRow(int row) {
		return valueList.get(row);
	}
}
