/*
 * Shows and edits six settings of an ABBDevice with absolutely placed labels, text fields, one
 * combo box and three check boxes. initComponents builds the widgets with jbInit and then fills
 * them with init; save is the mirror of init and copies the same six values from the widgets back
 * into the device.
 */
package torronex.Gui.Device.ABB;

import torronex.Device.ABB.ABBDevice;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;

import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Settings of an ABB meter: IEC device address, password of the programming mode, modus (fixed
 * baud or sign-on at 300 baud) and what the service job reads (billing list, load profile, clock).
 */
public class ABBSettingsPanel extends DeviceSubPanel {

	private static final long serialVersionUID = 1L;

	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.ABB.Res");

	ABBDevice device = null;
	JLabel jLAddress = new JLabel();
	MyTextField jTFAddress = new MyTextField();
	JLabel jLPassword = new JLabel();
	MyTextField jTFPassword = new MyTextField();
	JLabel jLModus = new JLabel();
	JComboBox<String> jCBModus = new JComboBox<String>();
	JCheckBox jCBReadClearing = new JCheckBox();
	JCheckBox jCBReadData = new JCheckBox();
	JCheckBox jCBSyncTime = new JCheckBox();

	public ABBSettingsPanel(MainFrame frame, BasicMainPanel panel, ABBDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			// jbInit must run first: init selects a combo index, and JComboBox rejects any index
			// with IllegalArgumentException while it has no items, which would only be printed
			// here.
			jbInit();
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPanelName() {
		return res.getString("einstellungen");
	}

	public void init() {
		jTFAddress.setText(device.getIECAddress());
		jTFPassword.setText(device.getPassword());
		// Only modus 1 selects the second entry; every other value shows the first.
		jCBModus.setSelectedIndex(device.getModus() == 1 ? 1 : 0);
		jCBReadClearing.setSelected(device.getReadClearing());
		jCBReadData.setSelected(device.getReadData());
		jCBSyncTime.setSelected(device.getSyncTime());
	}

	public void save() {
		device.setIECAddress(jTFAddress.getText());
		device.setPassword(jTFPassword.getText());
		// The combo index is stored as the modus, so any modus other than 0 or 1 becomes 0 after
		// init and save, e.g. 2 → index 0 → 0.
		device.setModus(jCBModus.getSelectedIndex());
		device.setReadClearing(jCBReadClearing.isSelected());
		device.setReadData(jCBReadData.isSelected());
		device.setSyncTime(jCBSyncTime.isSelected());
	}

	private void jbInit() throws Exception {
		// With no layout manager, each component needs the explicit bounds set below or it keeps
		// size 0 and stays invisible.
		this.setLayout(null);
		jLAddress.setText(res.getString("adresse"));
		// Labels sit at x 10, 150 px wide, with their fields at x 165; rows are 25 px apart.
		jLAddress.setBounds(new Rectangle(10, 10, 150, 20));
		jTFAddress.setBounds(new Rectangle(165, 10, 150, 20));
		jLPassword.setText(res.getString("passwort"));
		jLPassword.setBounds(new Rectangle(10, 35, 150, 20));
		jTFPassword.setBounds(new Rectangle(165, 35, 150, 20));
		jLModus.setText(res.getString("modus"));
		jLModus.setBounds(new Rectangle(10, 60, 150, 20));
		jCBModus.addItem(res.getString("modus_fest"));
		jCBModus.addItem(res.getString("modus_300"));
		// 250 px wide, 100 more than the text fields.
		jCBModus.setBounds(new Rectangle(165, 60, 250, 20));
		jCBReadClearing.setText(res.getString("verrechnungsliste_lesen"));
		// The check boxes start at y 95, a 35 px step that leaves a gap below the combo row.
		jCBReadClearing.setBounds(new Rectangle(10, 95, 300, 20));
		jCBReadData.setText(res.getString("lastprofil_lesen"));
		jCBReadData.setBounds(new Rectangle(10, 120, 300, 20));
		jCBSyncTime.setText(res.getString("uhrzeit_stellen"));
		jCBSyncTime.setBounds(new Rectangle(10, 145, 300, 20));
		this.add(jLAddress, null);
		this.add(jTFAddress, null);
		this.add(jLPassword, null);
		this.add(jTFPassword, null);
		this.add(jLModus, null);
		this.add(jCBModus, null);
		this.add(jCBReadClearing, null);
		this.add(jCBReadData, null);
		this.add(jCBSyncTime, null);
	}
}
