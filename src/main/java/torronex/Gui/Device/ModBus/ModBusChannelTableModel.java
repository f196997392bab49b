/*
 * Table model that shows and edits the channels of a Modbus device, one row per channel in the
 * order of `device.modBusChannel()`. Each read and each write goes straight to the live channel
 * list. Column 0 and columns 7 and 8 are read-only, and the last two stay blank until the channel
 * has a time.
 */
package torronex.Gui.Device.ModBus;

import torronex.Device.ModBus.ModBusChannel;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.ModBus.ModbusDataType;
import torronex.Device.OPC.MyMedium;
import torronex.Tools.Toolbox;

import javax.swing.table.AbstractTableModel;

/**
 * The channels of a Modbus meter; all but the number, time and value can be edited.
 */
public class ModBusChannelTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -7725314419320960361L;
	ModBusDevice device = null;
	/**
	 * Column positions are fixed by this array and must match the switch statements in
	 * getColumnClass, getValueAt and setValueAt.
	 */
	String[] columnNames = new String[] { "Nr.", "Name", "Adresse", "Typ", "Faktor", "Medium", "Loggen", "Zeit", "Wert" };

	public ModBusChannelTableModel(ModBusDevice device) {
		this.device = device;
	}

	public int getRowCount() {
		return device.modBusChannel().size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * A JTable picks its renderer and editor from these classes. Boolean shows as a checkbox and
	 * Integer/Double get numeric editors, so setValueAt can cast without parsing.
	 */
	public Class<?> getColumnClass(int c) {
		switch (c) {
		case 2:
			return Integer.class;
		case 3:
			return ModbusDataType.class;
		case 4:
			return Double.class;
		case 5:
			return MyMedium.class;
		case 6:
			return Boolean.class;
		}
		return String.class;
	}

	public Object getValueAt(int row, int column) {
		ModBusChannel c = device.modBusChannel().get(row);
		switch (column) {
		case 0:
			return "" + c.getChannelNr();
		case 1:
			return c.getName();
		case 2:
			return Integer.valueOf(c.getAddress());
		case 3:
			return c.getModbusDataType();
		case 4:
			return Double.valueOf(c.getFactor());
		case 5:
			return c.getMyMedium();
		case 6:
			return Boolean.valueOf(c.isLogData());
		case 7:
			// A time of zero or below counts as "not read yet", so both the time and the value
			// cells stay empty.
			if (c.getTime() > 0) return Toolbox.getTimeString(c.getTime());
			return "";
		case 8:
			if (c.getTime() > 0) return "" + c.getValue();
			return "";
		}
		return "";
	}

	public boolean isCellEditable(int row, int col) {
		return col >= 1 && col <= 6;
	}

	public void setValueAt(Object value, int row, int col) {
		ModBusChannel c = device.modBusChannel().get(row);
		// A value of the wrong type throws ClassCastException. It is printed and swallowed, so the
		// channel stays unchanged.
		try {
			switch (col) {
			case 1:
				c.setName("" + value);
				break;
			case 2:
				c.setAddress(((Integer) value).intValue());
				break;
			case 3:
				c.setModbusDataType((ModbusDataType) value);
				break;
			case 4:
				c.setFactor(((Double) value).doubleValue());
				break;
			case 5:
				c.setMyMedium((MyMedium) value);
				break;
			case 6:
				c.setLogData(((Boolean) value).booleanValue());
				break;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The row is repainted after every edit, even a failed one, so the cell shows the
		// channel's real value again.
		fireTableRowsUpdated(row, row);
	}
}
