/*
 * Edits the four GPRS values stored on the device's GPRSModem object. init copies them into the
 * form and save copies them back. One GPRS reader and one GPRS writer move them to and from the
 * MSL 3.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.GPRSModem;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3GPRSReader;
import torronex.Device.MSL3.Writer.MSL3GPRSWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * GPRS settings of an MSL 3 (registers 2400-2445): mode, access point, user and password.
 */
public class MSL3GPRSPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	SelectGPRSModus selectGPRSModus = new SelectGPRSModus();
	MyTextField jTFAPN = new MyTextField();
	MyTextField jTFUser = new MyTextField();
	MyTextField jTFPassword = new MyTextField();

	public MSL3GPRSPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "GPRS";
	}

	protected void jbInitForm() throws Exception {
		jTFAPN.setColumns(30);
		addRow(res.getString("modus"), selectGPRSModus);
		addRow("APN", jTFAPN);
		addRow(res.getString("benutzer"), jTFUser);
		addRow(res.getString("passwort"), jTFPassword);
	}

	public void init() {
		GPRSModem g = device.getGPRSModem();
		selectGPRSModus.setValue(g.getGPRSModus());
		jTFAPN.setText(device.nvl(g.getAPSAddress()));
		jTFUser.setText(device.nvl(g.getUser()));
		jTFPassword.setText(device.nvl(g.getPassword()));
	}

	public void save() {
		GPRSModem g = device.getGPRSModem();
		g.setGPRSModus(selectGPRSModus.getValue());
		// APN and user are trimmed before they are stored; the password is stored exactly as
		// typed, including any spaces.
		g.setAPSAddress(jTFAPN.getText().trim());
		g.setUser(jTFUser.getText().trim());
		g.setPassword(jTFPassword.getText());
	}

	/**
	 * Only change code 1800 refreshes this form.
	 */
	protected boolean showsChange(int type) {
		return type == 1800;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3GPRSReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3GPRSWriter(device));
		return list;
	}
}
