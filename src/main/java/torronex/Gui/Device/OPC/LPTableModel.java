/*
 * Table model for an OPC device's stored values: one row per entry of `device.values()`, with the
 * time in column 0 and channel i's value in column i + 1.
 */
package torronex.Gui.Device.OPC;

import torronex.Device.OPC.OPCChannel;
import torronex.Device.OPC.OPCDevice;
import torronex.Device.OPC.OPCValue;
import torronex.Tools.Toolbox;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Das Table-Model für die Werteliste eines OPC-Geräts: eine Zeile je Zeitpunkt, eine Spalte je
 * Kanal.
 */
public class LPTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 2274190632841177526L;

	OPCDevice device = null;
	String[] columnNames = null;

	public LPTableModel(OPCDevice device) {
		this.device = device;
		ArrayList<OPCChannel> channels = device.opcChannel();
		// Column names are fixed when the model is built. Channels added later get no column until
		// a new model is created.
		columnNames = new String[channels.size() + 1];
		columnNames[0] = "Zeit";
		for (int i = 0; i < channels.size(); i++) {
			columnNames[i + 1] = channels.get(i).getName();
		}
	}

	public int getRowCount() {
		return device.values().size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	public Object getValueAt(int row, int column) {
		OPCValue v = device.values().get(row);
		if (column == 0) {
			return Toolbox.getTimeString(v.getTime());
		}
		// Column 3 reads value index 2. A row with fewer values, or a null value, shows an empty
		// cell.
		if (column - 1 < v.values().size() && v.values().get(column - 1) != null) {
			return "" + v.values().get(column - 1);
		}
		return "";
	}
}
