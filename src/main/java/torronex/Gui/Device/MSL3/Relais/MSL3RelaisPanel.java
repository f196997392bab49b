/*
 * Shows a row of eight checkboxes for the internal relays, a row of eight for the extension
 * relays, and four trigger fields. A click on one checkbox at once switches only that relay and
 * then reads its relay group back. init and save copy all flags and triggers between panel and
 * device. The readers and writers lists transfer all of them together. Each checkbox adapter
 * carries the relay index and whether the box belongs to the extension row.
 */
package torronex.Gui.Device.MSL3.Relais;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3ExternRelaisReader;
import torronex.Device.MSL3.Reader.MSL3RelaisReader;
import torronex.Device.MSL3.Reader.MSL3RelaisTriggerReader;
import torronex.Device.MSL3.Writer.MSL3ExternRelaisWriter;
import torronex.Device.MSL3.Writer.MSL3RelaisTriggerWriter;
import torronex.Device.MSL3.Writer.MSL3RelaisWriter;
import torronex.Device.MSL3.Writer.MSL3SingleExternRelaisWriter;
import torronex.Device.MSL3.Writer.MSL3SingleRelaisWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.MSL3.MSL3BasicPanel;
import torronex.Gui.Device.MSL3.MSL3InputPanel;
import torronex.Gui.MainFrame;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Relays of an MSL 3 (coils 100-107) and of its relay extension (coils 108-115): a click switches
 * one relay at once; "schreiben" writes all of them and the four relay triggers (slot 1-32 that
 * switches relay 1-4, 0 = none).
 */
public class MSL3RelaisPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	public static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * Index i holds relay i+1 of the internal row.
	 */
	JCheckBox[] jCBRelais = new JCheckBox[8];
	JCheckBox[] jCBExternRelais = new JCheckBox[8];
	/**
	 * One field per relay trigger, each bounded to 0..32.
	 */
	RTIntField[] jTFTrigger = new RTIntField[4];

	public MSL3RelaisPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return res.getString("relais");
	}

	protected void jbInitForm() throws Exception {
		JPanel intern = new JPanel(new GridLayout(1, 8));
		JPanel extern = new JPanel(new GridLayout(1, 8));
		for (int i = 0; i < 8; i++) {
			// Labels are 1-based, while the index passed to the adapter is 0-based.
			jCBRelais[i] = new JCheckBox("" + (i + 1));
			jCBRelais[i].addActionListener(new MSL3RelaisPanel_jCBRelais_actionAdapter(this, i, false));
			intern.add(jCBRelais[i]);
			jCBExternRelais[i] = new JCheckBox("" + (i + 1));
			jCBExternRelais[i].addActionListener(new MSL3RelaisPanel_jCBRelais_actionAdapter(this, i, true));
			extern.add(jCBExternRelais[i]);
		}
		addRow(res.getString("intern"), intern);
		addRow(res.getString("extern"), extern);
		for (int i = 0; i < 4; i++) {
			jTFTrigger[i] = new RTIntField(0, 32);
			jTFTrigger[i].setColumns(4);
			addRow(res.getString("ausloeser_relais") + " " + (i + 1), jTFTrigger[i]);
		}
	}

	public void init() {
		for (int i = 0; i < 8; i++) {
			// A flag array shorter than 8 leaves the missing relays unchecked; with length 4,
			// relays 5-8 show off.
			jCBRelais[i].setSelected(i < device.getRelaisFlags().length && device.getRelaisFlags()[i]);
			jCBExternRelais[i].setSelected(i < device.getExternRelaisFlags().length && device.getExternRelaisFlags()[i]);
		}
		jTFTrigger[0].setValue(device.getRelaisTrigger1());
		jTFTrigger[1].setValue(device.getRelaisTrigger2());
		jTFTrigger[2].setValue(device.getRelaisTrigger3());
		jTFTrigger[3].setValue(device.getRelaisTrigger4());
	}

	public void save() {
		// Always saves exactly eight flags per row, whatever length the device had before.
		boolean[] relais = new boolean[8];
		boolean[] extern = new boolean[8];
		for (int i = 0; i < 8; i++) {
			relais[i] = jCBRelais[i].isSelected();
			extern[i] = jCBExternRelais[i].isSelected();
		}
		device.setRelaisFlags(relais);
		device.setExternRelaisFlags(extern);
		device.setRelaisTrigger1(jTFTrigger[0].getInt());
		device.setRelaisTrigger2(jTFTrigger[1].getInt());
		device.setRelaisTrigger3(jTFTrigger[2].getInt());
		device.setRelaisTrigger4(jTFTrigger[3].getInt());
	}

	protected boolean showsChange(int type) {
		return type == 1111 || type == 1118 || type == 2021;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3RelaisReader(device));
		list.add(new MSL3ExternRelaisReader(device));
		list.add(new MSL3RelaisTriggerReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3RelaisWriter(device));
		list.add(new MSL3ExternRelaisWriter(device));
		list.add(new MSL3RelaisTriggerWriter(device));
		return list;
	}

	/** Switches one relay and reads the relays back. */
	public void jCBRelais_actionPerformed(int index, boolean extern) {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		if (extern) {
			// Sends the checkbox's new state for this one relay; the reader follows the writer in
			// the list, so the row is refreshed from the device afterwards.
			list.add(new MSL3SingleExternRelaisWriter(device, index, jCBExternRelais[index].isSelected()));
			list.add(new MSL3ExternRelaisReader(device));
		} else {
			list.add(new MSL3SingleRelaisWriter(device, index, jCBRelais[index].isSelected()));
			list.add(new MSL3RelaisReader(device));
		}
		start(list);
	}
}

/**
 * Ties one checkbox to its relay index and row for jCBRelais_actionPerformed.
 */
class MSL3RelaisPanel_jCBRelais_actionAdapter implements ActionListener {
	private MSL3RelaisPanel adaptee;
	private int index;
	private boolean extern;

	MSL3RelaisPanel_jCBRelais_actionAdapter(MSL3RelaisPanel adaptee, int index, boolean extern) {
		this.adaptee = adaptee;
		this.index = index;
		this.extern = extern;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jCBRelais_actionPerformed(index, extern);
	}
}
