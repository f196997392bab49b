/*
 * Switches the Sequencer's eight internal and eight external relays. Each checkbox click
 * immediately starts a single-relay writer for that relay, with the new checkbox state. save()
 * plus writers() instead send all sixteen states at once. init() shows the flags last read from
 * the device, which come from the two readers.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerExternRelaisReader;
import torronex.Device.Sequencer.Reader.SequencerRelaisReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerExternRelaisWriter;
import torronex.Device.Sequencer.Writer.SequencerRelaisWriter;
import torronex.Device.Sequencer.Writer.SequencerSingleExternRelaisWriter;
import torronex.Device.Sequencer.Writer.SequencerSingleRelaisWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Relais des Sequencers: acht interne und acht externe. Ein Klick schaltet das einzelne Relais,
 * "schreiben" setzt alle.
 */
public class SequencerRelaisPanel extends SequencerBasicPanel<SequencerDevice> {
	JCheckBox jCBRelais[] = new JCheckBox[8];
	JCheckBox jCBExtern[] = new JCheckBox[8];

	public SequencerRelaisPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Relais";
	}

	protected void initFields() {
		JLabel l1 = new JLabel("Relais");
		l1.setBounds(10, 10, 140, 20);
		jPFields.add(l1);
		JLabel l2 = new JLabel("Externe Relais");
		l2.setBounds(200, 10, 140, 20);
		jPFields.add(l2);
		for (int i = 0; i < 8; i++) {
			jCBRelais[i] = new JCheckBox("Relais " + (i + 1));
			// Internal relays sit in the column at x 10 and external relays in the column at x
			// 200, with each of the eight rows 25 pixels apart.
			jCBRelais[i].setBounds(10, 35 + i * 25, 150, 20);
			// Each adapter carries the relay index and whether it is external, so one handler
			// serves all sixteen checkboxes.
			jCBRelais[i].addActionListener(new SequencerRelaisPanel_jCBRelais_actionAdapter(this, i, false));
			jPFields.add(jCBRelais[i]);
			jCBExtern[i] = new JCheckBox("Relais " + (i + 1));
			jCBExtern[i].setBounds(200, 35 + i * 25, 150, 20);
			jCBExtern[i].addActionListener(new SequencerRelaisPanel_jCBRelais_actionAdapter(this, i, true));
			jPFields.add(jCBExtern[i]);
		}
	}

	public void init() {
		for (int i = 0; i < 8; i++) {
			// The length check comes first, so a flag array shorter than eight shows the missing
			// relays as off instead of throwing.
			jCBRelais[i].setSelected(i < device.getRelaisFlags().length && device.getRelaisFlags()[i]);
			jCBExtern[i].setSelected(i < device.getExternRelaisFlags().length && device.getExternRelaisFlags()[i]);
		}
	}

	public void save() {
		// Always eight flags per group, taken from the checkboxes.
		boolean[] r = new boolean[8];
		boolean[] e = new boolean[8];
		for (int i = 0; i < 8; i++) {
			r[i] = jCBRelais[i].isSelected();
			e[i] = jCBExtern[i].isSelected();
		}
		device.setRelaisFlags(r);
		device.setExternRelaisFlags(e);
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerRelaisReader(device));
		list.add(new SequencerExternRelaisReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerRelaisWriter(device));
		list.add(new SequencerExternRelaisWriter(device));
		return list;
	}

	/**
	 * Schaltet ein einzelnes Relais
	 */
	public void jCBRelais_actionPerformed(ActionEvent e, int index, boolean extern) {
		// Deactivates the main panel, then writes only the clicked relay. The state sent is the
		// checkbox state after the click.
		panel.setInActive();
		if (extern)
			BasicReader.startReader(this, this, this,
					new SequencerSingleExternRelaisWriter(device, index, jCBExtern[index].isSelected()));
		else
			BasicReader.startReader(this, this, this, new SequencerSingleRelaisWriter(device, index, jCBRelais[index].isSelected()));
	}
}

/**
 * Binds one checkbox to its relay index and group, and forwards clicks to
 * jCBRelais_actionPerformed.
 */
class SequencerRelaisPanel_jCBRelais_actionAdapter implements java.awt.event.ActionListener {
	SequencerRelaisPanel adaptee;
	int index;
	boolean extern;

	SequencerRelaisPanel_jCBRelais_actionAdapter(SequencerRelaisPanel adaptee, int index, boolean extern) {
		this.adaptee = adaptee;
		this.index = index;
		this.extern = extern;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jCBRelais_actionPerformed(e, index, extern);
	}
}
