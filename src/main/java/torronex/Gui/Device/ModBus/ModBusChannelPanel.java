/*
 * Lets the user add, delete and read the register channels of a Modbus meter in a table. The table
 * model is built on the device, so new and delete change the device's channel list and then
 * refresh the model. Combo editors for data type and medium are installed per column class. A read
 * runs on its own thread, reading the channels one by one and waiting for each, then re-enables
 * the buttons and the main panel. Device notifications refresh the table, and reader messages and
 * errors go to the info panel.
 */
package torronex.Gui.Device.ModBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.ModBus.ModBusChannel;
import torronex.Device.ModBus.ModBusDevice;
import torronex.Device.ModBus.ModbusDataType;
import torronex.Device.ModBus.Reader.ModBusChannelReader;
import torronex.Device.OPC.MyMedium;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Channel tab of a Modbus meter: each channel is a register (address, data type) read with
 * function 03; "Lesen" reads them one after the other.
 */
public class ModBusChannelPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener {

	private static final long serialVersionUID = 3366914097812655037L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.ModBus.Res");
	private JInfoPanel infoPanel;
	ModBusDevice device = null;
	JButton jBNew = new JButton();
	JButton jBDelete = new JButton();
	JButton jBRead = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable jTable1 = new JTable();
	ModBusChannelTableModel model = null;
	/**
	 * Thread of the latest read; each click of the read button replaces it.
	 */
	ReadThread readThread = null;

	public ModBusChannelPanel() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds no components; initComponents must be called afterwards, and it also registers this
	 * panel for device changes.
	 */
	public ModBusChannelPanel(MainFrame frame, BasicMainPanel panel, ModBusDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			jbInit();
			init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Registered after init, so notifications arrive only once the model exists;
		// removeListener undoes this.
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return res.getString("kanaele");
	}

	public void init() {
		// A new model is built on every init, replacing the previous one.
		model = new ModBusChannelTableModel(device);
		jTable1.setModel(model);
		JComboBox<ModbusDataType> types = new JComboBox<ModbusDataType>();
		for (ModbusDataType t : ModbusDataType.list()) {
			types.addItem(t);
		}
		// Any column whose class is ModbusDataType gets this combo; MyMedium columns get theirs
		// below.
		jTable1.setDefaultEditor(ModbusDataType.class, new DefaultCellEditor(types));
		JComboBox<MyMedium> mediums = new JComboBox<MyMedium>();
		for (MyMedium m : MyMedium.list()) {
			mediums.addItem(m);
		}
		jTable1.setDefaultEditor(MyMedium.class, new DefaultCellEditor(mediums));
		validate();
	}

	public void save() {
		// Only commits a cell still being edited; nothing else is copied here.
		if (jTable1.isEditing()) jTable1.getCellEditor().stopCellEditing();
	}

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	/**
	 * 12: a channel was read.
	 */
	public void dataChanged(Object source, int type) {
		// Ignored until init has created the model.
		if (type == 12 && model != null) {
			model.fireTableDataChanged();
		}
	}

	public void writeError(Object source, int type, String text) {
		// The text is prefixed with the type, e.g. type 5 and "timeout" give "5 timeout".
		write(source, type + " " + text);
	}

	public void write(Object source, String text) {
		// Failures while writing are printed, not rethrown.
		try {
			getInfoPanel().write(text);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInActive() {
		jBNew.setEnabled(false);
		jBDelete.setEnabled(false);
		jBRead.setEnabled(false);
	}

	public void setActive() {
		jBNew.setEnabled(true);
		jBDelete.setEnabled(true);
		jBRead.setEnabled(true);
	}

	private void jbInit() throws Exception {
		// Absolute positioning: every component below gets fixed pixel bounds.
		this.setLayout(null);
		jBNew.setBounds(new Rectangle(8, 16, 120, 25));
		jBNew.setText(res.getString("neu"));
		jBNew.addActionListener(new ModBusChannelPanel_jBNew_actionAdapter(this));
		jBDelete.setBounds(new Rectangle(138, 16, 120, 25));
		jBDelete.setText(res.getString("loeschen"));
		jBDelete.addActionListener(new ModBusChannelPanel_jBDelete_actionAdapter(this));
		jBRead.setBounds(new Rectangle(268, 16, 120, 25));
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new ModBusChannelPanel_jBRead_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(8, 52, 729, 270));
		jScrollPane1.setViewportView(jTable1);
		this.add(jBNew, null);
		this.add(jBDelete, null);
		this.add(jBRead, null);
		this.add(jScrollPane1, null);
		this.add(getInfoPanel(), null);
	}

	public void jBNew_actionPerformed(ActionEvent e) {
		save();
		// A new channel starts where the highest existing channel ends, never below 40001;
		// channels at 40001 (length 2) and 40010 (length 1) raise address to 40003, then 40011.
		int address = 40001;
		for (ModBusChannel c : device.modBusChannel()) {
			if (c.getAddress() + c.getLength() > address) address = c.getAddress() + c.getLength();
		}
		device.createModBusChannel(null, address, ModbusDataType.get(4, 1), MyMedium.get(1));
		model.fireTableDataChanged();
	}

	public void jBDelete_actionPerformed(ActionEvent e) {
		save();
		int row = jTable1.getSelectedRow();
		// Does nothing when no row is selected (-1) or the row is past the end of the list;
		// otherwise the row index is used directly as the list index.
		if (row >= 0 && row < device.modBusChannel().size()) {
			device.modBusChannel().remove(row);
			model.fireTableDataChanged();
		}
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		save();
		// Buttons and main panel stay disabled until readChannels re-enables them in its finally
		// block.
		setInActive();
		panel.setInActive();
		readThread = new ReadThread();
		readThread.start();
	}

	/**
	 * Reads every channel with its own reader, one after the other; true if all were read.
	 */
	public boolean readChannels() {
		boolean ok = true;
		try {
			// Iterates over a copy, so changes to the device's list during the read cannot disturb
			// the loop.
			for (ModBusChannel c : new ArrayList<ModBusChannel>(device.modBusChannel())) {
				ModBusChannelReader reader = new ModBusChannelReader(c);
				// This panel receives both the errors and the messages of the reader.
				BasicReader.startReader(this, this, reader);
				// Waits at most 30 seconds per channel, then moves on whether or not the reader
				// finished; isDataOK decides the result.
				reader.join(30000);
				if (!reader.isDataOK()) ok = false;
			}
		}
		catch (Exception ex) {
			// Any exception ends the loop early and makes the result false.
			ok = false;
			ex.printStackTrace();
		}
		finally {
			// Runs even after an exception, so the panel is never left disabled.
			setActive();
			panel.setActive();
		}
		return ok;
	}

	/**
	 * Runs the read off the event thread, so the window keeps responding during the 30-second
	 * waits.
	 */
	class ReadThread extends Thread {
		public void run() {
			readChannels();
		}
	}

	protected JInfoPanel getInfoPanel() {
		// Created lazily, so jbInit and write share one instance.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(8, 334, 560, 112);
		}
		return infoPanel;
	}
}

class ModBusChannelPanel_jBNew_actionAdapter implements ActionListener {
	private ModBusChannelPanel adaptee;

	ModBusChannelPanel_jBNew_actionAdapter(ModBusChannelPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBNew_actionPerformed(e);
	}
}

class ModBusChannelPanel_jBDelete_actionAdapter implements ActionListener {
	private ModBusChannelPanel adaptee;

	ModBusChannelPanel_jBDelete_actionAdapter(ModBusChannelPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDelete_actionPerformed(e);
	}
}

class ModBusChannelPanel_jBRead_actionAdapter implements ActionListener {
	private ModBusChannelPanel adaptee;

	ModBusChannelPanel_jBRead_actionAdapter(ModBusChannelPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
