/*
 * Keeps the 8 channels in a table model that init fills from the device and save parses back into
 * it. Reading runs the readers, and isReady then refreshes the table and writes a device summary;
 * writing first saves the table into the device and then runs the writers; the clock button stores
 * the PC time, writes it and reads it back. Device changes of type 100 also refresh the table, and
 * the panel listens to the device from initComponents until removeListener.
 */
package torronex.Gui.Device.AD08Frako;

import torronex.Device.AD08Frako.AD08FrakoDevice;
import torronex.Device.AD08Frako.AnalogValue;
import torronex.Device.AD08Frako.Reader.AD08FrakoAnalogInputReader;
import torronex.Device.AD08Frako.Reader.AD08FrakoDateReader;
import torronex.Device.AD08Frako.Reader.AD08FrakoIdentifierReader;
import torronex.Device.AD08Frako.Reader.AD08FrakoSerialReader;
import torronex.Device.AD08Frako.Reader.AD08FrakoSystemOffsetReader;
import torronex.Device.AD08Frako.Reader.AD08FrakoSystemSlopeReader;
import torronex.Device.AD08Frako.Reader.AD08FrakoVersionNrReader;
import torronex.Device.AD08Frako.Writer.AD08FrakoAnalogFactorWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoAnalogNameWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoAnalogOffsetWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoAnalogTypeWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoAnalogUnitWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoDateWriter;
import torronex.Device.AD08Frako.Writer.AD08FrakoIdentifierWriter;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * "Analogwerte" tab of an AD08 Frako: reads the identifier, serial number, version, clock,
 * system offset and slope and the 8 analog channels (value, name, unit, factor, offset, type);
 * writes the edited channel settings and the identifier, and sets the clock to the PC's time.
 */
public class AD08FrakoAnalogPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
		ReadyListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Column indices are shared by the editability rule, init and save: 1 to 5 are settings, 0, 6
	 * and 7 are shown only.
	 */
	static final String[] COLUMNS = {"Nr.", "Name", "Einheit", "Faktor", "Offset", "Typ", "Wert", "Berechnet"};

	AD08FrakoDevice device = null;
	JInfoPanel infoPanel = null;
	JPanel jPanelButtons = new JPanel();
	JButton jBRead = new JButton();
	JButton jBWrite = new JButton();
	JButton jBTime = new JButton();
	DefaultTableModel tableModel = null;
	/**
	 * Only the read button sets it, so the summary appears only after a read.
	 */
	boolean showValues = false;

	/**
	 * Leaves device null, so initComponents would end in a NullPointerException at
	 * addChangeListener.
	 */
	public AD08FrakoAnalogPanel() {
		super();
	}

	public AD08FrakoAnalogPanel(MainFrame frame, BasicMainPanel panel, AD08FrakoDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return "Analogwerte";
	}

	public void initComponents() {
		try {
			jbInit();
			// After jbInit, because init writes into the table model jbInit creates.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jBRead.setText("Lesen");
		jBRead.addActionListener(new AD08FrakoAnalogPanel_jBRead_actionAdapter(this));
		jBWrite.setText("Schreiben");
		jBWrite.addActionListener(new AD08FrakoAnalogPanel_jBWrite_actionAdapter(this));
		jBTime.setText("Uhr stellen");
		jBTime.addActionListener(new AD08FrakoAnalogPanel_jBTime_actionAdapter(this));
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(jBRead);
		jPanelButtons.add(jBWrite);
		jPanelButtons.add(jBTime);
		// Fixed at 8 rows, one per channel; init and save both rely on this count.
		tableModel = new DefaultTableModel(COLUMNS, 8) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				// Name to Typ can be edited; the number, raw and calculated values are shown only.
				return column >= 1 && column <= 5;
			}
		};
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JTable(tableModel)), getInfoPanel());
		split.setResizeWeight(0.6);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	/** Shows the channels of the device in the table. */
	public void init() {
		AnalogValue av = device.getAnalogValue();
		// Every cell is replaced, so edits not yet saved are lost on each refresh; numbers are
		// stored as strings, e.g. factor 1.5 as "1.5", which save parses back.
		for (int i = 0; i < 8; i++) {
			tableModel.setValueAt("" + (i + 1), i, 0);
			tableModel.setValueAt(av.getChannelName()[i], i, 1);
			tableModel.setValueAt(av.getUnit()[i], i, 2);
			tableModel.setValueAt("" + av.getFactor()[i], i, 3);
			// The Offset column shows the channel's sumant value, and save writes it back there.
			tableModel.setValueAt("" + av.getSumant()[i], i, 4);
			tableModel.setValueAt("" + av.getType()[i], i, 5);
			tableModel.setValueAt("" + av.getValue()[i], i, 6);
			tableModel.setValueAt("" + av.getValueCalc(i), i, 7);
		}
	}

	/** Takes the edited channel settings into the device. */
	public void save() {
		// Nothing to save before jbInit has built the table.
		if (tableModel == null) return;
		AnalogValue av = device.getAnalogValue();
		for (int i = 0; i < 8; i++) {
			try {
				av.setChannelName(i, "" + tableModel.getValueAt(i, 1));
				av.setUnit(i, "" + tableModel.getValueAt(i, 2));
				// Commas become dots and blanks are trimmed, so "1,5" and " 1.5 " both give 1.5.
				av.setFactor(i, Double.parseDouble(("" + tableModel.getValueAt(i, 3)).trim().replace(',', '.')));
				av.setSumant(i, Double.parseDouble(("" + tableModel.getValueAt(i, 4)).trim().replace(',', '.')));
				av.setType(i, Integer.parseInt(("" + tableModel.getValueAt(i, 5)).trim()));
			} catch (Exception e) {
				// A bad cell ends only its own channel: fields set before it keep their new
				// values, the rest keep the old ones, and the next channel is still saved; e.g.
				// factor "abc" in row 3 updates name and unit, leaves factor, offset and type, and
				// writes "Kanal 3: …".
				write(this, "Kanal " + (i + 1) + ": " + e.getMessage() + "\r\n");
			}
		}
	}

	/** The readers of the device settings and of all properties of the 8 channels. */
	public ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD08FrakoIdentifierReader(device));
		list.add(new AD08FrakoSerialReader(device));
		list.add(new AD08FrakoVersionNrReader(device));
		list.add(new AD08FrakoDateReader(device));
		list.add(new AD08FrakoSystemOffsetReader(device));
		list.add(new AD08FrakoSystemSlopeReader(device));
		// Six properties per channel, matching the columns Wert, Name, Einheit, Faktor, Offset and
		// Typ.
		int[] types = {AD08FrakoAnalogInputReader.TYPE_VALUE, AD08FrakoAnalogInputReader.TYPE_NAME,
				AD08FrakoAnalogInputReader.TYPE_UNIT, AD08FrakoAnalogInputReader.TYPE_MULTI,
				AD08FrakoAnalogInputReader.TYPE_SUMANT, AD08FrakoAnalogInputReader.TYPE_TYPE};
		// Channel by channel: all six properties of channel 1 run before channel 2, giving 6 + 8 ×
		// 6 = 54 readers.
		for (int index = 0; index < 8; index++) {
			for (int type : types) {
				list.add(new AD08FrakoAnalogInputReader(device, index, type));
			}
		}
		return list;
	}

	/** The writers of the identifier and of the settings of the 8 channels. */
	public ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD08FrakoIdentifierWriter(device));
		// 1 + 8 × 5 = 41 writers; the raw and calculated values are not written.
		for (int index = 0; index < 8; index++) {
			list.add(new AD08FrakoAnalogNameWriter(device, index));
			list.add(new AD08FrakoAnalogUnitWriter(device, index));
			list.add(new AD08FrakoAnalogFactorWriter(device, index));
			list.add(new AD08FrakoAnalogOffsetWriter(device, index));
			list.add(new AD08FrakoAnalogTypeWriter(device, index));
		}
		return list;
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		showValues = true;
		BasicReader.startReader(this, this, this, readers());
		panel.setInActive();
	}

	public void jBWrite_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		// Saved before the writers are built, so they send the table's values; fields that failed
		// to parse go out with their previous values.
		save();
		showValues = false;
		BasicReader.startReader(this, this, this, writers());
		panel.setInActive();
	}

	public void jBTime_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		showValues = false;
		// Stored before the date writer runs, which takes it from the device; the reader that
		// follows reads the clock back.
		device.setTime(System.currentTimeMillis());
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD08FrakoDateWriter(device));
		list.add(new AD08FrakoDateReader(device));
		BasicReader.startReader(this, this, this, list);
		panel.setInActive();
	}

	public void dataChanged(Object source, int type) {
		// Only change type 100 refreshes the table; other types are ignored here.
		if (tableModel != null && type == 100) init();
	}

	public void isReady(Object source) throws Exception {
		if (showValues) {
			write(this, "Kennung: " + device.getIdentifier() + "\r\nSeriennummer: " + device.getSerialNr()
					+ "\r\nUhrzeit: " + Toolbox.getTimeString(device.getTime()) + "\r\nSystem-Offset: "
					+ device.getSystemOffset() + "\r\nSystem-Steigung: " + device.getSystemSlope() + "\r\n");
		}
		// Runs after every kind of run, so after a write the table shows the values as parsed,
		// e.g. "1,5" becomes "1.5".
		init();
		panel.setActive();
	}

	public void write(Object source, String text) {
		// Text from IPortReader sources is dropped; other text, including save's parse messages
		// sent with this panel as source, goes to the info panel.
		if (!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text) {
		// The error type is ignored; errors are shown like any other text.
		write(source, text);
	}

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	public void setActive() {
		// All three buttons are enabled together, and setInActive disables them the same way.
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
		jBTime.setEnabled(true);
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
		jBTime.setEnabled(false);
	}

	protected JInfoPanel getInfoPanel() {
		// Created on first use; jbInit calls this, so the instance in the split is the one reset
		// and written to later.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

class AD08FrakoAnalogPanel_jBRead_actionAdapter implements ActionListener {
	private AD08FrakoAnalogPanel adaptee;

	AD08FrakoAnalogPanel_jBRead_actionAdapter(AD08FrakoAnalogPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// Forwards a click on the read button; the write and time adapters below do the same for
		// their buttons.
		adaptee.jBRead_actionPerformed(e);
	}
}

class AD08FrakoAnalogPanel_jBWrite_actionAdapter implements ActionListener {
	private AD08FrakoAnalogPanel adaptee;

	AD08FrakoAnalogPanel_jBWrite_actionAdapter(AD08FrakoAnalogPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e);
	}
}

class AD08FrakoAnalogPanel_jBTime_actionAdapter implements ActionListener {
	private AD08FrakoAnalogPanel adaptee;

	AD08FrakoAnalogPanel_jBTime_actionAdapter(AD08FrakoAnalogPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBTime_actionPerformed(e);
	}
}
