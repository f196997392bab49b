/*
 * Edits the GSM modem settings of an MSL 3 on one form tab. init() copies the device's GSMModem
 * into the fields and the telephone sub-panel, and save() copies the editable fields back.
 * readers() and writers() give the base panel the ordered jobs for reading and writing. The
 * account balance, receive level and call count are shown read-only and are never saved. The two
 * alert flags of the modem share one combo box as a two-bit value.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.GSMModem;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3GSMModem1Reader;
import torronex.Device.MSL3.Reader.MSL3GSMModem2Reader;
import torronex.Device.MSL3.Reader.MSL3GSMModem3Reader;
import torronex.Device.MSL3.Writer.MSL3GSMActiveWriter;
import torronex.Device.MSL3.Writer.MSL3GSMModem1Writer;
import torronex.Device.MSL3.Writer.MSL3GSMModem2Writer;
import torronex.Device.MSL3.Writer.MSL3GSMModem3Writer;
import torronex.Device.MSL3.Writer.MSL3GSMNextCallWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.MainFrame;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * SMS settings of an MSL 3: the SMS texts that switch the relays, read the state and acknowledge,
 * the account, the status SMS with its hour and day, the e-mail, the alert route, the next call
 * and the telephone numbers. The three blocks are written in their order 2100, 2179, 2254, each
 * one after the block before it.
 */
public class MSL3SMSPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	MyTextField jTFRelaisOn = new MyTextField();
	MyTextField jTFRelaisOff = new MyTextField();
	MyTextField jTFReadState = new MyTextField();
	MyTextField jTFQuittung = new MyTextField();
	MyTextField jTFKonto = new MyTextField();
	MyTextField jTFChargeKonto = new MyTextField();
	MyTextField jTFKontoStand = new MyTextField();
	MyTextField jTFReceiveLevel = new MyTextField();
	MyTextField jTFSMSStatus = new MyTextField();
	/**
	 * The status SMS hour is bounded to 0 to 23, and the day below to 0 to 31.
	 */
	RTIntField jTFSMSHour = new RTIntField(0, 23);
	RTIntField jTFSMSDay = new RTIntField(0, 31);
	MyTextField jTFEMail = new MyTextField();
	SelectEMail selectEMail = new SelectEMail();
	/**
	 * The upper bound 65535 is the largest unsigned 16-bit value.
	 */
	RTIntField jTFNextCall = new RTIntField(0, 65535);
	MyTextField jTFCallCount = new MyTextField();
	MSL3SMSTelephonePanel telephonePanel = null;

	public MSL3SMSPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "SMS";
	}

	protected void jbInitForm() throws Exception {
		// These three fields are device readings: init() fills them and save() leaves them out.
		jTFKontoStand.setEditable(false);
		jTFReceiveLevel.setEditable(false);
		jTFCallCount.setEditable(false);
		jTFRelaisOn.setColumns(30);
		addRow(res.getString("sms_relais_ein"), jTFRelaisOn);
		addRow(res.getString("sms_relais_aus"), jTFRelaisOff);
		addRow(res.getString("sms_status_lesen"), jTFReadState);
		addRow(res.getString("sms_quittung"), jTFQuittung);
		addRow(res.getString("konto"), jTFKonto);
		addRow(res.getString("konto_aufladen"), jTFChargeKonto);
		addRow(res.getString("kontostand"), jTFKontoStand);
		addRow(res.getString("empfangspegel"), jTFReceiveLevel);
		addRow(res.getString("status_sms"), jTFSMSStatus);
		addRow(res.getString("status_sms_stunde"), jTFSMSHour);
		addRow(res.getString("status_sms_tag"), jTFSMSDay);
		addRow("E-Mail", jTFEMail);
		addRow(res.getString("alarmmeldung"), selectEMail);
		addRow(res.getString("naechster_anruf"), jTFNextCall);
		addRow(res.getString("anrufe"), jTFCallCount);
		// The telephone panel spans both form columns on the next row, and formRow is advanced
		// past it.
		telephonePanel = new MSL3SMSTelephonePanel();
		mainPanel.add(telephonePanel, new GridBagConstraints(0, formRow++, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 8, 3, 8), 0, 0));
	}

	public void init() {
		GSMModem g = device.getGSMModem();
		// device.nvl turns each string of the modem into field text; the numbers go through
		// setValue or string concatenation instead.
		jTFRelaisOn.setText(device.nvl(g.getParaRelaisOn()));
		jTFRelaisOff.setText(device.nvl(g.getParaRelaisOff()));
		jTFReadState.setText(device.nvl(g.getParaReadState()));
		jTFQuittung.setText(device.nvl(g.getParaQuittung()));
		jTFKonto.setText(device.nvl(g.getKonto()));
		jTFChargeKonto.setText(device.nvl(g.getChargeKonto()));
		jTFKontoStand.setText(device.nvl(g.getKontoStand()));
		// Numeric readings are shown by concatenation, so a level of 17 becomes "17".
		jTFReceiveLevel.setText("" + g.getReceiveLevel());
		jTFSMSStatus.setText(device.nvl(g.getSmsStatus()));
		jTFSMSHour.setValue(g.getSmsHour());
		jTFSMSDay.setValue(g.getSmsDay());
		jTFEMail.setText(device.nvl(g.getEMail()));
		// Packs the two flags into one value, with bit 0 for the alert SMS and bit 1 for the alert
		// message. Both active gives 1 | 2 = 3, and neither gives 0.
		selectEMail.setValue((g.isAlertSMSActive() ? 1 : 0) | (g.isAlertMessageActive() ? 2 : 0));
		jTFNextCall.setValue(g.getNextCall());
		jTFCallCount.setText("" + g.getCallCount());
		telephonePanel.init(g);
	}

	public void save() {
		GSMModem g = device.getGSMModem();
		g.setParaRelaisOn(jTFRelaisOn.getText());
		g.setParaRelaisOff(jTFRelaisOff.getText());
		g.setParaReadState(jTFReadState.getText());
		g.setParaQuittung(jTFQuittung.getText());
		g.setKonto(jTFKonto.getText());
		g.setChargeKonto(jTFChargeKonto.getText());
		// Account balance, receive level and call count are not written back, because they only
		// come from the device.
		g.setSmsStatus(jTFSMSStatus.getText());
		g.setSmsHour(jTFSMSHour.getInt());
		g.setSmsDay(jTFSMSDay.getInt());
		g.setEMail(jTFEMail.getText());
		// Unpacks the combo value with the same bits as init(). For 3, both 3 & 1 and 3 & 2 are
		// non-zero, so both flags are set; 2 sets only the alert message.
		g.setAlertSMSActive((selectEMail.getValue() & 1) != 0);
		g.setAlertMessageActive((selectEMail.getValue() & 2) != 0);
		g.setNextCall(jTFNextCall.getInt());
		// The telephone numbers are stored last, and the sub-panel trims them.
		telephonePanel.save(g);
	}

	/**
	 * Only a result of type 1800 refreshes this tab.
	 */
	protected boolean showsChange(int type) {
		return type == 1800;
	}

	/**
	 * Three readers, one per block, in the same order as the first three writers.
	 */
	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3GSMModem1Reader(device));
		list.add(new MSL3GSMModem2Reader(device));
		list.add(new MSL3GSMModem3Reader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3GSMModem1Writer(device));
		list.add(new MSL3GSMModem2Writer(device));
		list.add(new MSL3GSMModem3Writer(device));
		// The next-call writer and the active writer are queued after the three block writers.
		list.add(new MSL3GSMNextCallWriter(device));
		list.add(new MSL3GSMActiveWriter(device));
		return list;
	}
}
