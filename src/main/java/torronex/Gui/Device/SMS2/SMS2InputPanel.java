/*
 * Builds a fixed-layout panel with a tab pane holding three data-module forms and an MQTT form,
 * and copies SMS2Device values into the fields (initSMS) and back out of them (saveSMS). The
 * module read and write buttons go through startSMS. It disables all module buttons, registers
 * this panel as the device's write and error listener and starts an SMSHandler. The handler's
 * smsHandlerReady callback saves the device, reloads the fields on the Swing event thread and
 * re-enables the buttons. The MQTT buttons open the device link if needed and start an MQTTReader
 * or MQTTWriter through BasicReader, whose outcome comes back through dataChanged; all messages
 * from these jobs land in the info panel at the bottom.
 */
package torronex.Gui.Device.SMS2;

import torronex.Device.Common.BasicReader;
import torronex.Device.SMS2.MQTT.MQTTReader;
import torronex.Device.SMS2.MQTT.MQTTWriter;
import torronex.Device.SMS2.MQTT.MqttObject;
import torronex.Device.SMS2.SMS2Device;
import torronex.Device.SMS2.SMSHandler;
import torronex.Device.SMS2.SMSHandlerListener;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.DeviceInputPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Main;
import torronex.Port;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Input panel of an SMS2: the "Gerät" tab holds the connection (the device link for MQTT and
 * firmware, the telephone number the SMS go to) and the data modules 1, 2 and 3, which are read
 * and written by SMS through the local GSM modem, and the MQTT settings, read and written over
 * the device link. The firmware update is its own tab.
 */
public class SMS2InputPanel extends DeviceInputPanel
		implements SMSHandlerListener, DataChangeListener, WriteListener, ErrorListener {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.SMS2.Res");

	/**
	 * Kept with its concrete type so the SMS2-specific getters and setters can be called without
	 * casts.
	 */
	SMS2Device device = null;
	/**
	 * Module number (1 to 3) of the SMS request in progress; set in startSMS and read back in
	 * smsHandlerReady to name the module in the OK message.
	 */
	int smsType = 0;

	JTabbedPane jTPSMS = new JTabbedPane();
	JPanel jPData1 = new JPanel();
	JPanel jPData2 = new JPanel();
	JPanel jPData3 = new JPanel();
	JPanel jPMQTT = new JPanel();
	JInfoPanel infoPanel = null;
	JLabel jLSMSState = new JLabel();

	// Datenmodul 1
	RTIntField jTFVersion = new RTIntField(0, 9999);
	MyTextField jTFSerialNr = new MyTextField();
	MyTextField jTFPassword = new MyTextField();
	MyTextField jTFUniqueName = new MyTextField();
	MyTextField jTFAnswerCall1 = new MyTextField();
	MyTextField jTFAnswerCall2 = new MyTextField();
	MyTextField jTFAnswerCall3 = new MyTextField();
	MyTextField jTFAnswerCall4 = new MyTextField();
	MyTextField jTFQuitSignal = new MyTextField();
	RTIntField jTFStatusPeriod = new RTIntField(0, 99);
	RTIntField jTFTimeDif = new RTIntField(0, 99);
	JCheckBox jCBRelais = new JCheckBox();
	MyTextField jTFRelaisOnText = new MyTextField();
	MyTextField jTFRelaisOffText = new MyTextField();
	JButton jBRead1 = new JButton();
	JButton jBWrite1 = new JButton();

	// Datenmodul 2
	RTIntField jTFChannelOneModus = new RTIntField(0, 9);
	RTIntField jTFChannelOneState = new RTIntField(0, 9);
	RTIntField jTFChannelOneAlertDelay = new RTIntField(0, 999);
	MyTextField jTFChannelOneAlertText = new MyTextField();
	JCheckBox jCBChannelOneSwitchRelay = new JCheckBox();
	RTIntField jTFChannelTwoModus = new RTIntField(0, 9);
	RTIntField jTFChannelTwoState = new RTIntField(0, 9);
	RTIntField jTFChannelTwoAlertDelay = new RTIntField(0, 999);
	MyTextField jTFChannelTwoAlertText = new MyTextField();
	JCheckBox jCBChannelTwoSwitchRelay = new JCheckBox();
	JButton jBRead2 = new JButton();
	JButton jBWrite2 = new JButton();

	// Datenmodul 3
	RTIntField jTFAnalogOneType = new RTIntField(0, 99);
	RTIntField jTFAnalogOneValue = new RTIntField(0, 99999);
	RTIntField jTFAnalogOneLimMax = new RTIntField(0, 99999);
	RTIntField jTFAnalogOneLimMin = new RTIntField(0, 99999);
	RTIntField jTFAnalogOneAlertDelay = new RTIntField(0, 999);
	MyTextField jTFAnalogOneAlertText = new MyTextField();
	JCheckBox jCBAnalogRelais1 = new JCheckBox();
	RTIntField jTFAnalogTwoType = new RTIntField(0, 99);
	RTIntField jTFAnalogTwoValue = new RTIntField(0, 99999);
	RTIntField jTFAnalogTwoLimMax = new RTIntField(0, 99999);
	RTIntField jTFAnalogTwoLimMin = new RTIntField(0, 99999);
	RTIntField jTFAnalogTwoAlertDelay = new RTIntField(0, 999);
	MyTextField jTFAnalogTwoAlertText = new MyTextField();
	JCheckBox jCBAnalogRelais2 = new JCheckBox();
	RTIntField jTFAkku = new RTIntField(0, 99999);
	RTIntField jTFAlertDelayNet = new RTIntField(0, 999);
	MyTextField jTFAlertNetText = new MyTextField();
	JButton jBRead3 = new JButton();
	JButton jBWrite3 = new JButton();

	// MQTT
	RTIntField jTFRat = new RTIntField(0, 255);
	RTIntField jTFIpVersion = new RTIntField(0, 255);
	MyTextField jTFApn = new MyTextField();
	MyTextField jTFBroker = new MyTextField();
	/**
	 * 0 to 65535 covers the whole TCP port range.
	 */
	RTIntField jTFPort = new RTIntField(0, 65535);
	MyTextField jTFClientID = new MyTextField();
	MyTextField jTFUser = new MyTextField();
	MyTextField jTFMQTTPassword = new MyTextField();
	MyTextField jTFPublishTopic = new MyTextField();
	MyTextField jTFSubscribeTopic = new MyTextField();
	/**
	 * 0 to 2 matches the three MQTT QoS levels.
	 */
	RTIntField jTFQos = new RTIntField(0, 2);
	/**
	 * Retain is a 0/1 flag.
	 */
	RTIntField jTFRetain = new RTIntField(0, 1);
	JLabel jLModemInfo = new JLabel();
	JLabel jLIpAddress = new JLabel();
	JButton jBReadMQTT = new JButton();
	JButton jBWriteMQTT = new JButton();

	/**
	 * Order matters: jbInit creates the components and the info panel before initSMS fills them,
	 * and the change listener is registered only once the fields exist. Any exception during setup
	 * is printed, and the panel stays as far as it got.
	 */
	public SMS2InputPanel(MainFrame frame, BasicMainPanel panel, SMS2Device device) {
		super(frame, panel, device);
		this.device = device;
		try {
			jbInit();
			initSMS();
			device.addChangeListener(this);
			// The SMS job opens the GSM modem and initialises it; it waits paused for the first
			// request.
			if (device.getModem() != null) {
				device.getSMSJob();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the list on the first call only, so the same SMS2UpdatePanel (the firmware update
	 * tab) is returned every time.
	 */
	public ArrayList<DeviceSubPanel> subPanels() {
		if (subPanels == null) {
			subPanels = new ArrayList<DeviceSubPanel>();
			subPanels.add(new SMS2UpdatePanel(frame, panel, device));
		}
		return subPanels;
	}

	private void jbInit() throws Exception {
		// Absolute layout: the tab pane sits at x=520 with 560×400 px, the SMS state label sits
		// just below it at y=414, and the info panel spans the full width at y=440.
		jTPSMS.setBounds(new Rectangle(520, 10, 560, 400));
		jPData1.setLayout(null);
		jPData2.setLayout(null);
		jPData3.setLayout(null);
		jPMQTT.setLayout(null);

		// Rows are 26 px apart (10, 36, 62, …); the relay block starts at x=280, so its fields
		// land at x=410 beside the left column.
		addRow(jPData1, 10, 10, "Version:", jTFVersion, 80);
		addRow(jPData1, 10, 36, "Seriennummer:", jTFSerialNr, 120);
		addRow(jPData1, 10, 62, "Passwort:", jTFPassword, 80);
		addRow(jPData1, 10, 88, "Kennung:", jTFUniqueName, 200);
		addRow(jPData1, 10, 114, "Sprachtext 1:", jTFAnswerCall1, 200);
		addRow(jPData1, 10, 140, "Sprachtext 2:", jTFAnswerCall2, 200);
		addRow(jPData1, 10, 166, "Sprachtext 3:", jTFAnswerCall3, 200);
		addRow(jPData1, 10, 192, "Sprachtext 4:", jTFAnswerCall4, 200);
		addRow(jPData1, 10, 218, "Quittierung:", jTFQuitSignal, 120);
		addRow(jPData1, 10, 244, "Statusmeldung (h):", jTFStatusPeriod, 50);
		addRow(jPData1, 10, 270, "Zeitdifferenz:", jTFTimeDif, 50);
		jCBRelais.setText("Relais ein");
		addRow(jPData1, 280, 218, "Relais:", jCBRelais, 120);
		addRow(jPData1, 280, 244, "Text Ein:", jTFRelaisOnText, 120);
		addRow(jPData1, 280, 270, "Text Aus:", jTFRelaisOffText, 120);
		addButtons(jPData1, jBRead1, jBWrite1, 1);

		// Two-column forms: addRow puts a label and the channel-1 field at x=10/140, while
		// addField puts the channel-2 field alone at x=380, under the "Eingang 2" heading, sharing
		// the left-hand labels.
		jLabelAt(jPData2, "Eingang 1", 140, 10);
		jLabelAt(jPData2, "Eingang 2", 380, 10);
		addRow(jPData2, 10, 36, "Modus:", jTFChannelOneModus, 50);
		addRow(jPData2, 10, 62, "Zustand:", jTFChannelOneState, 50);
		addRow(jPData2, 10, 88, "Verzögerung (s):", jTFChannelOneAlertDelay, 50);
		addRow(jPData2, 10, 114, "Alarmtext:", jTFChannelOneAlertText, 100);
		jCBChannelOneSwitchRelay.setText("schaltet Relais");
		addRow(jPData2, 10, 140, "Relais:", jCBChannelOneSwitchRelay, 100);
		addField(jPData2, 380, 36, jTFChannelTwoModus, 50);
		addField(jPData2, 380, 62, jTFChannelTwoState, 50);
		addField(jPData2, 380, 88, jTFChannelTwoAlertDelay, 50);
		addField(jPData2, 380, 114, jTFChannelTwoAlertText, 150);
		jCBChannelTwoSwitchRelay.setText("schaltet Relais");
		addField(jPData2, 380, 140, jCBChannelTwoSwitchRelay, 150);
		addButtons(jPData2, jBRead2, jBWrite2, 2);

		jLabelAt(jPData3, "Analog 1", 140, 10);
		jLabelAt(jPData3, "Analog 2", 380, 10);
		addRow(jPData3, 10, 36, "Typ:", jTFAnalogOneType, 50);
		addRow(jPData3, 10, 62, "Wert:", jTFAnalogOneValue, 80);
		addRow(jPData3, 10, 88, "Maximum:", jTFAnalogOneLimMax, 80);
		addRow(jPData3, 10, 114, "Minimum:", jTFAnalogOneLimMin, 80);
		addRow(jPData3, 10, 140, "Verzögerung (s):", jTFAnalogOneAlertDelay, 50);
		addRow(jPData3, 10, 166, "Alarmtext:", jTFAnalogOneAlertText, 100);
		jCBAnalogRelais1.setText("schaltet Relais");
		addRow(jPData3, 10, 192, "Relais:", jCBAnalogRelais1, 100);
		addField(jPData3, 380, 36, jTFAnalogTwoType, 50);
		addField(jPData3, 380, 62, jTFAnalogTwoValue, 80);
		addField(jPData3, 380, 88, jTFAnalogTwoLimMax, 80);
		addField(jPData3, 380, 114, jTFAnalogTwoLimMin, 80);
		addField(jPData3, 380, 140, jTFAnalogTwoAlertDelay, 50);
		addField(jPData3, 380, 166, jTFAnalogTwoAlertText, 150);
		jCBAnalogRelais2.setText("schaltet Relais");
		addField(jPData3, 380, 192, jCBAnalogRelais2, 150);
		addRow(jPData3, 10, 226, "Akku:", jTFAkku, 80);
		addRow(jPData3, 10, 252, "Netzausfall (s):", jTFAlertDelayNet, 50);
		addRow(jPData3, 10, 278, "Netzausfalltext:", jTFAlertNetText, 200);
		addButtons(jPData3, jBRead3, jBWrite3, 3);

		addRow(jPMQTT, 10, 10, "RAT:", jTFRat, 50);
		addRow(jPMQTT, 280, 10, "IP-Version:", jTFIpVersion, 50);
		addRow(jPMQTT, 10, 36, "APN:", jTFApn, 380);
		addRow(jPMQTT, 10, 62, "Broker:", jTFBroker, 260);
		addRow(jPMQTT, 10, 88, "Port:", jTFPort, 80);
		addRow(jPMQTT, 10, 114, "Client-ID:", jTFClientID, 260);
		addRow(jPMQTT, 10, 140, "Benutzer:", jTFUser, 260);
		addRow(jPMQTT, 10, 166, "Passwort:", jTFMQTTPassword, 260);
		addRow(jPMQTT, 10, 192, "Publish-Topic:", jTFPublishTopic, 380);
		addRow(jPMQTT, 10, 218, "Subscribe-Topic:", jTFSubscribeTopic, 380);
		addRow(jPMQTT, 10, 244, "QoS:", jTFQos, 50);
		addRow(jPMQTT, 280, 244, "Retain:", jTFRetain, 50);
		// Modem info and IP address are plain labels, so saveSMS never copies them back; only
		// initMQTT fills them.
		addRow(jPMQTT, 10, 270, "Modem:", jLModemInfo, 380);
		addRow(jPMQTT, 10, 296, "IP-Adresse:", jLIpAddress, 380);
		// The MQTT buttons are wired by hand instead of through addButtons because they call the
		// MQTT handlers, not the module read/write with a type.
		jBReadMQTT.setText(res.getString("lesen"));
		jBReadMQTT.setBounds(new Rectangle(10, 330, 150, 26));
		jBReadMQTT.addActionListener(new SMS2InputPanel_jBReadMQTT_actionAdapter(this));
		jBWriteMQTT.setText(res.getString("schreiben"));
		jBWriteMQTT.setBounds(new Rectangle(170, 330, 150, 26));
		jBWriteMQTT.addActionListener(new SMS2InputPanel_jBWriteMQTT_actionAdapter(this));
		jPMQTT.add(jBReadMQTT, null);
		jPMQTT.add(jBWriteMQTT, null);

		// Tab titles use the same resource keys datenmodul_1..3 that startSMS and smsHandlerReady
		// build from the module number.
		jTPSMS.add(jPData1, res.getString("datenmodul_1"));
		jTPSMS.add(jPData2, res.getString("datenmodul_2"));
		jTPSMS.add(jPData3, res.getString("datenmodul_3"));
		jTPSMS.add(jPMQTT, res.getString("mqtt"));
		this.add(jTPSMS, null);

		jLSMSState.setBounds(new Rectangle(520, 414, 560, 20));
		this.add(jLSMSState, null);
		infoPanel = JInfoPanel.create();
		infoPanel.setBounds(new Rectangle(10, 440, 1070, 160));
		this.add(infoPanel, null);
	}

	/**
	 * Puts a 130 px wide label at x and the component 130 px further right on the same row; e.g.
	 * x=280 puts the field at x=410.
	 */
	void addRow(JPanel p, int x, int y, String text, JComponent c, int width) {
		JLabel l = new JLabel(text);
		l.setBounds(new Rectangle(x, y, 130, 20));
		p.add(l, null);
		addField(p, x + 130, y, c, width);
	}

	/**
	 * Every component gets a height of 22 px; only x, y and width vary.
	 */
	void addField(JPanel p, int x, int y, JComponent c, int width) {
		c.setBounds(new Rectangle(x, y, width, 22));
		p.add(c, null);
	}

	void jLabelAt(JPanel p, String text, int x, int y) {
		JLabel l = new JLabel(text);
		l.setBounds(new Rectangle(x, y, 150, 20));
		p.add(l, null);
	}

	/**
	 * Each module gets its own read/write pair at the same bottom position; the type is bound into
	 * the adapters, so one handler method serves all three modules.
	 */
	void addButtons(JPanel p, JButton read, JButton write, int type) {
		read.setText(res.getString("lesen"));
		read.setBounds(new Rectangle(10, 330, 150, 26));
		read.addActionListener(new SMS2InputPanel_jBRead_actionAdapter(this, type));
		write.setText(res.getString("schreiben"));
		write.setBounds(new Rectangle(170, 330, 150, 26));
		write.addActionListener(new SMS2InputPanel_jBWrite_actionAdapter(this, type));
		p.add(read, null);
		p.add(write, null);
	}

	/**
	 * Shows the data modules and MQTT settings of the device.
	 */
	public void initSMS() {
		jTFVersion.setValue(device.getVersion());
		jTFSerialNr.setText(device.nvl(device.getSerialNr()));
		jTFPassword.setText(device.nvl(device.getPassword()));
		jTFUniqueName.setText(device.nvl(device.getUniqueName()));
		jTFAnswerCall1.setText(device.nvl(device.getAnswerCall_1()));
		jTFAnswerCall2.setText(device.nvl(device.getAnswerCall_2()));
		jTFAnswerCall3.setText(device.nvl(device.getAnswerCall_3()));
		jTFAnswerCall4.setText(device.nvl(device.getAnswerCall_4()));
		jTFQuitSignal.setText(device.nvl(device.getQuitSignal()));
		jTFStatusPeriod.setValue(device.getStatusPeriod());
		jTFTimeDif.setValue(device.getTimeDif());
		// Any stored relay value above 0 shows as checked, and saveSMS writes it back as 1 or 0,
		// so a stored 2 returns as 1.
		jCBRelais.setSelected(device.getSetRelais() > 0);
		jTFRelaisOnText.setText(device.nvl(device.getSetRelaisOnText()));
		jTFRelaisOffText.setText(device.nvl(device.getSetRelaisOffText()));

		jTFChannelOneModus.setValue(device.getChannelOneModus());
		jTFChannelOneState.setValue(device.getChannelOneState());
		jTFChannelOneAlertDelay.setValue(device.getChannelOneAlertDelay());
		jTFChannelOneAlertText.setText(device.nvl(device.getChannelOneAlertText()));
		jCBChannelOneSwitchRelay.setSelected(device.getChannelOneSwitchRelay());
		jTFChannelTwoModus.setValue(device.getChannelTwoModus());
		jTFChannelTwoState.setValue(device.getChannelTwoState());
		jTFChannelTwoAlertDelay.setValue(device.getChannelTwoAlertDelay());
		jTFChannelTwoAlertText.setText(device.nvl(device.getChannelTwoAlertText()));
		jCBChannelTwoSwitchRelay.setSelected(device.getChannelTwoSwitchRelay());

		jTFAnalogOneType.setValue(device.getAnalogOneType());
		jTFAnalogOneValue.setValue(device.getAnalogOneValue());
		jTFAnalogOneLimMax.setValue(device.getAnalogOneLimMax());
		jTFAnalogOneLimMin.setValue(device.getAnalogOneLimMin());
		jTFAnalogOneAlertDelay.setValue(device.getAnalogOneAlertDelay());
		jTFAnalogOneAlertText.setText(device.nvl(device.getAnalogOneAlertText()));
		jCBAnalogRelais1.setSelected(device.isAnalogRelais1());
		jTFAnalogTwoType.setValue(device.getAnalogTwoType());
		jTFAnalogTwoValue.setValue(device.getAnalogTwoValue());
		jTFAnalogTwoLimMax.setValue(device.getAnalogTwoLimMax());
		jTFAnalogTwoLimMin.setValue(device.getAnalogTwoLimMin());
		jTFAnalogTwoAlertDelay.setValue(device.getAnalogTwoAlertDelay());
		jTFAnalogTwoAlertText.setText(device.nvl(device.getAnalogTwoAlertText()));
		jCBAnalogRelais2.setSelected(device.isAnalogRelais2());
		jTFAkku.setValue(device.getAkku());
		jTFAlertDelayNet.setValue(device.getAlertDelayNet());
		jTFAlertNetText.setText(device.nvl(device.getAlertNetText()));

		// initMQTT runs as part of every refresh, so the MQTT tab and its write button state
		// follow the modules. The state label then shows whether the modem connection is up.
		initMQTT();
		jLSMSState.setText(device.getSMSConnectState() ? res.getString("modem_verbunden")
				: res.getString("modem_nicht_verbunden"));
	}

	void initMQTT() {
		MqttObject m = device.getMqttObject();
		jTFRat.setValue(m.getRat());
		jTFIpVersion.setValue(m.getIpVersion());
		jTFApn.setText(m.getApn());
		jTFBroker.setText(m.getBroker());
		jTFPort.setValue(m.getPort());
		jTFClientID.setText(m.getClientID());
		jTFUser.setText(m.getUser());
		jTFMQTTPassword.setText(m.getPassword());
		jTFPublishTopic.setText(m.getPublishTopic());
		jTFSubscribeTopic.setText(m.getSubsribeTopic());
		jTFQos.setValue(m.getQos());
		jTFRetain.setValue(m.getRetain());
		jLModemInfo.setText(m.getModemInfo());
		jLIpAddress.setText(m.getIpAddress());
		// MQTT writing stays disabled until device.hasReadMQTT() is true and Main.canWrite()
		// allows writing.
		jBWriteMQTT.setEnabled(device.hasReadMQTT() && Main.canWrite());
	}

	/**
	 * Writes the fields of the data modules and MQTT settings into the device.
	 */
	public void saveSMS() {
		// Numbers come from getInt and texts are trimmed, so leading or trailing blanks typed into
		// a field never reach the device.
		device.setVersion(jTFVersion.getInt());
		device.setSerialNr(jTFSerialNr.getText().trim());
		device.setPassword(jTFPassword.getText().trim());
		device.setUniqueName(jTFUniqueName.getText().trim());
		device.setAnswerCall_1(jTFAnswerCall1.getText().trim());
		device.setAnswerCall_2(jTFAnswerCall2.getText().trim());
		device.setAnswerCall_3(jTFAnswerCall3.getText().trim());
		device.setAnswerCall_4(jTFAnswerCall4.getText().trim());
		device.setQuitSignal(jTFQuitSignal.getText().trim());
		device.setStatusPeriod(jTFStatusPeriod.getInt());
		device.setTimeDif(jTFTimeDif.getInt());
		device.setRelaisStatus(jCBRelais.isSelected() ? 1 : 0);
		device.setRelaisOnText(jTFRelaisOnText.getText().trim());
		device.setRelaisOffText(jTFRelaisOffText.getText().trim());

		device.setChannelOneModus(jTFChannelOneModus.getInt());
		device.setChannelOneState(jTFChannelOneState.getInt());
		device.setChannelOneAlertDelay(jTFChannelOneAlertDelay.getInt());
		device.setChannelOneAlertText(jTFChannelOneAlertText.getText().trim());
		device.setChannelOneSwitchRelay(jCBChannelOneSwitchRelay.isSelected());
		device.setChannelTwoModus(jTFChannelTwoModus.getInt());
		device.setChannelTwoState(jTFChannelTwoState.getInt());
		device.setChannelTwoAlertDelay(jTFChannelTwoAlertDelay.getInt());
		device.setChannelTwoAlertText(jTFChannelTwoAlertText.getText().trim());
		device.setChannelTwoSwitchRelay(jCBChannelTwoSwitchRelay.isSelected());

		device.setAnalogOneType(jTFAnalogOneType.getInt());
		device.setAnalogOneValue(jTFAnalogOneValue.getInt());
		device.setAnalogOneLimMax(jTFAnalogOneLimMax.getInt());
		device.setAnalogOneLimMin(jTFAnalogOneLimMin.getInt());
		device.setAnalogOneAlertDelay(jTFAnalogOneAlertDelay.getInt());
		device.setAnalogOneAlertText(jTFAnalogOneAlertText.getText().trim());
		device.setAnalogRelais1(jCBAnalogRelais1.isSelected());
		device.setAnalogTwoType(jTFAnalogTwoType.getInt());
		device.setAnalogTwoValue(jTFAnalogTwoValue.getInt());
		device.setAnalogTwoLimMax(jTFAnalogTwoLimMax.getInt());
		device.setAnalogTwoLimMin(jTFAnalogTwoLimMin.getInt());
		device.setAnalogTwoAlertDelay(jTFAnalogTwoAlertDelay.getInt());
		device.setAnalogTwoAlertText(jTFAnalogTwoAlertText.getText().trim());
		device.setAnalogRelais2(jCBAnalogRelais2.isSelected());
		device.setAkku(jTFAkku.getInt());
		device.setAlertDelayNet(jTFAlertDelayNet.getInt());
		device.setAlertNetText(jTFAlertNetText.getText().trim());

		// The MQTT fields are set on the object returned by device.getMqttObject(), the same call
		// initMQTT reads from.
		MqttObject m = device.getMqttObject();
		m.setRat(jTFRat.getInt());
		m.setIpVersion(jTFIpVersion.getInt());
		m.setApn(jTFApn.getText().trim());
		m.setBroker(jTFBroker.getText().trim());
		m.setPort(jTFPort.getInt());
		m.setClientID(jTFClientID.getText().trim());
		m.setUser(jTFUser.getText().trim());
		m.setPassword(jTFMQTTPassword.getText().trim());
		m.setPublishTopic(jTFPublishTopic.getText().trim());
		m.setSubsribeTopic(jTFSubscribeTopic.getText().trim());
		m.setQos(jTFQos.getInt());
		m.setRetain(jTFRetain.getInt());
	}

	public void save() {
		// Fields go into the device before the base save runs, so the base save works on the
		// values just edited.
		saveSMS();
		super.save();
	}

	public void init() {
		// Base init runs first; initSMS then fills the SMS2 fields from the device.
		super.init();
		initSMS();
	}

	/**
	 * Reads data module type by SMS.
	 */
	public void jBRead_actionPerformed(ActionEvent e, int type) {
		startSMS(type, false);
	}

	/**
	 * Writes data module type by SMS with the values of the fields.
	 */
	public void jBWrite_actionPerformed(ActionEvent e, int type) {
		// saveSMS runs first, so the SMS handler started next finds the edited values in the
		// device.
		saveSMS();
		startSMS(type, true);
	}

	void startSMS(int type, boolean writeData) {
		// Without a GSM modem nothing is started and the buttons stay enabled; only a note goes to
		// the info panel.
		if (device.getModem() == null) {
			write(this, res.getString("kein_modem") + "\r\n");
			return;
		}
		smsType = type;
		// All module buttons stay disabled until smsHandlerReady, so only one SMS request runs at
		// a time and smsType keeps the module of that request.
		setSMSActive(false);
		device.setWriteListener(this);
		device.setErrorListener(this);
		// Logs the action, the module and the target number; e.g. type 2 builds the key
		// datenmodul_2.
		write(this, (writeData ? res.getString("schreiben") : res.getString("lesen")) + " "
				+ res.getString("datenmodul_" + type) + ": " + device.nvl(device.getTelephone()) + "\r\n");
		// The handler gets this panel as its SMSHandlerListener and reports back through
		// smsHandlerReady.
		new SMSHandler(this, device, type, writeData).start();
	}

	/**
	 * The SMS handler has its answer (ok) or has given up.
	 */
	public void smsHandlerReady(final boolean ok) {
		// Only a successful answer is persisted; if device.save fails, the exception is printed
		// and the panel still reports OK.
		if (ok) {
			try {
				device.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The callback can arrive outside the event thread, so all component updates are queued
		// onto the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (ok) {
					initSMS();
					write(SMS2InputPanel.this, res.getString("datenmodul_" + smsType) + ": OK\r\n");
				} else {
					write(SMS2InputPanel.this, res.getString("keine_antwort") + "\r\n");
				}
				// The buttons come back on in both outcomes, so a missing answer does not lock the
				// panel.
				setSMSActive(true);
			}
		});
	}

	void setSMSActive(boolean active) {
		// Read buttons follow active alone, while write buttons also need Main.canWrite(); e.g.
		// active=true without write permission enables only the three read buttons.
		boolean w = active && Main.canWrite();
		jBRead1.setEnabled(active);
		jBRead2.setEnabled(active);
		jBRead3.setEnabled(active);
		jBWrite1.setEnabled(w);
		jBWrite2.setEnabled(w);
		jBWrite3.setEnabled(w);
	}

	/**
	 * Opens the device link when it is closed; true when it is open.
	 */
	boolean openLink() {
		if (!device.isClosed()) {
			return true;
		}
		// open() counts as success only when it returns Port.PORT_OK; an already open link is
		// reused as it is.
		return open() == Port.PORT_OK;
	}

	public void jBReadMQTT_actionPerformed(ActionEvent e) {
		if (openLink()) {
			// Stays disabled until dataChanged, which re-enables it once the reader reports back.
			jBReadMQTT.setEnabled(false);
			// This panel is passed twice, matching its WriteListener and ErrorListener roles; the
			// reader's outcome arrives in dataChanged with the reader as source.
			BasicReader.startReader(this, this, new MQTTReader(device, 0));
		} else {
			write(this, res.getString("keine_verbindung") + "\r\n");
		}
	}

	public void jBWriteMQTT_actionPerformed(ActionEvent e) {
		// saveSMS runs before the link check, so edited values reach the device even when the link
		// cannot be opened.
		saveSMS();
		if (openLink()) {
			jBWriteMQTT.setEnabled(false);
			BasicReader.startReader(this, this, MQTTWriter.getDeviceWriter(device));
		} else {
			write(this, res.getString("keine_verbindung") + "\r\n");
		}
	}

	/**
	 * 11111: MQTT settings read or written; 9999: failed.
	 */
	public void dataChanged(Object source, final int type) {
		// Events from any other source are ignored here; the SMS path refreshes through
		// smsHandlerReady instead.
		if (source instanceof MQTTReader || source instanceof MQTTWriter) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Any type other than 11111, including 9999, leaves the fields as they are but
					// still re-enables both buttons.
					if (type == 11111) {
						initMQTT();
					}
					jBReadMQTT.setEnabled(true);
					jBWriteMQTT.setEnabled(device.hasReadMQTT() && Main.canWrite());
				}
			});
		}
	}

	/**
	 * Normal and error output both go to the same info panel; the source and the error type are
	 * not shown.
	 */
	public void write(Object source, String text) {
		infoPanel.write(text);
	}

	public void writeError(Object source, int type, String text) {
		infoPanel.write(text);
	}

	public void removeListener() {
		// Unregisters from the device before the base cleanup, so the device stops calling
		// dataChanged on a discarded panel.
		device.removeChangeListener(this);
		super.removeListener();
	}

	public void connectionWasClosed() {
	}
}

/**
 * Binds a module number to a read button so all three buttons share jBRead_actionPerformed.
 */
class SMS2InputPanel_jBRead_actionAdapter implements java.awt.event.ActionListener {
	SMS2InputPanel adaptee;
	int type;

	SMS2InputPanel_jBRead_actionAdapter(SMS2InputPanel adaptee, int type) {
		this.adaptee = adaptee;
		this.type = type;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e, type);
	}
}

/**
 * Same as the read adapter, but routes to jBWrite_actionPerformed, which saves the fields before
 * sending.
 */
class SMS2InputPanel_jBWrite_actionAdapter implements java.awt.event.ActionListener {
	SMS2InputPanel adaptee;
	int type;

	SMS2InputPanel_jBWrite_actionAdapter(SMS2InputPanel adaptee, int type) {
		this.adaptee = adaptee;
		this.type = type;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e, type);
	}
}

/**
 * Forwards the MQTT read click, which needs no module number.
 */
class SMS2InputPanel_jBReadMQTT_actionAdapter implements java.awt.event.ActionListener {
	SMS2InputPanel adaptee;

	SMS2InputPanel_jBReadMQTT_actionAdapter(SMS2InputPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBReadMQTT_actionPerformed(e);
	}
}

class SMS2InputPanel_jBWriteMQTT_actionAdapter implements java.awt.event.ActionListener {
	SMS2InputPanel adaptee;

	SMS2InputPanel_jBWriteMQTT_actionAdapter(SMS2InputPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWriteMQTT_actionPerformed(e);
	}
}
