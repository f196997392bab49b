/*
 * Builds the panel for one M-Bus meter. The upper rows hold the current name, address, baud rate
 * and parity and the read button. The lower row holds the new address and baud rate with the
 * change and remove buttons, and a table of the meter's channels fills the rest. init() copies the
 * MSL3MBusDevice into the fields and save() copies them back. Both button actions that talk to the
 * meter call save() first, so the reader or writer they hand to the owning MSL3MBusPanel sees the
 * edited values.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Device.MSL3.Reader.MSL3MBusReader;
import torronex.Device.MSL3.Writer.MSL3MBusWriter;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * One M-Bus meter behind an MSL 3: its line settings, its channels (MBusChannelTableModel), the
 * reading of the meter and the change of its primary address and baud rate.
 */
public class MSL3MBusSubPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Shares the bundle of MSL3InputPanel, so all MSL 3 panels look up their labels in the same
	 * place.
	 */
	static ResourceBundle res = MSL3InputPanel.res;
	MSL3MBusPanel msl3MBusPanel = null;
	MSL3MBusDevice mBusDevice = null;
	MBusChannelTableModel model = null;
	JTable jTable = new JTable();
	MyTextField jTFName = new MyTextField();
	/**
	 * The address is bounded to 0 to 250, and jTFAddressNew uses the same bounds.
	 */
	RTIntField jTFAddress = new RTIntField(0, 250);
	RTIntField jTFBaud = new RTIntField(0, 38400);
	SelectParity selectParity = new SelectParity();
	RTIntField jTFAddressNew = new RTIntField(0, 250);
	RTIntField jTFBaudNew = new RTIntField(0, 38400);
	JButton jBRead = new JButton();
	JButton jBChange = new JButton();
	JButton jBRemove = new JButton();

	/**
	 * The model is built before jbInit() because jbInit() attaches it to the table. An exception
	 * during layout is only printed, which leaves a partly built panel.
	 */
	public MSL3MBusSubPanel(MSL3MBusPanel msl3MBusPanel, MSL3MBusDevice mBusDevice) {
		this.msl3MBusPanel = msl3MBusPanel;
		this.mBusDevice = mBusDevice;
		model = new MBusChannelTableModel(this, mBusDevice);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MSL3MBusDevice getMBusDevice() {
		return mBusDevice;
	}

	void jbInit() throws Exception {
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jTFName.setColumns(14);
		jTFAddress.setColumns(4);
		jTFBaud.setColumns(5);
		jTFAddressNew.setColumns(4);
		jTFBaudNew.setColumns(5);
		top.add(new JLabel(res.getString("name")));
		top.add(jTFName);
		top.add(new JLabel(res.getString("adresse_")));
		top.add(jTFAddress);
		top.add(new JLabel("Baud"));
		top.add(jTFBaud);
		top.add(selectParity);
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new MSL3MBusSubPanel_jBRead_actionAdapter(this));
		top.add(jBRead);
		JPanel change = new JPanel(new FlowLayout(FlowLayout.LEFT));
		change.add(new JLabel(res.getString("neue_adresse")));
		change.add(jTFAddressNew);
		change.add(new JLabel(res.getString("neue_baudrate")));
		change.add(jTFBaudNew);
		jBChange.setText(res.getString("aendern"));
		jBChange.addActionListener(new MSL3MBusSubPanel_jBChange_actionAdapter(this));
		change.add(jBChange);
		jBRemove.setText(res.getString("loeschen"));
		jBRemove.addActionListener(new MSL3MBusSubPanel_jBRemove_actionAdapter(this));
		change.add(jBRemove);
		JPanel north = new JPanel(new BorderLayout());
		north.add(top, BorderLayout.NORTH);
		north.add(change, BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);
		jTable.setModel(model);
		add(new JScrollPane(jTable), BorderLayout.CENTER);
	}

	/**
	 * Fills both the current and the new address and baud fields from the device, so an untouched
	 * change section carries the same values. fireTableDataChanged makes the channel table reread
	 * its model.
	 */
	public void init() {
		jTFName.setText(mBusDevice.getName());
		jTFAddress.setValue(mBusDevice.getAddress());
		jTFBaud.setValue(mBusDevice.getBaud());
		selectParity.setValue(mBusDevice.getParity());
		jTFAddressNew.setValue(mBusDevice.getAddress());
		jTFBaudNew.setValue(mBusDevice.getBaud());
		model.fireTableDataChanged();
	}

	public void save() {
		// A blank or all-space name is ignored and the device keeps its old name. Any other text
		// is stored trimmed.
		if (jTFName.getText().trim().length() > 0) mBusDevice.setName(jTFName.getText().trim());
		mBusDevice.setAddress(jTFAddress.getInt());
		mBusDevice.setBaud(jTFBaud.getInt());
		mBusDevice.setParity(selectParity.getValue());
	}

	/**
	 * Switches the three buttons together, so read, change and remove are always offered or
	 * withheld as a group.
	 */
	void setButtonsEnabled(boolean enabled) {
		jBRead.setEnabled(enabled);
		jBChange.setEnabled(enabled);
		jBRemove.setEnabled(enabled);
	}

	/** Reads the meter through the gateway. */
	public void jBRead_actionPerformed(ActionEvent e) {
		// save() runs first so the reader is built on the address, baud rate and parity now in the
		// fields, not on those loaded by the last init().
		save();
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3MBusReader(mBusDevice, false));
		msl3MBusPanel.start(list);
	}

	/** Gives the meter a new primary address and baud rate. */
	public void jBChange_actionPerformed(ActionEvent e) {
		save();
		// The new values go into their own setters, so the current address and baud rate that
		// save() just stored stay on the device next to them when the writer is created.
		mBusDevice.setAddressNew(jTFAddressNew.getInt());
		mBusDevice.setBaudNew(jTFBaudNew.getInt());
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3MBusWriter(mBusDevice));
		msl3MBusPanel.start(list);
	}

	/** Removes the meter from the configuration. */
	public void jBRemove_actionPerformed(ActionEvent e) {
		// No save() runs here. The meter is taken out of its MSL 3 device's M-Bus configuration,
		// and the owning panel is then refreshed through its init().
		mBusDevice.getMSL3Device().getMBusConfig().removeMSL3MBusDevice(mBusDevice);
		msl3MBusPanel.init();
	}
}

/**
 * Forwards clicks to the panel's handler; the change and remove adapters below do the same for
 * their buttons.
 */
class MSL3MBusSubPanel_jBRead_actionAdapter implements ActionListener {
	private MSL3MBusSubPanel adaptee;

	MSL3MBusSubPanel_jBRead_actionAdapter(MSL3MBusSubPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

class MSL3MBusSubPanel_jBChange_actionAdapter implements ActionListener {
	private MSL3MBusSubPanel adaptee;

	MSL3MBusSubPanel_jBChange_actionAdapter(MSL3MBusSubPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBChange_actionPerformed(e);
	}
}

class MSL3MBusSubPanel_jBRemove_actionAdapter implements ActionListener {
	private MSL3MBusSubPanel adaptee;

	MSL3MBusSubPanel_jBRemove_actionAdapter(MSL3MBusSubPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRemove_actionPerformed(e);
	}
}
