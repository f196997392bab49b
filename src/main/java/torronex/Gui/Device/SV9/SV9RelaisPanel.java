/*
 * Shows ten relay states, ten mask flags and a power-cycle button for each relay. Relay boxes and
 * power-cycle buttons act at once, each starting a single writer. The mask boxes take effect only
 * through the inherited write button, whose list holds just the mask writer. Every click goes
 * through SV9RelaisPanel_actionAdapter, which carries the relay index and an action code to
 * relais_actionPerformed.
 */
package torronex.Gui.Device.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9RelaisMaskReader;
import torronex.Device.SV9.Reader.SV9RelaisReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.Writer.SV9PowerCycleWriter;
import torronex.Device.SV9.Writer.SV9RelaisMaskWriter;
import torronex.Device.SV9.Writer.SV9SingleRelaisWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Device.Sequencer.SequencerBasicPanel;
import torronex.Gui.MainFrame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Relais des SV9: zehn Relais (ein Klick schaltet eines), die Relaismaske ("schreiben") und der
 * Power-Cycle je Relais.
 */
public class SV9RelaisPanel extends SequencerBasicPanel<SV9Device> {
	/**
	 * Sizes all three component arrays and both flag arrays built in save.
	 */
	public static final int COUNT = 10;
	JCheckBox jCBRelais[] = new JCheckBox[COUNT];
	JCheckBox jCBMask[] = new JCheckBox[COUNT];
	JButton jBPowerCycle[] = new JButton[COUNT];

	public SV9RelaisPanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Relais";
	}

	protected void initFields() {
		JLabel l1 = new JLabel("Relais");
		l1.setBounds(10, 5, 120, 20);
		jPFields.add(l1);
		JLabel l2 = new JLabel("Maske (frei)");
		l2.setBounds(140, 5, 120, 20);
		jPFields.add(l2);
		for (int i = 0; i < COUNT; i++) {
			jCBRelais[i] = new JCheckBox("Relais " + (i + 1));
			// Rows are 24 pixels apart from y 28, so relay 10 (i = 9) sits at y 244; the three
			// columns start at x 10, 140 and 270.
			jCBRelais[i].setBounds(10, 28 + i * 24, 120, 20);
			// Action code 0 switches the relay; the power-cycle button uses code 1.
			jCBRelais[i].addActionListener(new SV9RelaisPanel_actionAdapter(this, i, 0));
			jPFields.add(jCBRelais[i]);
			jCBMask[i] = new JCheckBox("Relais " + (i + 1));
			jCBMask[i].setBounds(140, 28 + i * 24, 120, 20);
			jPFields.add(jCBMask[i]);
			jBPowerCycle[i] = new JButton("Power-Cycle");
			jBPowerCycle[i].setBounds(270, 28 + i * 24, 120, 20);
			jBPowerCycle[i].addActionListener(new SV9RelaisPanel_actionAdapter(this, i, 1));
			jPFields.add(jBPowerCycle[i]);
		}
	}

	public void init() {
		for (int i = 0; i < COUNT; i++) {
			// The length check keeps a shorter device array from failing: with only nine flags,
			// box 10 shows unchecked.
			jCBRelais[i].setSelected(i < device.getRelaisFlags().length && device.getRelaisFlags()[i]);
			jCBMask[i].setSelected(i < device.getRelaisMaskFlags().length && device.getRelaisMaskFlags()[i]);
		}
	}

	public void save() {
		// Fresh arrays of exactly COUNT entries replace the device's flags, whatever length those
		// had before.
		boolean[] r = new boolean[COUNT];
		boolean[] m = new boolean[COUNT];
		for (int i = 0; i < COUNT; i++) {
			r[i] = jCBRelais[i].isSelected();
			m[i] = jCBMask[i].isSelected();
		}
		device.setRelaisFlags(r);
		device.setRelaisMaskFlags(m);
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SV9RelaisReader(device));
		list.add(new SV9RelaisMaskReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Relay states are switched one at a time on click, so only the mask is written here.
		list.add(new SV9RelaisMaskWriter(device));
		return list;
	}

	/**
	 * action 0: Relais schalten, 1: Power-Cycle
	 */
	public void relais_actionPerformed(ActionEvent e, int index, int action) {
		panel.setInActive();
		// The relay writer gets the box state after the click, so checking a box switches the
		// relay on and unchecking it switches the relay off.
		if (action == 0)
			BasicReader.startReader(this, this, this, new SV9SingleRelaisWriter(device, index, jCBRelais[index].isSelected()));
		else
			BasicReader.startReader(this, this, this, new SV9PowerCycleWriter(device, index, true));
	}
}

/**
 * Holds a relay index and action code fixed at creation, so one listener class serves all twenty
 * components.
 */
class SV9RelaisPanel_actionAdapter implements java.awt.event.ActionListener {
	SV9RelaisPanel adaptee;
	int index;
	int action;

	SV9RelaisPanel_actionAdapter(SV9RelaisPanel adaptee, int index, int action) {
		this.adaptee = adaptee;
		this.index = index;
		this.action = action;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.relais_actionPerformed(e, index, action);
	}
}
