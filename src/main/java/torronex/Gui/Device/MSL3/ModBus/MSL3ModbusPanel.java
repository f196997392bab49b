/*
 * Shows the Modbus line settings of an MSL 3, one tab per configured slave, and a button for
 * adding slaves. init rebuilds every tab from the device's Modbus configuration and keeps the
 * previously selected tab when it still exists. save copies baud rate, parity and every tab back
 * into the device. readers and writers list the baud, parity and channel-config transfers for the
 * base class to run, and slave tabs start their own readers through startReaders.
 */
package torronex.Gui.Device.MSL3.ModBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3ModbusDevice;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigModbusReader;
import torronex.Device.MSL3.Reader.MSL3ModbusBaudReader;
import torronex.Device.MSL3.Reader.MSL3ModbusParityReader;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigModbusWriter;
import torronex.Device.MSL3.Writer.MSL3ModbusBaudWriter;
import torronex.Device.MSL3.Writer.MSL3ModbusParityWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.MSL3.MSL3BasicPanel;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.Device.MSL3.SelectParity;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Modbus slaves behind an MSL 3: the baud rate and parity of its Modbus line, one tab per slave
 * (MSL3ModbusSubPanel) and the logging configuration from register 3300.
 */
public class MSL3ModbusPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	MSL3InputPanel msl3InputPanel = null;
	JTabbedPane jTabbedPane = new JTabbedPane();
	/**
	 * Baud rate, bounded by the field to 0..115200.
	 */
	RTIntField jTFBaud = new RTIntField(0, 115200);
	SelectParity selectParity = new SelectParity();
	JButton jBAdd = new JButton();

	public MSL3ModbusPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Modbus";
	}

	public void setMsl3InputPanel(MSL3InputPanel msl3InputPanel) {
		this.msl3InputPanel = msl3InputPanel;
	}

	protected void jbInitForm() throws Exception {
		// The settings line sits on top and the tab pane fills the rest.
		mainPanel.setLayout(new BorderLayout());
		JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jTFBaud.setColumns(6);
		line.add(new JLabel("Baud"));
		line.add(jTFBaud);
		line.add(selectParity);
		jBAdd.setText(res.getString("geraet_hinzufuegen"));
		jBAdd.addActionListener(new MSL3ModbusPanel_jBAdd_actionAdapter(this));
		line.add(jBAdd);
		mainPanel.add(line, BorderLayout.NORTH);
		jTabbedPane.setPreferredSize(new Dimension(900, 380));
		mainPanel.add(jTabbedPane, BorderLayout.CENTER);
	}

	public void init() {
		jTFBaud.setValue(device.getModbusBaud());
		selectParity.setValue(device.getModbusParity());
		// The selection is remembered because removeAll discards it; with selected = 2 and only
		// two tabs rebuilt, the check fails and the default tab stays.
		int selected = jTabbedPane.getSelectedIndex();
		jTabbedPane.removeAll();
		for (MSL3ModbusDevice m : device.getModbusConfig().modbusDevices()) {
			// Fresh sub-panels are created on every init, so table edits not yet saved into the
			// device are lost.
			jTabbedPane.addTab(m.getName(), new MSL3ModbusSubPanel(this, m));
		}
		if (selected >= 0 && selected < jTabbedPane.getTabCount()) jTabbedPane.setSelectedIndex(selected);
	}

	public void save() {
		device.setModbusBaud(jTFBaud.getInt());
		device.setModbusParity(selectParity.getValue());
		// Each tab writes its own table back into its slave; the cast holds because init adds only
		// MSL3ModbusSubPanel tabs.
		for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
			((MSL3ModbusSubPanel) jTabbedPane.getComponentAt(i)).save();
		}
	}

	protected boolean showsChange(int type) {
		return type == 2300 || type == 2302 || type == 3300 || type == 11348;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// The writers() list moves the same three items in the same order.
		list.add(new MSL3ModbusBaudReader(device));
		list.add(new MSL3ModbusParityReader(device));
		list.add(new MSL3ChannelConfigModbusReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3ModbusBaudWriter(device));
		list.add(new MSL3ModbusParityWriter(device));
		list.add(new MSL3ChannelConfigModbusWriter(device));
		return list;
	}

	/** Adds a slave with the address entered. */
	public void jBAdd_actionPerformed(ActionEvent e) {
		String text = JOptionPane.showInputDialog(this, res.getString("adresse_"));
		// Cancel (null), zero or a negative address adds nothing.
		if (text == null || toInt(text) <= 0) return;
		// Saves the open tabs first because init below rebuilds them from the device.
		save();
		// The new slave is appended: with two slaves already present its index is 2.
		int index = device.getModbusConfig().modbusDevices().size();
		// The tab name carries the address, e.g. address 5 gives "Modbus 5".
		MSL3ModbusDevice m = device.getModbusConfig().createMSL3ModbusDevice("Modbus " + toInt(text), index);
		m.setAddress(toInt(text));
		init();
	}

	/** Starts readers of a slave tab. */
	void startReaders(ArrayList<BasicReader> list) {
		start(list);
	}

	public void setInActive() {
		super.setInActive();
		// Adding a slave is blocked while the panel is inactive.
		jBAdd.setEnabled(false);
	}

	public void setActive() {
		super.setActive();
		jBAdd.setEnabled(true);
	}
}

class MSL3ModbusPanel_jBAdd_actionAdapter implements ActionListener {
	private MSL3ModbusPanel adaptee;

	MSL3ModbusPanel_jBAdd_actionAdapter(MSL3ModbusPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBAdd_actionPerformed(e);
	}
}
