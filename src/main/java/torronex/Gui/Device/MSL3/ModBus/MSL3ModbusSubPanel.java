/*
 * Edits the channels of one Modbus slave in a table and starts a live read of their values. init
 * fills one row per channel from the slave. save writes the editable columns back in row order, so
 * row i always belongs to channel i. Adding a channel or reading values saves first, then changes
 * or reads the slave. Reads are handed to the parent MSL3ModbusPanel, which runs them.
 */
package torronex.Gui.Device.MSL3.ModBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3ModbusChannel;
import torronex.Device.MSL3.MSL3ModbusDevice;
import torronex.Device.MSL3.Reader.MSL3ModbusChannelReader;
import torronex.Device.ModBus.ModbusDataType;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Tools.Toolbox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * One Modbus slave behind an MSL 3: its channels (name, register, data type, input register,
 * logging, factor, unit) and the live test that reads every channel through the MSL 3.
 */
public class MSL3ModbusSubPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	MSL3ModbusPanel msl3ModbusPanel = null;
	MSL3ModbusDevice modbusDevice = null;
	DefaultTableModel model = null;
	JTable jTable = new JTable();
	/**
	 * Offers every ModbusDataType; it becomes the cell editor of the type column.
	 */
	JComboBox<ModbusDataType> jCBType = new JComboBox<ModbusDataType>(ModbusDataType.list().toArray(new ModbusDataType[0]));
	JButton jBRead = new JButton();
	JButton jBAdd = new JButton();

	public MSL3ModbusSubPanel(MSL3ModbusPanel msl3ModbusPanel, MSL3ModbusDevice modbusDevice) {
		this.msl3ModbusPanel = msl3ModbusPanel;
		this.modbusDevice = modbusDevice;
		// Column classes in column order; JTable shows Boolean columns as checkboxes and gives
		// Integer and Double columns numeric editors.
		final Class<?>[] types = new Class<?>[] { String.class, Integer.class, ModbusDataType.class, Boolean.class, Boolean.class,
				Double.class, String.class, String.class, String.class };
		model = new DefaultTableModel(new String[] { res.getString("name"), res.getString("adresse_"), res.getString("typ"),
				res.getString("eingang"), res.getString("loggen"), res.getString("faktor"), res.getString("unit"), res.getString("wert"),
				res.getString("zeit") }, 0) {
			private static final long serialVersionUID = 1L;

			public Class<?> getColumnClass(int column) {
				return types[column];
			}

			public boolean isCellEditable(int row, int column) {
				// Columns 0-6 (name to unit) are editable; value and time are display only.
				return column < 7;
			}
		};
		try {
			jbInit();
			// init runs after jbInit because jbInit attaches the model that init fills.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		setLayout(new BorderLayout());
		jTable.setModel(model);
		jTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(jCBType));
		add(new JScrollPane(jTable), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jBRead.setText(res.getString("werte"));
		jBRead.addActionListener(new MSL3ModbusSubPanel_jBRead_actionAdapter(this));
		jBAdd.setText(res.getString("kanal_hinzufuegen"));
		jBAdd.addActionListener(new MSL3ModbusSubPanel_jBAdd_actionAdapter(this));
		buttons.add(jBRead);
		buttons.add(jBAdd);
		add(buttons, BorderLayout.SOUTH);
	}

	public void init() {
		model.setRowCount(0);
		for (MSL3ModbusChannel c : modbusDevice.modbusChannel()) {
			// The value is shown as text, and the time cell stays blank unless the time is greater
			// than 0.
			model.addRow(new Object[] { c.getName(), c.getAddress(), c.getModbusDataType(), c.isInput(), c.isLogData(), c.getFactor(),
					c.getUnit(), "" + c.getValue(), c.getTime() > 0 ? Toolbox.getTimeString(c.getTime()) : "" });
		}
	}

	public void save() {
		// Commits a cell still being edited; otherwise its new text would be missing from the
		// model.
		if (jTable.isEditing()) jTable.getCellEditor().stopCellEditing();
		ArrayList<MSL3ModbusChannel> channels = modbusDevice.modbusChannel();
		// Stops at the shorter of rows and channels, so surplus rows or channels are left
		// untouched.
		for (int i = 0; i < model.getRowCount() && i < channels.size(); i++) {
			MSL3ModbusChannel c = channels.get(i);
			c.setName((String) model.getValueAt(i, 0));
			c.setAddress((Integer) model.getValueAt(i, 1));
			ModbusDataType t = (ModbusDataType) model.getValueAt(i, 2);
			// A null type leaves the channel's type and length unchanged; otherwise both come from
			// the chosen data type.
			if (t != null) {
				c.setType(t.getType());
				c.setLength(t.getLength());
			}
			c.setInput((Boolean) model.getValueAt(i, 3));
			c.setLogData((Boolean) model.getValueAt(i, 4));
			c.setFactor((Double) model.getValueAt(i, 5));
			c.setUnit((String) model.getValueAt(i, 6));
		}
	}

	/** Reads the current value of every channel. */
	public void jBRead_actionPerformed(ActionEvent e) {
		// Saves first so the readers use the addresses and types just edited.
		save();
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		for (MSL3ModbusChannel c : modbusDevice.modbusChannel()) {
			list.add(new MSL3ModbusChannelReader(c));
		}
		msl3ModbusPanel.startReaders(list);
	}

	public void jBAdd_actionPerformed(ActionEvent e) {
		// Saves first because init below rebuilds every row from the channels.
		save();
		// The name counts the new channel, e.g. with two channels the new one is "Kanal 3"; it
		// starts at address 0 with the first data type of the list.
		modbusDevice.createMSL3ModbusChannel("Kanal " + (modbusDevice.modbusChannel().size() + 1), 0, ModbusDataType.list().get(0),
				false);
		init();
	}
}

class MSL3ModbusSubPanel_jBRead_actionAdapter implements ActionListener {
	private MSL3ModbusSubPanel adaptee;

	MSL3ModbusSubPanel_jBRead_actionAdapter(MSL3ModbusSubPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

class MSL3ModbusSubPanel_jBAdd_actionAdapter implements ActionListener {
	private MSL3ModbusSubPanel adaptee;

	MSL3ModbusSubPanel_jBAdd_actionAdapter(MSL3ModbusSubPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBAdd_actionPerformed(e);
	}
}
