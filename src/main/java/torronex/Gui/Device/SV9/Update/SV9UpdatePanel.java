/*
 * Lets the user pick a firmware file and send it to the SV9 through the inherited read and write
 * buttons. Read fetches the version number. Write, relabelled as update start, runs save to store
 * the path in the device, then runs SV9UpdateWriter with the path currently in the field. Labels
 * come from the SV9 resource bundle. Data changes do not refresh the fields here; only
 * notifications of type 41 add a line to the protocol.
 */
package torronex.Gui.Device.SV9.Update;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9VersionNrReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.Writer.SV9UpdateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.Sequencer.SequencerBasicPanel;
import torronex.Gui.MainFrame;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;

/**
 * Firmware-Update des SV9: Datei waehlen, Version lesen und die Datei mit dem SV9UpdateWriter
 * uebertragen.
 */
public class SV9UpdatePanel extends SequencerBasicPanel<SV9Device> {
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.SV9.Res");
	MyTextField jTFFile = new MyTextField();
	JButton jBSelect = new JButton();

	public SV9UpdatePanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Firmware update";
	}

	protected void initFields() {
		addField(res.getString("datei") + ":", jTFFile, 0, 0, 345);
		jBSelect.setText(res.getString("auswahl"));
		jBSelect.setBounds(150, 35, 125, 21);
		jBSelect.addActionListener(new SV9UpdatePanel_jBSelect_actionAdapter(this));
		jPFields.add(jBSelect);
		// Relabels the inherited write button, so jBWrite_actionPerformed in SequencerBasicPanel
		// starts the update.
		jBWrite.setText(res.getString("update_starten"));
	}

	public void init() {
		// A null stored path leaves whatever the field already holds.
		if (device.getUpdateFile() != null)
			jTFFile.setText(device.getUpdateFile());
	}

	public void save() {
		device.setUpdateFile(jTFFile.getText());
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SV9VersionNrReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// The path is taken from the field when the list is built, which happens after save has
		// copied it to the device.
		list.add(new SV9UpdateWriter(device, jTFFile.getText()));
		return list;
	}

	public void dataChanged(Object source, int type) {
		// Replaces the base behaviour of calling init on every data change.
		if (type == 41)
			write(this, "UPDATE READY\r\n");
	}

	public void jBSelect_actionPerformed(ActionEvent e) {
		String s = Toolbox.selectFile(frame, Main.getStartPath(device));
		// A null or empty result, as from a cancelled choice, leaves the previous path in the
		// field.
		if (s != null && s.length() > 0) {
			jTFFile.setText(s);
		}
	}
}

class SV9UpdatePanel_jBSelect_actionAdapter implements java.awt.event.ActionListener {
	SV9UpdatePanel adaptee;

	SV9UpdatePanel_jBSelect_actionAdapter(SV9UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSelect_actionPerformed(e);
	}
}
