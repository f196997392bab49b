/*
 * Edits the general settings of an MSL 3 through the read/write cycle of MSL3BasicPanel. init
 * copies the values from the device into the fields. save copies the editable values back, but it
 * only remembers the requested device address in newDeviceAddress. writers() appends an address
 * writer as the last step, and only when the address differs from the device's current one. When
 * that writer reports change code 39, dataChanged puts the new address into the device and passes
 * it to deviceAddressChangeListener. The buttons for the time and the password start their own
 * short lists through start().
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigPeriodReader;
import torronex.Device.MSL3.Reader.MSL3DateReader;
import torronex.Device.MSL3.Reader.MSL3DeviceAddressReader;
import torronex.Device.MSL3.Reader.MSL3IdentifierReader;
import torronex.Device.MSL3.Reader.MSL3SerialReader;
import torronex.Device.MSL3.Reader.MSL3VersionNrReader;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigPeriodWriter;
import torronex.Device.MSL3.Writer.MSL3ConnectPasswordWriter;
import torronex.Device.MSL3.Writer.MSL3DateWriter;
import torronex.Device.MSL3.Writer.MSL3DeviceAddressWriter;
import torronex.Device.MSL3.Writer.MSL3IdentifierWriter;
import torronex.Device.MSL3.Writer.MSL3PasswordWriter;
import torronex.Device.MSL3.Writer.MSL3SerialWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.DeviceAddressChangeListener;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * General settings of an MSL 3: identifier, serial number, Modbus device address, version, device
 * time, passwords and log period. A new device address is written last, and the device and the
 * "Gerät" tab take it over once the MSL 3 has acknowledged it.
 */
public class MSL3DataPanel extends MSL3BasicPanel implements DeviceAddressChangeListener {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	MyTextField jTFIdentifier = new MyTextField();
	MyTextField jTFSerialNr = new MyTextField();
	/**
	 * Accepts only device addresses from 1 to 247.
	 */
	RTIntField jTFDeviceAddress = new RTIntField(1, 247);
	MyTextField jTFVersion = new MyTextField();
	MyTextField jTFTime = new MyTextField();
	MyTextField jTFConnectPassword = new MyTextField();
	SelectPeriod selectPeriod = new SelectPeriod();
	JButton jBSetTime = new JButton();
	JButton jBPassword = new JButton();
	/**
	 * Receives the new address after the MSL 3 has acknowledged it; it may be null, in which case
	 * nobody is told.
	 */
	DeviceAddressChangeListener deviceAddressChangeListener = null;
	/**
	 * Set by save() and read by writers() and dataChanged; 0 means no address has been requested
	 * yet.
	 */
	int newDeviceAddress = 0;

	public MSL3DataPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("einstellungen");
	}

	public void setDeviceAddressChangeListener(DeviceAddressChangeListener listener) {
		deviceAddressChangeListener = listener;
	}

	/** The device address was changed on the "Gerät" tab. */
	public void deviceAddressChanged(int deviceAddress) {
		jTFDeviceAddress.setValue(deviceAddress);
	}

	protected void jbInitForm() throws Exception {
		jTFVersion.setEditable(false);
		jTFTime.setEditable(false);
		jTFIdentifier.setColumns(30);
		jBSetTime.setText(res.getString("zeit_setzen"));
		jBSetTime.addActionListener(new MSL3DataPanel_jBSetTime_actionAdapter(this));
		jBPassword.setText(res.getString("passwort_aendern"));
		jBPassword.addActionListener(new MSL3DataPanel_jBPassword_actionAdapter(this));
		addRow(res.getString("kennung"), jTFIdentifier);
		addRow(res.getString("seriennummer"), jTFSerialNr);
		addRow(res.getString("geraeteadresse"), jTFDeviceAddress);
		addRow(res.getString("version"), jTFVersion);
		JPanel time = new JPanel();
		jTFTime.setColumns(16);
		time.add(jTFTime);
		time.add(jBSetTime);
		addRow(res.getString("geraetezeit"), time);
		addRow(res.getString("verbindungspasswort"), jTFConnectPassword);
		addRow(res.getString("logperiode"), selectPeriod);
		addRow("", jBPassword);
	}

	public void init() {
		jTFIdentifier.setText(device.nvl(device.getIdentifier()));
		jTFSerialNr.setText(device.nvl(device.getSerialNr()));
		jTFDeviceAddress.setValue(device.getDeviceAddress());
		jTFVersion.setText("" + device.getSoftwareVersion());
		// A time of 0 or less leaves the field empty instead of formatting it.
		jTFTime.setText(device.getTime() > 0 ? Toolbox.getTimeString(device.getTime()) : "");
		jTFConnectPassword.setText(device.nvl(device.getConnectPassword()));
		selectPeriod.setValue(device.getChannelConfig().getPeriod());
	}

	/**
	 * Version and time are read only and are never copied back. The device address is not set on
	 * the device here; the device keeps its old address until the writer has been acknowledged.
	 */
	public void save() {
		device.setIdentifier(jTFIdentifier.getText());
		device.setSerialNr(jTFSerialNr.getText());
		device.setConnectPassword(jTFConnectPassword.getText());
		device.getChannelConfig().setPeriod(selectPeriod.getValue());
		newDeviceAddress = jTFDeviceAddress.getInt();
	}

	/**
	 * Code 39 is among these, so the form is refreshed once the address writer has finished.
	 */
	protected boolean showsChange(int type) {
		return type == 1 || type == 20 || type == 35 || type == 39 || type == 40 || type == 1700;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3IdentifierReader(device));
		list.add(new MSL3SerialReader(device));
		list.add(new MSL3DeviceAddressReader(device));
		list.add(new MSL3VersionNrReader(device));
		list.add(new MSL3DateReader(device));
		list.add(new MSL3ChannelConfigPeriodReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3IdentifierWriter(device));
		list.add(new MSL3SerialWriter(device));
		list.add(new MSL3ConnectPasswordWriter(device));
		list.add(new MSL3ChannelConfigPeriodWriter(device));
		// Example: with the device at address 1, a field value of 5 adds a writer for 5, while a
		// value of 1 adds none. The 0 left before any save() also adds none. Values from 1 to 247
		// fit into the char cast.
		if (newDeviceAddress > 0 && newDeviceAddress != device.getDeviceAddress()) {
			list.add(new MSL3DeviceAddressWriter(device, (char) newDeviceAddress));
		}
		return list;
	}

	/** Takes over the new device address once the MSL 3 has acknowledged it. */
	public void dataChanged(Object source, int type) {
		// The address is stored before super.dataChanged queues init(), so the refreshed form
		// shows the new address.
		if (type == 39 && source instanceof MSL3DeviceAddressWriter) {
			device.setDeviceAddress(newDeviceAddress);
			if (deviceAddressChangeListener != null) {
				deviceAddressChangeListener.deviceAddressChanged(newDeviceAddress);
			}
		}
		super.dataChanged(source, type);
	}

	/** Writes the clock of this computer into the device. */
	public void jBSetTime_actionPerformed(ActionEvent e) {
		// The writer sends the time just stored on the device; the reader that follows fetches the
		// device clock back, so the field shows what the MSL 3 actually holds.
		device.setTime(System.currentTimeMillis());
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3DateWriter(device));
		list.add(new MSL3DateReader(device));
		start(list);
	}

	/** Asks for the device password and writes it. */
	public void jBPassword_actionPerformed(ActionEvent e) {
		String password = PasswordDialog.showDialog(this, device.getPassword());
		// A null result from the dialog starts nothing and leaves the device password unchanged.
		if (password != null) {
			device.setPassword(password);
			ArrayList<BasicReader> list = new ArrayList<BasicReader>();
			list.add(new MSL3PasswordWriter(device));
			start(list);
		}
	}

	/**
	 * The extra buttons are disabled too, so no second job can start while one is running.
	 */
	public void setInActive() {
		super.setInActive();
		jBSetTime.setEnabled(false);
		jBPassword.setEnabled(false);
	}

	public void setActive() {
		super.setActive();
		jBSetTime.setEnabled(true);
		jBPassword.setEnabled(true);
	}
}

class MSL3DataPanel_jBSetTime_actionAdapter implements ActionListener {
	private MSL3DataPanel adaptee;

	MSL3DataPanel_jBSetTime_actionAdapter(MSL3DataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSetTime_actionPerformed(e);
	}
}

class MSL3DataPanel_jBPassword_actionAdapter implements ActionListener {
	private MSL3DataPanel adaptee;

	MSL3DataPanel_jBPassword_actionAdapter(MSL3DataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBPassword_actionPerformed(e);
	}
}
