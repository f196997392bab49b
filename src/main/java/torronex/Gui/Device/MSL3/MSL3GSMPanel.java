/*
 * Shows the modem values of an MSL 3. Only the modem type and the protocol can be edited: save
 * stores them into the device's DeviceInfo and GSMModem, and the two writers send them. Init
 * string, password and PIN come from the modem data reader and are shown read only. Reading runs
 * the device info, protocol and modem data readers in that order.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.MSL3.DeviceInfo;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.Reader.MSL3DeviceInfoReader;
import torronex.Device.MSL3.Reader.MSL3GSMModemProtocolReader;
import torronex.Device.MSL3.Reader.MSL3ModemDataReader;
import torronex.Device.MSL3.Writer.MSL3GSMModemProtocolWriter;
import torronex.Device.MSL3.Writer.MSL3ModemTypeWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.MainFrame;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Modem of an MSL 3: its type (analog, ISDN, GSM, Ethernet, register 382), the GSM protocol
 * (2020) and the modem init string, password and PIN (2000-2018, read only).
 */
public class MSL3GSMPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	/**
	 * The labels and the DeviceInfo type constants are listed in the same order, one label per
	 * constant.
	 */
	MSL3Select selectModemType = new MSL3Select(new String[] { res.getString("keines"), res.getString("analog"), "ISDN", "GSM",
			"Ethernet" }, new int[] { DeviceInfo.TYPE_NONE, DeviceInfo.TYPE_ANALOG, DeviceInfo.TYPE_ISDN, DeviceInfo.TYPE_GSM,
			DeviceInfo.TYPE_ETHERNET });
	/**
	 * The protocol field accepts values from 0 to 65535.
	 */
	RTIntField jTFProtocol = new RTIntField(0, 65535);
	MyTextField jTFInitString = new MyTextField();
	MyTextField jTFPassword = new MyTextField();
	MyTextField jTFPin = new MyTextField();

	public MSL3GSMPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "GSM";
	}

	protected void jbInitForm() throws Exception {
		jTFInitString.setEditable(false);
		jTFPassword.setEditable(false);
		jTFPin.setEditable(false);
		jTFInitString.setColumns(30);
		addRow(res.getString("modemtyp"), selectModemType);
		addRow(res.getString("protokoll"), jTFProtocol);
		addRow(res.getString("initstring"), jTFInitString);
		addRow(res.getString("passwort"), jTFPassword);
		addRow("PIN", jTFPin);
	}

	/** Shows the modem type the device reported when the connection was opened. */
	public void checkModemSelect() {
		// Does nothing while selectModemType is still null.
		if (selectModemType != null) selectModemType.setValue(device.getDeviceInfo().getModemType());
	}

	public void init() {
		checkModemSelect();
		jTFProtocol.setValue(device.getGSMModem().getProtocol());
		jTFInitString.setText(device.nvl(device.getModemData().getInitString()));
		jTFPassword.setText(device.nvl(device.getModemData().getPassword()));
		jTFPin.setText(device.nvl(device.getModemData().getPin()));
	}

	/**
	 * The read-only fields are not copied back, so the writers only send the type and the
	 * protocol.
	 */
	public void save() {
		device.getDeviceInfo().setModemType(selectModemType.getValue());
		device.getGSMModem().setProtocol(jTFProtocol.getInt());
	}

	protected boolean showsChange(int type) {
		return type == 82 || type == 2020 || type == 2100;
	}

	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3DeviceInfoReader(device));
		list.add(new MSL3GSMModemProtocolReader(device));
		list.add(new MSL3ModemDataReader(device));
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3ModemTypeWriter(device));
		list.add(new MSL3GSMModemProtocolWriter(device));
		return list;
	}
}
