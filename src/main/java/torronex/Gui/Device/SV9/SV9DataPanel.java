/*
 * Shows and edits the SV9's general device data on top of SequencerBasicPanel. readers() fills the
 * device object, init copies it into the fields, save copies the editable fields back, and
 * writers() sends the identifier, clock, measure period and telephone list. Serial number,
 * version, type, period bounds and inputs are only read, so their fields are locked and save
 * ignores them. A separate button starts a single writer that deletes the stored periods.
 */
package torronex.Gui.Device.SV9;

import torronex.Device.Common.BasicReader;
import torronex.Device.SV9.Reader.SV9DateReader;
import torronex.Device.SV9.Reader.SV9FirstPeriodReader;
import torronex.Device.SV9.Reader.SV9IdentifierReader;
import torronex.Device.SV9.Reader.SV9InputReader;
import torronex.Device.SV9.Reader.SV9LastPeriodReader;
import torronex.Device.SV9.Reader.SV9MeasurePeriodReader;
import torronex.Device.SV9.Reader.SV9SerialReader;
import torronex.Device.SV9.Reader.SV9TypeReader;
import torronex.Device.SV9.Reader.SV9VersionNrReader;
import torronex.Device.SV9.SV9Device;
import torronex.Device.SV9.Writer.SV9DateWriter;
import torronex.Device.SV9.Writer.SV9DelPeriodWriter;
import torronex.Device.SV9.Writer.SV9IdentifierWriter;
import torronex.Device.SV9.Writer.SV9MeasurePeriodWriter;
import torronex.Device.SV9.Writer.SV9TelephoneWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.Sequencer.SequencerBasicPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.Toolbox;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;

/**
 * Geraetedaten des SV9: Kennung, Seriennummer, Version, Typ, Uhrzeit (beim Schreiben die PC-Zeit),
 * Messperiode, erste und letzte Periode, Eingaenge und die Telefonliste; Perioden loeschen.
 */
public class SV9DataPanel extends SequencerBasicPanel<SV9Device> {
	MyTextField jTFIdentifier = new MyTextField();
	MyTextField jTFSerial = new MyTextField();
	MyTextField jTFVersion = new MyTextField();
	MyTextField jTFType = new MyTextField();
	MyTextField jTFTime = new MyTextField();
	MyTextField jTFMeasurePeriod = new MyTextField();
	MyTextField jTFFirstPeriod = new MyTextField();
	MyTextField jTFLastPeriod = new MyTextField();
	MyTextField jTFInputs = new MyTextField();
	/**
	 * One field per telephone entry, sized by SV9Device.TELEPHONE_COUNT; init and save index
	 * device.telephone() with the same bound.
	 */
	MyTextField jTFTelephone[] = new MyTextField[SV9Device.TELEPHONE_COUNT];
	JButton jBDelPeriod = new JButton();

	public SV9DataPanel(MainFrame frame, BasicMainPanel panel, SV9Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "Gerätedaten";
	}

	protected void initFields() {
		addField("Kennung:", jTFIdentifier, 0, 0, 170);
		addField("Seriennummer:", jTFSerial, 1, 0, 120);
		addField("Version:", jTFVersion, 2, 0, 80);
		addField("Typ:", jTFType, 3, 0, 80);
		addField("Gerätezeit:", jTFTime, 4, 0, 150);
		addField("Messperiode (min):", jTFMeasurePeriod, 5, 0, 50);
		addField("Erste Periode:", jTFFirstPeriod, 6, 0, 150);
		addField("Letzte Periode:", jTFLastPeriod, 7, 0, 150);
		addField("Eingänge 1/2:", jTFInputs, 8, 0, 80);
		jTFSerial.setEditable(false);
		jTFVersion.setEditable(false);
		jTFType.setEditable(false);
		jTFTime.setEditable(false);
		jTFFirstPeriod.setEditable(false);
		jTFLastPeriod.setEditable(false);
		jTFInputs.setEditable(false);
		for (int i = 0; i < jTFTelephone.length; i++) {
			jTFTelephone[i] = new MyTextField();
			// Telephone fields go in the second column, one per row from row 0, beside the device
			// data in the first column.
			addField("Telefon " + (i + 1) + ":", jTFTelephone[i], i, 1, 150);
		}
		jBDelPeriod.setText("Perioden löschen");
		// Placed at the field position of row 6 in the second column, x 480 and y 160.
		jBDelPeriod.setBounds(480, 160, 150, 22);
		jBDelPeriod.addActionListener(new SV9DataPanel_jBDelPeriod_actionAdapter(this));
		jPFields.add(jBDelPeriod);
	}

	public void init() {
		// Fields are refilled from the device on every data change the base class passes on, so
		// edits that have not been saved are overwritten.
		jTFIdentifier.setText(device.nvl(device.getIdentifier()));
		jTFSerial.setText(device.nvl(device.getSerialNr()));
		jTFVersion.setText("" + device.getVersionNr());
		jTFType.setText("" + device.getSv9Type());
		jTFTime.setText(time(device.getTime()));
		jTFMeasurePeriod.setText("" + device.getMeasurePeriod());
		jTFFirstPeriod.setText(time(device.getFirstPeriod()));
		jTFLastPeriod.setText(time(device.getLastPeriod()));
		// The first two input flags show as digits, e.g. {true, false} gives "1 / 0"; at least two
		// flags are expected.
		jTFInputs.setText((device.getInputFlags()[0] ? "1" : "0") + " / " + (device.getInputFlags()[1] ? "1" : "0"));
		for (int i = 0; i < jTFTelephone.length; i++)
			jTFTelephone[i].setText(device.nvl(device.telephone()[i]));
	}

	/**
	 * Times of 0 or below count as unset and show as an empty field instead of a formatted time.
	 */
	String time(long t) {
		return t > 0 ? Toolbox.getTimeString(t) : "";
	}

	public void save() {
		device.setIdentifier(jTFIdentifier.getText());
		// toInt turns unparsable text into 0, so an empty measure-period field saves 0.
		device.setMeasurePeriod(toInt(jTFMeasurePeriod.getText()));
		// The device clock is always set to the PC time at the moment of saving, ignoring the
		// read-only time field; the writer list that follows includes SV9DateWriter.
		device.setTime(System.currentTimeMillis());
		for (int i = 0; i < jTFTelephone.length; i++)
			device.telephone()[i] = jTFTelephone[i].getText();
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Nine reads, one for each device-data field; the telephone list has no reader here.
		list.add(new SV9IdentifierReader(device));
		list.add(new SV9SerialReader(device));
		list.add(new SV9VersionNrReader(device));
		list.add(new SV9TypeReader(device));
		list.add(new SV9DateReader(device));
		list.add(new SV9MeasurePeriodReader(device));
		list.add(new SV9FirstPeriodReader(device));
		list.add(new SV9LastPeriodReader(device));
		list.add(new SV9InputReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Only the editable values are written; the time sent is the one save has just set.
		list.add(new SV9IdentifierWriter(device));
		list.add(new SV9DateWriter(device));
		list.add(new SV9MeasurePeriodWriter(device));
		list.add(new SV9TelephoneWriter(device));
		return list;
	}

	public void jBDelPeriod_actionPerformed(ActionEvent e) {
		// Disables the main panel first; SequencerBasicPanel.isReady enables it again when the
		// delete writer is done.
		panel.setInActive();
		BasicReader.startReader(this, this, this, new SV9DelPeriodWriter(device));
	}
}

/**
 * Forwards clicks on the delete button to the panel.
 */
class SV9DataPanel_jBDelPeriod_actionAdapter implements java.awt.event.ActionListener {
	SV9DataPanel adaptee;

	SV9DataPanel_jBDelPeriod_actionAdapter(SV9DataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBDelPeriod_actionPerformed(e);
	}
}
