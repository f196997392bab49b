/*
 * Shows the extra settings of a sequencer device and lets the user edit part of them. Three check
 * boxes hold the reset-button options, which the user can change. The temperature alarm box and
 * the rest time field are read-only. init copies all five values from the device's VarioData, and
 * save writes back only the three editable flags. Three readers refresh the reset-button data, the
 * temperature alarm and the rest time. The single reset-button writer sends the edited flags, so
 * the two read-only values only ever flow from device to screen.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerResetButtonReader;
import torronex.Device.Sequencer.Reader.SequencerVarioRestTimeReader;
import torronex.Device.Sequencer.Reader.SequencerVarioTempAlertReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.VarioData;
import torronex.Device.Sequencer.Writer.SequencerResetButtonWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

import javax.swing.JCheckBox;

/**
 * Vario-Zusaetze des Sequencers: Reset-Taste (Sicherung, Alarmrelais 1 und 2),
 * Temperaturalarm und Restzeit.
 */
public class SequencerVarioPanel extends SequencerBasicPanel<SequencerDevice> {
	/**
	 * One of the three boxes whose state save copies into VarioData.
	 */
	JCheckBox jCBSave = new JCheckBox("Sicherungsfunktion");
	JCheckBox jCBAlertRelais1 = new JCheckBox("Alarmrelais 1 schalten");
	JCheckBox jCBAlertRelais2 = new JCheckBox("Alarmrelais 2 schalten");
	/**
	 * Only displayed; initFields disables it, so it changes only through init.
	 */
	JCheckBox jCBTempAlert = new JCheckBox("Temperaturalarm");
	MyTextField jTFRestTime = new MyTextField();

	public SequencerVarioPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Vario";
	}

	protected void initFields() {
		jCBSave.setBounds(10, 10, 250, 20);
		jCBAlertRelais1.setBounds(10, 35, 250, 20);
		jCBAlertRelais2.setBounds(10, 60, 250, 20);
		jCBTempAlert.setBounds(10, 85, 250, 20);
		// Disabled because save never writes the temperature alarm back; it is set by the reader.
		jCBTempAlert.setEnabled(false);
		jPFields.add(jCBSave);
		jPFields.add(jCBAlertRelais1);
		jPFields.add(jCBAlertRelais2);
		jPFields.add(jCBTempAlert);
		addField("Restzeit:", jTFRestTime, 4, 0, 60);
		// Not editable for the same reason: the rest time comes only from the device and save
		// ignores it.
		jTFRestTime.setEditable(false);
	}

	public void init() {
		// All values come from the same VarioData object that save later writes to.
		VarioData v = device.getVarioData();
		jCBSave.setSelected(v.isSaveFunction());
		jCBAlertRelais1.setSelected(v.isSwitchAlertRelais1());
		jCBAlertRelais2.setSelected(v.isSwitchAlertRelais2());
		jCBTempAlert.setSelected(v.isTempAlert());
		// The number is turned into text by string concatenation.
		jTFRestTime.setText("" + v.getRestTime());
	}

	/**
	 * Only the three editable flags are copied, so the alarm and rest time in VarioData are left
	 * as they were.
	 */
	public void save() {
		VarioData v = device.getVarioData();
		v.setSaveFunction(jCBSave.isSelected());
		v.setSwitchAlertRelais1(jCBAlertRelais1.isSelected());
		v.setSwitchAlertRelais2(jCBAlertRelais2.isSelected());
	}

	protected ArrayList<BasicReader> readers() {
		// Three readers, one per group of values shown, so one read refreshes the whole panel.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerResetButtonReader(device));
		list.add(new SequencerVarioTempAlertReader(device));
		list.add(new SequencerVarioRestTimeReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// A single writer matches the three flags save stores; nothing else on this panel is sent.
		list.add(new SequencerResetButtonWriter(device));
		return list;
	}
}
