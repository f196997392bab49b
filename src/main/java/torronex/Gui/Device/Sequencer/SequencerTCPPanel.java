/*
 * Edits the Sequencer's TCP/IP and e-mail settings held in the device's TCPData. Column 0 holds
 * network address, mask, gateway, port, DNS, mail server, sender and domain. Column 1 holds user,
 * password and four recipients. init() and save() copy every field between TCPData and the form.
 * Reading and writing each run nine transfers: a general TCP one first, then one per mail address
 * field group. Readers and writers are listed in the same order, so each group has a matching
 * reader and writer.
 */
package torronex.Gui.Device.Sequencer;

import torronex.Device.Common.BasicReader;
import torronex.Device.Sequencer.Reader.SequencerTCPEMailServerAddressReader;
import torronex.Device.Sequencer.Reader.SequencerTCPEmpfaengerAddress1Reader;
import torronex.Device.Sequencer.Reader.SequencerTCPEmpfaengerAddress2Reader;
import torronex.Device.Sequencer.Reader.SequencerTCPEmpfaengerAddress3Reader;
import torronex.Device.Sequencer.Reader.SequencerTCPEmpfaengerAddress4Reader;
import torronex.Device.Sequencer.Reader.SequencerTCPReader;
import torronex.Device.Sequencer.Reader.SequencerTCPSenderAddressReader;
import torronex.Device.Sequencer.Reader.SequencerTCPSenderDomainReader;
import torronex.Device.Sequencer.Reader.SequencerTCPUserPasswordReader;
import torronex.Device.Sequencer.SequencerDevice;
import torronex.Device.Sequencer.TCPData;
import torronex.Device.Sequencer.Writer.SequencerTCPEMailServerAddressWriter;
import torronex.Device.Sequencer.Writer.SequencerTCPEmpfaengerAddress1Writer;
import torronex.Device.Sequencer.Writer.SequencerTCPEmpfaengerAddress2Writer;
import torronex.Device.Sequencer.Writer.SequencerTCPEmpfaengerAddress3Writer;
import torronex.Device.Sequencer.Writer.SequencerTCPEmpfaengerAddress4Writer;
import torronex.Device.Sequencer.Writer.SequencerTCPSenderAddressWriter;
import torronex.Device.Sequencer.Writer.SequencerTCPSenderDomainWriter;
import torronex.Device.Sequencer.Writer.SequencerTCPUserPasswordWriter;
import torronex.Device.Sequencer.Writer.SequencerTCPWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;

/**
 * TCP/IP und E-Mail des Sequencers: Adresse, Maske, Gateway, Port, DNS, Mailserver, Absender,
 * Benutzer und vier Empfaenger.
 */
public class SequencerTCPPanel extends SequencerBasicPanel<SequencerDevice> {
	MyTextField jTFIP = new MyTextField();
	MyTextField jTFMask = new MyTextField();
	MyTextField jTFGateway = new MyTextField();
	MyTextField jTFPort = new MyTextField();
	MyTextField jTFDNS = new MyTextField();
	MyTextField jTFMailServer = new MyTextField();
	MyTextField jTFSender = new MyTextField();
	MyTextField jTFDomain = new MyTextField();
	MyTextField jTFUser = new MyTextField();
	MyTextField jTFPassword = new MyTextField();
	/**
	 * Created in initFields(). Index 0 to 3 maps to recipient addresses 1 to 4.
	 */
	MyTextField jTFEmpfaenger[] = new MyTextField[4];

	public SequencerTCPPanel(MainFrame frame, BasicMainPanel panel, SequencerDevice device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "TCP/E-Mail";
	}

	protected void initFields() {
		addField("IP-Adresse:", jTFIP, 0, 0, 120);
		addField("Subnetzmaske:", jTFMask, 1, 0, 120);
		addField("Gateway:", jTFGateway, 2, 0, 120);
		addField("Port:", jTFPort, 3, 0, 60);
		addField("DNS:", jTFDNS, 4, 0, 120);
		addField("Mailserver:", jTFMailServer, 5, 0, 170);
		addField("Absender:", jTFSender, 6, 0, 170);
		addField("Domain:", jTFDomain, 7, 0, 170);
		// User and password open the second column, and the recipients follow in rows 2 to 5.
		addField("Benutzer:", jTFUser, 0, 1, 150);
		addField("Passwort:", jTFPassword, 1, 1, 150);
		for (int i = 0; i < 4; i++) {
			jTFEmpfaenger[i] = new MyTextField();
			addField("Empfänger " + (i + 1) + ":", jTFEmpfaenger[i], 2 + i, 1, 170);
		}
	}

	public void init() {
		TCPData t = device.getTCPData();
		// Each TCPData value is shown in its field, with most texts passed through device.nvl
		// first.
		jTFIP.setText(device.nvl(t.getIPAddress()));
		jTFMask.setText(t.getSubNetMask());
		jTFGateway.setText(device.nvl(t.getGatewayIPAddress()));
		// The port is shown as a number and parsed back with toInt in save().
		jTFPort.setText("" + t.getTCPPort());
		jTFDNS.setText(device.nvl(t.getDNSIPAddress()));
		jTFMailServer.setText(device.nvl(t.getEMailServerAddress()));
		jTFSender.setText(device.nvl(t.getSenderAddress()));
		jTFDomain.setText(device.nvl(t.getSenderDomain()));
		jTFUser.setText(device.nvl(t.getUser()));
		jTFPassword.setText(device.nvl(t.getPassword()));
		jTFEmpfaenger[0].setText(device.nvl(t.getEmpfaengerAddress1()));
		jTFEmpfaenger[1].setText(device.nvl(t.getEmpfaengerAddress2()));
		jTFEmpfaenger[2].setText(device.nvl(t.getEmpfaengerAddress3()));
		jTFEmpfaenger[3].setText(device.nvl(t.getEmpfaengerAddress4()));
	}

	public void save() {
		TCPData t = device.getTCPData();
		// Every field, including the password, is copied into TCPData. Nothing is sent until the
		// writers run.
		t.setIPAddress(jTFIP.getText());
		t.setSubNetMask(jTFMask.getText());
		t.setGatewayIPAddress(jTFGateway.getText());
		t.setTCPPort(toInt(jTFPort.getText()));
		t.setDNSIPAddress(jTFDNS.getText());
		t.setEMailServerAddress(jTFMailServer.getText());
		t.setSenderAddress(jTFSender.getText());
		t.setSenderDomain(jTFDomain.getText());
		t.setUser(jTFUser.getText());
		t.setPassword(jTFPassword.getText());
		t.setEmpfaengerAddress1(jTFEmpfaenger[0].getText());
		t.setEmpfaengerAddress2(jTFEmpfaenger[1].getText());
		t.setEmpfaengerAddress3(jTFEmpfaenger[2].getText());
		t.setEmpfaengerAddress4(jTFEmpfaenger[3].getText());
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// The general TCP reader comes first, followed by separate readers for mail server, sender
		// address, sender domain, user/password and each of the four recipients.
		list.add(new SequencerTCPReader(device));
		list.add(new SequencerTCPEMailServerAddressReader(device));
		list.add(new SequencerTCPSenderAddressReader(device));
		list.add(new SequencerTCPSenderDomainReader(device));
		list.add(new SequencerTCPUserPasswordReader(device));
		list.add(new SequencerTCPEmpfaengerAddress1Reader(device));
		list.add(new SequencerTCPEmpfaengerAddress2Reader(device));
		list.add(new SequencerTCPEmpfaengerAddress3Reader(device));
		list.add(new SequencerTCPEmpfaengerAddress4Reader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Same grouping and order as readers(), so data read by one reader is written back by its
		// matching writer.
		list.add(new SequencerTCPWriter(device));
		list.add(new SequencerTCPEMailServerAddressWriter(device));
		list.add(new SequencerTCPSenderAddressWriter(device));
		list.add(new SequencerTCPSenderDomainWriter(device));
		list.add(new SequencerTCPUserPasswordWriter(device));
		list.add(new SequencerTCPEmpfaengerAddress1Writer(device));
		list.add(new SequencerTCPEmpfaengerAddress2Writer(device));
		list.add(new SequencerTCPEmpfaengerAddress3Writer(device));
		list.add(new SequencerTCPEmpfaengerAddress4Writer(device));
		return list;
	}
}
