/*
 * Part of a device input form: the user chooses a TCP/IP connection and types its address, or
 * takes a device from the connect-server dialog. The active flag decides whether the address field
 * can be edited and whether dataHasChanged compares the field with the value kept by setIP or
 * save. Ticking the checkbox tells the parent DeviceInputPanel to switch to connection type 3 and
 * activates this panel. The full constructor starts a thread that enables the connect-server
 * button only if ConnectServerHandler reports itself active.
 */
package torronex.Gui.Device;

import torronex.Config;
import torronex.Connect.ConnectServerHandler;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.ConnectServer.ConnectServerDialog;
import torronex.Gui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TCPPanel extends JPanel {

	/**
	 * Texts come from this bundle; if the bundle is missing, loading the class fails.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.Res");

	private JLabel ipLabel;
	private MyTextField jTFIP;
	private JCheckBox tcpverbindungCheckBox;
	boolean active = false;
	MainFrame frame = null;
	DeviceInputPanel panel = null;

	/**
	 * Address as of the last setIP or save, used as the baseline for dataHasChanged.
	 */
	String oldIP = "";

	protected JButton bConnectServer;

	/**
	 * frame and panel stay null, so clicks on the checkbox do nothing.
	 */
	public TCPPanel() {
		super();
		jbInit();
	}

	public TCPPanel(MainFrame frame, DeviceInputPanel panel) {
		super();
		jbInit();
		this.frame = frame;
		this.panel = panel;

		// check in the background whether the connect server is active
		Thread t = new Thread() {
			public void run() {
				checkConnectServer();
			}
		};
		t.start();

	}

	private void jbInit() {
		this.setLayout(null);

		tcpverbindungCheckBox = new JCheckBox();
		tcpverbindungCheckBox.addActionListener(new TcpverbindungCheckBoxActionListener());
		tcpverbindungCheckBox.setBounds(10, 10, 133, 23);
		tcpverbindungCheckBox.setText(res.getString("tcp-verbindung"));
		this.add(tcpverbindungCheckBox);
		jTFIP = new MyTextField();
		jTFIP.setBounds(10, 54, 200, 24);
		this.add(jTFIP);
		ipLabel = new JLabel();
		ipLabel.setBounds(10, 39, 103, 14);
		ipLabel.setText(res.getString("adresse") + " (IP):");
		this.add(ipLabel);

		// add ConnectServerDialog
		bConnectServer = new JButton("Verbindungsserver");
		bConnectServer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				openConnectServerDialog();
			}

		});
		bConnectServer.setBounds(10, 105, 200, 28);
		add(bConnectServer);

	}

	// check, if the connectServer is active, if not set bConnectServer not
	// enabled
	public void checkConnectServer() {
		bConnectServer.setEnabled(ConnectServerHandler.getDefault().isActive());
	}

	/**
	 * activate gui elements
	 */
	public void setActive(boolean active) {
		// The flag is set before check, so the field's editability follows it.
		this.active = active;
		tcpverbindungCheckBox.setSelected(active);
		check();
	}

	/**
	 * Forces the box on and hides it but leaves active unchanged, so the field stays read-only
	 * until setActive(true).
	 */
	public void disableCheck() {
		tcpverbindungCheckBox.setSelected(true);
		tcpverbindungCheckBox.setEnabled(false);
		tcpverbindungCheckBox.setVisible(false);
	}
	/**
	 * enable/disable gui elements
	 */
	public void check() {
		jTFIP.setEditable(active);
	}

	/**
	 * is this panel active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * return IP value
	 */
	public String getIP() {
		return jTFIP.getText();
	}

	/**
	 * set IP value
	 */
	public void setIP(String ip) {
		// Storing the text as oldIP means dataHasChanged returns false until the field is edited.
		jTFIP.setText(ip);
		validate();
		oldIP = ip;
	}

	/**
	 * Click on the checkbox TCP-Verbindung
	 */
	private class TcpverbindungCheckBoxActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			// Without a parent panel the click changes nothing. With one, the box is selected
			// again, so a click never unticks it; only setActive(false) deactivates the panel.
			if (panel != null) {
				panel.setActive(3); // TCP/IP
				tcpverbindungCheckBox.setSelected(true);
				active = true;
				check();
			}

		}
	}

	/**
	 * has the IP changed since the last save
	 */
	public boolean dataHasChanged() {
		boolean ret = false;

		// An inactive panel never reports a change, whatever the field holds.
		if (active) {
			if (notEq(oldIP, jTFIP.getText())) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * remember the current IP as saved
	 */
	public void save() {
		oldIP = jTFIP.getText();
	}

	public boolean notEq(String s1, String s2) {
		boolean ret = false;

		// Two nulls count as equal and null against a string counts as different; otherwise equals
		// decides, so "a" against null counts as different.
		if (s1 == null && s2 == null) {
			ret = false;
		} else if (s1 == null && s2 != null) {
			ret = true;
		} else if (!s1.equals(s2)) {
			ret = true;
		}

		return ret;
	}

	// open ConnectServerDialog
	public void openConnectServerDialog() {
		ConnectServerDialog dialog = new ConnectServerDialog(frame);
		// Opens 100 pixels right of and below the frame's corner, 750 by 500 pixels.
		dialog.setBounds(frame.getX() + 100, frame.getY() + 100, 750, 500);

		dialog.setVisible(true);

		// A chosen device fills the field with its serial number, a colon and the configured
		// connect port, so serial 1234 with port 5000 gives 1234:5000; its name also becomes the
		// parent panel's device name.
		if (dialog.getConnectDevice() != null) {
			this.jTFIP.setText(dialog.getConnectDevice().getSerialNr() + ":" + Config.getDefault().getConnectPort());

			this.panel.setDevicename(dialog.getConnectDevice().getName());

		}

	}
}
