/*
 * Lets the user send a firmware file to a sequencer. The user picks a path, which lives in a text
 * field and is copied to and from the device by init and save. Reading and writing go through the
 * reader and writer lists that this panel hands to its base class. The single reader fetches the
 * special data that holds the hardware variant. The single writer sends the update and gets a
 * reference back to this panel, whose updateReady writes a closing line.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerSpecialDataReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerUpdateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;
import torronex.Main;
import torronex.Tools.Toolbox;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;

/**
 * Firmware-Update des Sequencers: Datei waehlen, Hardware (Vario4/Vario4.1) lesen und die Datei
 * mit dem SequencerUpdateWriter uebertragen.
 */
public class SequencerUpdatePanel extends SequencerBasicPanel<SequencerDevice> {
	/**
	 * Path of the update file. It is filled from the device by init, copied back untrimmed by
	 * save, and overwritten by a file choice.
	 */
	MyTextField jTFFile = new MyTextField();
	JButton jBSelect = new JButton();

	public SequencerUpdatePanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Firmware update";
	}

	protected void initFields() {
		addField("Datei:", jTFFile, 0, 0, 345);
		jBSelect.setText("Auswahl");
		jBSelect.setBounds(150, 35, 125, 21);
		// The adapter class at the end of this file forwards the click to
		// jBSelect_actionPerformed.
		jBSelect.addActionListener(new SequencerUpdatePanel_jBSelect_actionAdapter(this));
		jPFields.add(jBSelect);
		jBWrite.setText("Update starten");
	}

	public void init() {
		// With no stored file the field keeps whatever text it already holds.
		if (device.getUpdateFile() != null)
			jTFFile.setText(device.getUpdateFile());
	}

	public void save() {
		device.setUpdateFile(jTFFile.getText());
	}

	/**
	 * Die Hardware (Vario4 oder Vario4.1) steht in der Slave-ID
	 */
	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// The only reader, so a read fetches nothing but the special data.
		list.add(new SequencerSpecialDataReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		SequencerUpdateWriter writer = new SequencerUpdateWriter(device);
		// The writer is given this panel, so it holds a way back to updateReady.
		writer.setSequencerUpdatePanel(this);
		list.add(writer);
		return list;
	}

	/**
	 * Every change notice is ignored, so device changes do not refresh this panel.
	 */
	public void dataChanged(Object source, int type) {
	}

	/**
	 * Das Geraet hat sich nach dem Update ueber TCP wieder gemeldet
	 */
	public void updateReady() {
		write(this, "UPDATE READY\r\n");
	}

	public void jBSelect_actionPerformed(ActionEvent e) {
		// The chooser starts in the folder Main.getStartPath gives for this device.
		String s = Toolbox.selectFile(frame, Main.getStartPath(device));
		// A null or empty result, as on a cancelled choice, leaves the current path untouched.
		if (s != null && s.length() > 0) {
			jTFFile.setText(s);
		}
	}
}

/**
 * Plain forwarder from the button's ActionListener to jBSelect_actionPerformed.
 */
class SequencerUpdatePanel_jBSelect_actionAdapter implements java.awt.event.ActionListener {
	SequencerUpdatePanel adaptee;

	SequencerUpdatePanel_jBSelect_actionAdapter(SequencerUpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSelect_actionPerformed(e);
	}
}
