/*
 * Shows and edits the Sequencer's basic data: identifier, serial number, version, device time,
 * modem type and connect password. init() copies the device values into the fields, and save()
 * copies them back into the device. readers() and writers() list the transfers the base panel runs
 * against the device. The Reset-Box button is handled apart from those lists: it starts its own
 * single writer through BasicReader.startReader. Version and device time are only shown, and
 * save() replaces the device time with the PC clock, so whatever the time field shows never gets
 * written back.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerDateReader;
import torronex.Device.Sequencer.Reader.SequencerIdentifierReader;
import torronex.Device.Sequencer.Reader.SequencerDeviceInfoReader;
import torronex.Device.Sequencer.Reader.SequencerSerialReader;
import torronex.Device.Sequencer.Reader.SequencerVersionNrReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerConnectPasswordWriter;
import torronex.Device.Sequencer.Writer.SequencerDateWriter;
import torronex.Device.Sequencer.Writer.SequencerIdentifierWriter;
import torronex.Device.Sequencer.Writer.SequencerModemTypeWriter;
import torronex.Device.Sequencer.Writer.SequencerResetBoxWriter;
import torronex.Device.Sequencer.Writer.SequencerSerialWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;

/**
 * Geraetedaten des Sequencers: Kennung, Seriennummer, Version, Uhrzeit (beim Schreiben die
 * PC-Zeit), Modemtyp, Passwort und die Reset-Box.
 */
public class SequencerDataPanel extends SequencerBasicPanel<SequencerDevice> {
	MyTextField jTFIdentifier = new MyTextField();
	MyTextField jTFSerial = new MyTextField();
	MyTextField jTFVersion = new MyTextField();
	MyTextField jTFTime = new MyTextField();
	/**
	 * The selected index is the modem type number kept in the device info. Index 0 ("-") also
	 * stands for any value outside 0 to 4.
	 */
	JComboBox<String> jCBModemType = new JComboBox<String>(new String[] { "-", "Analog", "ISDN", "GSM", "Ethernet" });
	MyTextField jTFConnectPassword = new MyTextField();
	JButton jBResetBox = new JButton();

	public SequencerDataPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Gerätedaten";
	}

	protected void initFields() {
		addField("Kennung:", jTFIdentifier, 0, 0, 200);
		addField("Seriennummer:", jTFSerial, 1, 0, 120);
		addField("Version:", jTFVersion, 2, 0, 80);
		// Version is display-only, and writers() has no version writer.
		jTFVersion.setEditable(false);
		addField("Gerätezeit:", jTFTime, 3, 0, 150);
		// Read-only because save() always replaces the device time with the PC time.
		jTFTime.setEditable(false);
		addField("Modemtyp:", jCBModemType, 4, 0, 120);
		addField("Passwort:", jTFConnectPassword, 5, 0, 120);
		jBResetBox.setText("Reset-Box");
		// Placed at absolute coordinates in jPFields, not through addField, so it sits outside the
		// label and field grid.
		jBResetBox.setBounds(150, 165, 120, 22);
		jBResetBox.addActionListener(new SequencerDataPanel_jBResetBox_actionAdapter(this));
		jPFields.add(jBResetBox);
	}

	public void init() {
		jTFIdentifier.setText(device.nvl(device.getIdentifier()));
		jTFSerial.setText(device.nvl(device.getSerialNr()));
		jTFVersion.setText("" + device.getVersion());
		// A time of 0 or less counts as unset and leaves the field empty rather than formatting
		// the epoch.
		jTFTime.setText(device.getTime() > 0 ? Toolbox.getTimeString(device.getTime()) : "");
		int m = device.getDeviceInfo().getModemType();
		// The index is clamped so an unknown type cannot throw. For example, m = 7 fails m <= 4
		// and selects index 0 ("-"), while m = 3 selects "GSM".
		jCBModemType.setSelectedIndex(m >= 0 && m <= 4 ? m : 0);
		jTFConnectPassword.setText(device.nvl(device.getConnectPassword()));
	}

	public void save() {
		device.setIdentifier(jTFIdentifier.getText());
		device.setSerialNr(jTFSerial.getText());
		device.getDeviceInfo().setModemType(jCBModemType.getSelectedIndex());
		device.setConnectPassword(jTFConnectPassword.getText());
		// The device time is set to the PC clock at the moment of saving, so SequencerDateWriter
		// sends that moment, not the displayed reading.
		device.setTime(System.currentTimeMillis());
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerIdentifierReader(device));
		list.add(new SequencerSerialReader(device));
		list.add(new SequencerVersionNrReader(device));
		list.add(new SequencerDateReader(device));
		list.add(new SequencerDeviceInfoReader(device));
		return list;
	}

	/**
	 * These mirror readers() except for version, which is never written. Modem type goes out
	 * through its own writer, while SequencerDeviceInfoReader brings it in.
	 */
	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerIdentifierWriter(device));
		list.add(new SequencerSerialWriter(device));
		list.add(new SequencerDateWriter(device));
		list.add(new SequencerModemTypeWriter(device));
		list.add(new SequencerConnectPasswordWriter(device));
		return list;
	}

	public void jBResetBox_actionPerformed(ActionEvent e) {
		// Deactivates the main panel before the reset writer runs. This writer goes through
		// startReader directly rather than through writers().
		panel.setInActive();
		BasicReader.startReader(this, this, this, new SequencerResetBoxWriter(device));
	}
}

/**
 * Forwards button clicks to jBResetBox_actionPerformed on the owning panel.
 */
class SequencerDataPanel_jBResetBox_actionAdapter implements java.awt.event.ActionListener {
	SequencerDataPanel adaptee;

	SequencerDataPanel_jBResetBox_actionAdapter(SequencerDataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBResetBox_actionPerformed(e);
	}
}
