/*
 * Edits the TCP/IP and mail settings of an MSL 3 on one form tab and runs a test of them. init()
 * copies the device's TCPData and its stored test log into the fields, and save() copies the
 * fields back. readers() and writers() each list one job per settings block, in matching order.
 * The test button builds its own job list, a test writer followed by TEST_BLOCKS readers, and
 * hands it to start(). setActive() and setInActive() extend the base class so the extra test
 * button follows the state of the other buttons.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.TCPData;
import torronex.Device.MSL3.Reader.MSL3TCPEMailServerAddressReader;
import torronex.Device.MSL3.Reader.MSL3TCPEmpfaengerAddress1Reader;
import torronex.Device.MSL3.Reader.MSL3TCPEmpfaengerAddress2Reader;
import torronex.Device.MSL3.Reader.MSL3TCPEmpfaengerAddress3Reader;
import torronex.Device.MSL3.Reader.MSL3TCPEmpfaengerAddress4Reader;
import torronex.Device.MSL3.Reader.MSL3TCPReader;
import torronex.Device.MSL3.Reader.MSL3TCPSenderAddressReader;
import torronex.Device.MSL3.Reader.MSL3TCPSenderDomainReader;
import torronex.Device.MSL3.Reader.MSL3TCPTestReader;
import torronex.Device.MSL3.Reader.MSL3TCPUserPasswordReader;
import torronex.Device.MSL3.Writer.MSL3TCPEMailServerAddressWriter;
import torronex.Device.MSL3.Writer.MSL3TCPEmpfaengerAddress1Writer;
import torronex.Device.MSL3.Writer.MSL3TCPEmpfaengerAddress2Writer;
import torronex.Device.MSL3.Writer.MSL3TCPEmpfaengerAddress3Writer;
import torronex.Device.MSL3.Writer.MSL3TCPEmpfaengerAddress4Writer;
import torronex.Device.MSL3.Writer.MSL3TCPSenderAddressWriter;
import torronex.Device.MSL3.Writer.MSL3TCPSenderDomainWriter;
import torronex.Device.MSL3.Writer.MSL3TCPTestWriter;
import torronex.Device.MSL3.Writer.MSL3TCPUserPasswordWriter;
import torronex.Device.MSL3.Writer.MSL3TCPWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * TCP/IP and e-mail settings of an MSL 3 (registers 2500-3299) and the TCP test: the MSL 3 sends
 * a test mail and logs its steps, which are read from register 4788 on.
 */
public class MSL3TCPPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * The number of log blocks read after a test; the readers get indexes 0 to 3.
	 */
	static final int TEST_BLOCKS = 4;
	MyTextField jTFIP = new MyTextField();
	MyTextField jTFSubNetMask = new MyTextField();
	MyTextField jTFGateway = new MyTextField();
	/**
	 * The port is bounded to 0 to 65535, the full TCP port range.
	 */
	RTIntField jTFPort = new RTIntField(0, 65535);
	MyTextField jTFDNS = new MyTextField();
	MyTextField jTFMailServer = new MyTextField();
	MyTextField jTFSenderDomain = new MyTextField();
	MyTextField jTFSender = new MyTextField();
	MyTextField jTFUser = new MyTextField();
	MyTextField jTFPassword = new MyTextField();
	/**
	 * Four recipient fields, each mapped onto one of the four numbered recipient properties of
	 * TCPData.
	 */
	MyTextField[] jTFRecipient = new MyTextField[4];
	/**
	 * Six rows by forty columns, made read-only below; it shows the test log kept on the device.
	 */
	JTextArea jTATest = new JTextArea(6, 40);
	JButton jBTest = new JButton();

	public MSL3TCPPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "TCP/IP";
	}

	protected void jbInitForm() throws Exception {
		jTFMailServer.setColumns(30);
		addRow(res.getString("ip_adresse"), jTFIP);
		addRow(res.getString("subnetzmaske"), jTFSubNetMask);
		addRow("Gateway", jTFGateway);
		addRow("Port", jTFPort);
		addRow("DNS", jTFDNS);
		addRow(res.getString("mailserver"), jTFMailServer);
		addRow(res.getString("absender_domain"), jTFSenderDomain);
		addRow(res.getString("absender"), jTFSender);
		addRow(res.getString("benutzer"), jTFUser);
		addRow(res.getString("passwort"), jTFPassword);
		// Each field is created here before addRow, because until then the array holds only nulls.
		for (int i = 0; i < jTFRecipient.length; i++) {
			jTFRecipient[i] = new MyTextField();
			addRow(res.getString("empfaenger") + " " + (i + 1), jTFRecipient[i]);
		}
		jTATest.setEditable(false);
		addRow(res.getString("test"), new JScrollPane(jTATest));
		jBTest.setText(res.getString("tcp_test"));
		jBTest.addActionListener(new MSL3TCPPanel_jBTest_actionAdapter(this));
		// Puts the test button next to the base panel's buttons.
		buttonPanel.add(jBTest);
	}

	public void init() {
		TCPData t = device.getTCPData();
		jTFIP.setText(device.nvl(t.getIPAddress()));
		jTFSubNetMask.setText(device.nvl(t.getSubNetMask()));
		jTFGateway.setText(device.nvl(t.getGatewayIPAddress()));
		jTFPort.setValue(t.getTCPPort());
		jTFDNS.setText(device.nvl(t.getDNSIPAddress()));
		jTFMailServer.setText(device.nvl(t.getEMailServerAddress()));
		jTFSenderDomain.setText(device.nvl(t.getSenderDomain()));
		jTFSender.setText(device.nvl(t.getSenderAddress()));
		jTFUser.setText(device.nvl(t.getUser()));
		jTFPassword.setText(device.nvl(t.getPassword()));
		jTFRecipient[0].setText(device.nvl(t.getEmpfaengerAddress1()));
		jTFRecipient[1].setText(device.nvl(t.getEmpfaengerAddress2()));
		jTFRecipient[2].setText(device.nvl(t.getEmpfaengerAddress3()));
		jTFRecipient[3].setText(device.nvl(t.getEmpfaengerAddress4()));
		// The test log lives on the device rather than in TCPData, and save() does not touch it.
		jTATest.setText(device.nvl(device.getTcpTestData()));
	}

	public void save() {
		TCPData t = device.getTCPData();
		// Values are trimmed so stray spaces around addresses and names are not stored.
		t.setIPAddress(jTFIP.getText().trim());
		t.setSubNetMask(jTFSubNetMask.getText().trim());
		t.setGatewayIPAddress(jTFGateway.getText().trim());
		t.setTCPPort(jTFPort.getInt());
		t.setDNSIPAddress(jTFDNS.getText().trim());
		t.setEMailServerAddress(jTFMailServer.getText().trim());
		t.setSenderDomain(jTFSenderDomain.getText().trim());
		t.setSenderAddress(jTFSender.getText().trim());
		t.setUser(jTFUser.getText().trim());
		// Only the password is stored untrimmed, which keeps any leading or trailing spaces.
		t.setPassword(jTFPassword.getText());
		t.setEmpfaengerAddress1(jTFRecipient[0].getText().trim());
		t.setEmpfaengerAddress2(jTFRecipient[1].getText().trim());
		t.setEmpfaengerAddress3(jTFRecipient[2].getText().trim());
		t.setEmpfaengerAddress4(jTFRecipient[3].getText().trim());
	}

	/**
	 * Refreshes the tab for 2500, for the series from 2508 to 3208 in steps of 100, and for 4788.
	 */
	protected boolean showsChange(int type) {
		return type == 2500 || type == 2508 || type == 2608 || type == 2708 || type == 2808 || type == 2908 || type == 3008
				|| type == 3108 || type == 3208 || type == 4788;
	}

	/**
	 * Nine readers in the same order as the nine writers, so the blocks read and the blocks
	 * written line up by position.
	 */
	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3TCPReader(device));
		list.add(new MSL3TCPEMailServerAddressReader(device));
		list.add(new MSL3TCPSenderDomainReader(device));
		list.add(new MSL3TCPSenderAddressReader(device));
		list.add(new MSL3TCPUserPasswordReader(device));
		list.add(new MSL3TCPEmpfaengerAddress1Reader(device));
		list.add(new MSL3TCPEmpfaengerAddress2Reader(device));
		list.add(new MSL3TCPEmpfaengerAddress3Reader(device));
		list.add(new MSL3TCPEmpfaengerAddress4Reader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3TCPWriter(device));
		list.add(new MSL3TCPEMailServerAddressWriter(device));
		list.add(new MSL3TCPSenderDomainWriter(device));
		list.add(new MSL3TCPSenderAddressWriter(device));
		list.add(new MSL3TCPUserPasswordWriter(device));
		list.add(new MSL3TCPEmpfaengerAddress1Writer(device));
		list.add(new MSL3TCPEmpfaengerAddress2Writer(device));
		list.add(new MSL3TCPEmpfaengerAddress3Writer(device));
		list.add(new MSL3TCPEmpfaengerAddress4Writer(device));
		return list;
	}

	/** Starts the test of the MSL 3 and reads its log. */
	public void jBTest_actionPerformed(ActionEvent e) {
		// The test writer is queued ahead of the readers, so the log blocks come after it in the
		// list. With TEST_BLOCKS = 4 the list holds five jobs.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3TCPTestWriter(device));
		for (int i = 0; i < TEST_BLOCKS; i++) {
			list.add(new MSL3TCPTestReader(device, i));
		}
		// No save() runs here, so edits still in the fields are not copied to the device before
		// the test.
		start(list);
	}

	/**
	 * Disables the test button along with the buttons handled by the base class.
	 */
	public void setInActive() {
		super.setInActive();
		jBTest.setEnabled(false);
	}

	/**
	 * Re-enables the test button along with the others.
	 */
	public void setActive() {
		super.setActive();
		jBTest.setEnabled(true);
	}
}

/**
 * Forwards the test button's clicks to jBTest_actionPerformed.
 */
class MSL3TCPPanel_jBTest_actionAdapter implements ActionListener {
	private MSL3TCPPanel adaptee;

	MSL3TCPPanel_jBTest_actionAdapter(MSL3TCPPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBTest_actionPerformed(e);
	}
}
