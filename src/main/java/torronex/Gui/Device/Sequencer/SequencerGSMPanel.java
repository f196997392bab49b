/*
 * Edits the Sequencer's GSM modem settings held in the device's GSMModem object. Fields are laid
 * out in two columns: command texts in column 0, then telephone numbers, e-mail and SMS status
 * settings in column 1. init() copies every modem value into the fields. save() writes back all
 * except reception level and account balance, which are shown only. Reading and writing each run
 * as three modem transfers, listed in the same order.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.GSMModem;
import torronex.Device.Sequencer.Reader.SequencerGSMModem1Reader;
import torronex.Device.Sequencer.Reader.SequencerGSMModem2Reader;
import torronex.Device.Sequencer.Reader.SequencerGSMModem3Reader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.Writer.SequencerGSMModem1Writer;
import torronex.Device.Sequencer.Writer.SequencerGSMModem2Writer;
import torronex.Device.Sequencer.Writer.SequencerGSMModem3Writer;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

/**
 * GSM-Modem des Sequencers: Empfang, Kontostand, SMS-Befehle, Telefonnummern und SMS-Status.
 */
public class SequencerGSMPanel extends SequencerBasicPanel<SequencerDevice> {
	MyTextField jTFReceiveLevel = new MyTextField();
	MyTextField jTFKontoStand = new MyTextField();
	MyTextField jTFKonto = new MyTextField();
	MyTextField jTFChargeKonto = new MyTextField();
	MyTextField jTFRelaisOn = new MyTextField();
	MyTextField jTFRelaisOff = new MyTextField();
	MyTextField jTFReadState = new MyTextField();
	MyTextField jTFQuittung = new MyTextField();
	/**
	 * The four telephone fields are created in initFields(), so init() and save() must not run
	 * before it.
	 */
	MyTextField jTFTelephone[] = new MyTextField[4];
	MyTextField jTFEMail = new MyTextField();
	MyTextField jTFSmsStatus = new MyTextField();
	MyTextField jTFSmsHour = new MyTextField();
	MyTextField jTFSmsDay = new MyTextField();

	public SequencerGSMPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "GSM";
	}

	protected void initFields() {
		addField("Empfang:", jTFReceiveLevel, 0, 0, 60);
		// Reception level and account balance are read-only and are not written back by save().
		jTFReceiveLevel.setEditable(false);
		addField("Kontostand:", jTFKontoStand, 1, 0, 100);
		jTFKontoStand.setEditable(false);
		addField("Konto abfragen:", jTFKonto, 2, 0, 150);
		addField("Konto aufladen:", jTFChargeKonto, 3, 0, 150);
		addField("Relais ein:", jTFRelaisOn, 4, 0, 150);
		addField("Relais aus:", jTFRelaisOff, 5, 0, 150);
		addField("Status lesen:", jTFReadState, 6, 0, 150);
		addField("Quittung:", jTFQuittung, 7, 0, 150);
		for (int i = 0; i < 4; i++) {
			jTFTelephone[i] = new MyTextField();
			// Telephone 1 to 4 take rows 0 to 3 of column 1, and the e-mail and SMS fields
			// continue there from row 4.
			addField("Telefon " + (i + 1) + ":", jTFTelephone[i], i, 1, 150);
		}
		addField("E-Mail:", jTFEMail, 4, 1, 150);
		addField("SMS-Status:", jTFSmsStatus, 5, 1, 150);
		addField("SMS Stunde:", jTFSmsHour, 6, 1, 40);
		addField("SMS Tag:", jTFSmsDay, 7, 1, 40);
	}

	public void init() {
		GSMModem m = device.getGSMModem();
		// Reception level, SMS hour and SMS day are numbers shown as text. On save, hour and day
		// are converted back with toInt.
		jTFReceiveLevel.setText("" + m.getReceiveLevel());
		jTFKontoStand.setText(device.nvl(m.getKontoStand()));
		jTFKonto.setText(device.nvl(m.getKonto()));
		jTFChargeKonto.setText(device.nvl(m.getChargeKonto()));
		jTFRelaisOn.setText(device.nvl(m.getParaRelaisOn()));
		jTFRelaisOff.setText(device.nvl(m.getParaRelaisOff()));
		jTFReadState.setText(device.nvl(m.getParaReadState()));
		jTFQuittung.setText(device.nvl(m.getParaQuittung()));
		for (int i = 0; i < 4; i++)
			jTFTelephone[i].setText(device.nvl(m.getTelephone()[i]));
		jTFEMail.setText(device.nvl(m.getEMail()));
		jTFSmsStatus.setText(device.nvl(m.getSmsStatus()));
		jTFSmsHour.setText("" + m.getSmsHour());
		jTFSmsDay.setText("" + m.getSmsDay());
	}

	public void save() {
		GSMModem m = device.getGSMModem();
		m.setKonto(jTFKonto.getText());
		m.setChargeKonto(jTFChargeKonto.getText());
		m.setParaRelaisOn(jTFRelaisOn.getText());
		m.setParaRelaisOff(jTFRelaisOff.getText());
		m.setParaReadState(jTFReadState.getText());
		m.setParaQuittung(jTFQuittung.getText());
		for (int i = 0; i < 4; i++)
			m.setTelephone(i, jTFTelephone[i].getText());
		m.setEMail(jTFEMail.getText());
		m.setSmsStatus(jTFSmsStatus.getText());
		m.setSmsHour(toInt(jTFSmsHour.getText()));
		m.setSmsDay(toInt(jTFSmsDay.getText()));
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Three readers, matched one-to-one by the three writers below.
		list.add(new SequencerGSMModem1Reader(device));
		list.add(new SequencerGSMModem2Reader(device));
		list.add(new SequencerGSMModem3Reader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new SequencerGSMModem1Writer(device));
		list.add(new SequencerGSMModem2Writer(device));
		list.add(new SequencerGSMModem3Writer(device));
		return list;
	}
}
