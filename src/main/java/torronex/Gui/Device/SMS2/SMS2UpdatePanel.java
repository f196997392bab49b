/*
 * Sub-panel with a file field, a chooser button and a start button for sending a firmware file to
 * an SMS2 over the device link. Components are built only in initComponents, not in the
 * constructor, which is why save checks infoPanel first. Starting the update saves the chosen path
 * into the device, opens the link with this panel as port owner when it is closed, and runs an
 * SMS2UpdateWriter through BasicReader. The writer's messages come back through write, and a line
 * beginning with READY or ERROR re-enables the start button.
 */
package torronex.Gui.Device.SMS2;

import torronex.Device.Common.BasicReader;
import torronex.Device.SMS2.SMS2Device;
import torronex.Device.SMS2.SMS2UpdateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Main;
import torronex.Port;
import torronex.PortOwner;
import torronex.Tools.ErrorListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Sub Panel fuer das Firmware Update des SMS2 ueber die Geraeteverbindung.
 */
public class SMS2UpdatePanel extends DeviceSubPanel implements WriteListener, ErrorListener, PortOwner {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.SMS2.Res");

	SMS2Device device = null;
	JInfoPanel infoPanel = null;

	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPMain = new JPanel();
	JLabel jLFile = new JLabel();
	MyTextField jTFFile = new MyTextField();
	JButton jBSelect = new JButton();
	JButton jBStart = new JButton();

	public SMS2UpdatePanel(MainFrame frame, BasicMainPanel panel, SMS2Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return res.getString("firmware_update");
	}

	public void initComponents() {
		try {
			jbInit();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		jPMain.setLayout(null);
		jPMain.setPreferredSize(new Dimension(0, 0));
		jLFile.setText(res.getString("datei"));
		jLFile.setBounds(new Rectangle(18, 68, 255, 21));
		jTFFile.setBounds(new Rectangle(18, 94, 345, 21));
		jBSelect.setText(res.getString("auswahl"));
		jBSelect.setBounds(new Rectangle(375, 94, 125, 21));
		jBSelect.addActionListener(new SMS2UpdatePanel_jBSelect_actionAdapter(this));
		jBStart.setText(res.getString("update_starten"));
		jBStart.setBounds(new Rectangle(18, 130, 160, 25));
		jBStart.addActionListener(new SMS2UpdatePanel_jBStart_actionAdapter(this));
		jPMain.add(jLFile, null);
		jPMain.add(jTFFile, null);
		jPMain.add(jBSelect, null);
		jPMain.add(jBStart, null);
		this.add(jPMain, BorderLayout.CENTER);
		// The info panel keeps 160 px in SOUTH, and the null-layout main panel takes whatever
		// CENTER space is left.
		infoPanel = JInfoPanel.create();
		infoPanel.setPreferredSize(new Dimension(0, 160));
		this.add(infoPanel, BorderLayout.SOUTH);
	}

	public void init() {
		jTFFile.setText(device.nvl(device.getUpdateFile()));
	}

	public void save() {
		// only once the components are built (DeviceMainPanel builds them without UpdateThread)
		if (infoPanel != null) {
			device.setUpdateFile(jTFFile.getText().trim());
		}
	}

	public void setActive() {
		jBStart.setEnabled(Main.canWrite());
	}

	public void setInActive() {
		jBStart.setEnabled(false);
	}

	public void jBSelect_actionPerformed(ActionEvent e) {
		String f = Toolbox.selectFile(frame, Main.getStartPath(device));
		// A cancelled or empty selection leaves the current path untouched.
		if (f != null && f.length() > 0) {
			jTFFile.setText(f);
		}
	}

	/**
	 * Sends the file to the device block by block over the device link (opened here when it is
	 * closed).
	 */
	public void jBStart_actionPerformed(ActionEvent e) {
		// The path is stored and the device saved before connecting, so the path is kept even when
		// the link cannot be opened; a failing save is only printed.
		device.setUpdateFile(jTFFile.getText().trim());
		try {
			device.save();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Opens the link only when it is closed, passing this panel as owner; an already open link
		// is used as it is.
		if (device.isClosed() && device.open(this) != Port.PORT_OK) {
			write(this, res.getString("keine_verbindung") + "\r\n");
			return;
		}
		// The button stays disabled until write sees READY or ERROR from the writer.
		jBStart.setEnabled(false);
		write(this, "START UPDATE...\r\n");
		SMS2UpdateWriter writer = new SMS2UpdateWriter(device);
		writer.setSMS2UpdatePanel(this);
		BasicReader.startReader(this, this, writer);
	}

	/**
	 * Info und Status Anzeige; the writer's last line (READY or ERROR) frees the start button.
	 */
	public void write(Object source, String text) {
		infoPanel.write(text);
		// Only lines from the update writer count, so the "START UPDATE..." line this panel writes
		// itself never re-enables the button.
		if (source instanceof SMS2UpdateWriter
				&& (text.startsWith("READY") || text.startsWith("ERROR"))) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					setActive();
				}
			});
		}
	}

	public void writeError(Object source, int type, String text) {
		infoPanel.write(text);
	}

	public String getOwnerName() {
		// Includes the device name, so port owners can be told apart per device.
		return "SMS2UpdatePanel " + device.getName();
	}
}

class SMS2UpdatePanel_jBSelect_actionAdapter implements java.awt.event.ActionListener {
	SMS2UpdatePanel adaptee;

	SMS2UpdatePanel_jBSelect_actionAdapter(SMS2UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSelect_actionPerformed(e);
	}
}

class SMS2UpdatePanel_jBStart_actionAdapter implements java.awt.event.ActionListener {
	SMS2UpdatePanel adaptee;

	SMS2UpdatePanel_jBStart_actionAdapter(SMS2UpdatePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBStart_actionPerformed(e);
	}
}
