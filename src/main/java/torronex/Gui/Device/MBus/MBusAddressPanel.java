/*
 * Lets the user set how an M-Bus meter is read (secondary address, MSL3 route and M-Bus address)
 * and write new addressing, a channel factor or a user telegram to it. Each write button stores
 * what its writer needs in the device, or passes it in. start then disables this tab and the main
 * panel and launches the writer with this panel as listener. Writer messages go to the info panel,
 * and isReady re-enables everything. dataChanged saves the device and refills the form after an
 * address or factor write, or restores the old secondary address after a failed one.
 */
package torronex.Gui.Device.MBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.BitTool;
import torronex.Device.MBus.MBusChannel;
import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBus.Writer.MBusCustomStringWriter;
import torronex.Device.MBus.Writer.MBusFactorWriter;
import torronex.Device.MBus.Writer.MBusPrimaryAddressWriter;
import torronex.Device.MBus.Writer.MBusSecAddressWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.RTIntField;
import torronex.Gui.Device.DeviceAddressChangeListener;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Address tab of an M-Bus meter: secondary address and MSL3 mode used for reading, and the
 * writes of a new primary address, a new secondary address, a channel factor and a user
 * telegram.
 */
public class MBusAddressPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener, ReadyListener {

	private static final long serialVersionUID = 6185237196094541720L;
	/**
	 * Created lazily by getInfoPanel and placed at fixed bounds, since the panel has no layout
	 * manager.
	 */
	private JInfoPanel infoPanel;
	MBusDevice device = null;
	JLabel jLSecAddress = new JLabel();
	JTextField jTFSecAddress = new JTextField();
	JCheckBox jCBUseMSL3 = new JCheckBox();
	JLabel jLPrimaryAddress = new JLabel();
	RTIntField jTFPrimaryAddress = new RTIntField(0, 255);
	JLabel jLNewAddress = new JLabel();
	RTIntField jTFNewAddress = new RTIntField(0, 250);
	JButton jBWriteAddress = new JButton();
	JLabel jLNewSecAddress = new JLabel();
	JTextField jTFNewSecAddress = new JTextField();
	JButton jBWriteSecAddress = new JButton();
	JLabel jLFactor = new JLabel();
	/**
	 * Holds the device's channels, refilled by init; the selected one is the target of a factor
	 * write.
	 */
	JComboBox<MBusChannel> jCBChannel = new JComboBox<MBusChannel>();
	RTIntField jTFFactor = new RTIntField(0, 255);
	JButton jBWriteFactor = new JButton();
	JLabel jLTelegram = new JLabel();
	JTextField jTFTelegram = new JTextField();
	JButton jBSendTelegram = new JButton();
	/**
	 * The secondary address from before the last secondary write, so dataChanged can put it back
	 * if that write fails.
	 */
	String oldSecAddress = null;
	DeviceAddressChangeListener deviceAddressChangeListener = null;

	/**
	 * Builds the form without a device; init and the write actions need the device constructor.
	 */
	public MBusAddressPanel() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusAddressPanel(MainFrame frame, BasicMainPanel panel, MBusDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	/**
	 * init needs the components from jbInit, and built is set only when both succeed, so after a
	 * failed build save leaves the device untouched.
	 */
	public void initComponents() {
		try {
			jbInit();
			init();
			built = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return "Adressen";
	}

	/** The "Gerät" tab, which shows the primary address once the meter has taken it. */
	public void setDeviceAddressChangeListener(DeviceAddressChangeListener listener) {
		deviceAddressChangeListener = listener;
	}

	public void init() {
		// A device secondary address goes through Toolbox.nvl before display.
		jTFSecAddress.setText(Toolbox.nvl(device.getSecAddress()));
		jCBUseMSL3.setSelected(device.isUseMSL3());
		jTFPrimaryAddress.setValue(device.getPrimaryAddress());
		jTFNewAddress.setValue(device.getDeviceAddress());
		// Items are removed first because init runs again after every address or factor write and
		// would otherwise add each channel again.
		jCBChannel.removeAllItems();
		for (MBusChannel c : device.mBusChannel()) {
			jCBChannel.addItem(c);
		}
		validate();
	}

	/**
	 * Takes the reading settings into the device (saved with the device).
	 */
	public void save() {
		if (!built) return;
		device.setSecAddress(jTFSecAddress.getText().trim());
		device.setUseMSL3(jCBUseMSL3.isSelected());
		device.setPrimaryAddress(jTFPrimaryAddress.getInt());
	}

	/** set once the components are built: save takes nothing from empty fields */
	boolean built = false;

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	/**
	 * 14: an address was written, 15: a factor was written (the meter must be read again),
	 * 9999: a write failed.
	 */
	public void dataChanged(Object source, int type) {
		// Failed secondary write: the device has held the new address since the click, so the
		// saved old value is put back.
		if (source instanceof MBusSecAddressWriter && type == 9999 && oldSecAddress != null) {
			device.setSecAddress(oldSecAddress);
		}
		// Successful primary address write: the listening tab gets the address the device now
		// reports.
		if (source instanceof MBusPrimaryAddressWriter && type == 14 && deviceAddressChangeListener != null) {
			deviceAddressChangeListener.deviceAddressChanged(device.getDeviceAddress());
		}
		// After a write or a device data change, the device is saved and the form refilled; a save
		// error is only printed, so the form still refreshes.
		if (type == 14 || type == 15 || type == MBusDevice.CHANGE_DATA) {
			try {
				device.save();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			init();
		}
	}

	/**
	 * Called when a writer finishes; enables this tab's buttons and the main panel, undoing what
	 * start disabled.
	 */
	public void isReady(Object object) throws Exception {
		setActive();
		panel.setActive();
	}

	public void writeError(Object source, int type, String text) {
		// The error code goes before the text, so type 9999 with "timeout" shows "9999 timeout".
		write(source, type + " " + text);
	}

	public void write(Object source, String text) {
		try {
			// An exception while showing text is printed and does not propagate to the writer
			// calling back.
			getInfoPanel().write(text);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInActive() {
		jBWriteAddress.setEnabled(false);
		jBWriteSecAddress.setEnabled(false);
		jBWriteFactor.setEnabled(false);
		jBSendTelegram.setEnabled(false);
	}

	public void setActive() {
		jBWriteAddress.setEnabled(true);
		jBWriteSecAddress.setEnabled(true);
		jBWriteFactor.setEnabled(true);
		jBSendTelegram.setEnabled(true);
	}

	private void jbInit() throws Exception {
		// Null layout: every component below gets explicit bounds.
		this.setLayout(null);
		jLSecAddress.setText("Sekundäradresse:");
		jLSecAddress.setBounds(new Rectangle(8, 16, 150, 25));
		jTFSecAddress.setBounds(new Rectangle(160, 16, 120, 25));
		jCBUseMSL3.setText("über MSL3, M-Bus-Adresse:");
		jCBUseMSL3.setBounds(new Rectangle(300, 16, 210, 25));
		jTFPrimaryAddress.setBounds(new Rectangle(515, 16, 60, 25));
		jLNewAddress.setText("Neue Primäradresse:");
		jLNewAddress.setBounds(new Rectangle(8, 60, 150, 25));
		jTFNewAddress.setBounds(new Rectangle(160, 60, 60, 25));
		jBWriteAddress.setText("Schreiben");
		jBWriteAddress.setBounds(new Rectangle(300, 60, 128, 25));
		jBWriteAddress.addActionListener(new MBusAddressPanel_jBWriteAddress_actionAdapter(this));
		jLNewSecAddress.setText("Neue Sekundäradresse:");
		jLNewSecAddress.setBounds(new Rectangle(8, 96, 150, 25));
		jTFNewSecAddress.setBounds(new Rectangle(160, 96, 120, 25));
		jBWriteSecAddress.setText("Schreiben");
		jBWriteSecAddress.setBounds(new Rectangle(300, 96, 128, 25));
		jBWriteSecAddress.addActionListener(new MBusAddressPanel_jBWriteSecAddress_actionAdapter(this));
		jLFactor.setText("Faktor (Kanal, Code):");
		jLFactor.setBounds(new Rectangle(8, 132, 150, 25));
		jCBChannel.setBounds(new Rectangle(160, 132, 200, 25));
		jTFFactor.setBounds(new Rectangle(370, 132, 60, 25));
		jBWriteFactor.setText("Schreiben");
		jBWriteFactor.setBounds(new Rectangle(440, 132, 128, 25));
		jBWriteFactor.addActionListener(new MBusAddressPanel_jBWriteFactor_actionAdapter(this));
		jLTelegram.setText("Telegramm (hex):");
		jLTelegram.setBounds(new Rectangle(8, 168, 150, 25));
		jTFTelegram.setBounds(new Rectangle(160, 168, 270, 25));
		jBSendTelegram.setText("Senden");
		jBSendTelegram.setBounds(new Rectangle(440, 168, 128, 25));
		jBSendTelegram.addActionListener(new MBusAddressPanel_jBSendTelegram_actionAdapter(this));
		this.add(jLSecAddress, null);
		this.add(jTFSecAddress, null);
		this.add(jCBUseMSL3, null);
		this.add(jTFPrimaryAddress, null);
		this.add(jLNewAddress, null);
		this.add(jTFNewAddress, null);
		this.add(jBWriteAddress, null);
		this.add(jLNewSecAddress, null);
		this.add(jTFNewSecAddress, null);
		this.add(jBWriteSecAddress, null);
		this.add(jLFactor, null);
		this.add(jCBChannel, null);
		this.add(jTFFactor, null);
		this.add(jBWriteFactor, null);
		this.add(jLTelegram, null);
		this.add(jTFTelegram, null);
		this.add(jBSendTelegram, null);
		// The info panel goes below the form, at the bounds set in getInfoPanel.
		this.add(getInfoPanel(), null);
	}

	/**
	 * Turns this tab's buttons and the main panel off before the writer starts; they stay off
	 * until isReady turns them on again.
	 */
	void start(BasicReader writer) {
		setInActive();
		panel.setInActive();
		BasicReader.startReader(this, this, this, writer);
	}

	public void jBWriteAddress_actionPerformed(ActionEvent e) {
		// The new address is stored in the device as changed address before the writer is built
		// from the device.
		device.setChangedAddress(jTFNewAddress.getInt());
		start(new MBusPrimaryAddressWriter(device));
	}

	/**
	 * The new secondary address goes into the device first, as the writer takes it from there;
	 * a failed write restores the old one.
	 */
	public void jBWriteSecAddress_actionPerformed(ActionEvent e) {
		oldSecAddress = Toolbox.nvl(device.getSecAddress());
		device.setSecAddress(jTFNewSecAddress.getText().trim());
		start(new MBusSecAddressWriter(device));
	}

	public void jBWriteFactor_actionPerformed(ActionEvent e) {
		MBusChannel channel = (MBusChannel) jCBChannel.getSelectedItem();
		// Without a selected channel, the write is refused with a message and no writer starts.
		if (channel == null) {
			write(this, "Kein Kanal gewählt\r\n");
			return;
		}
		start(new MBusFactorWriter(device, channel, jTFFactor.getInt()));
	}

	/**
	 * The telegram's user data after CI 51, as hex bytes ("01 7A 05").
	 */
	public void jBSendTelegram_actionPerformed(ActionEvent e) {
		// Hex text is turned into bytes, then copied into chars because the writer takes a char
		// array.
		byte[] b = BitTool.getBytesFromHex(jTFTelegram.getText().trim());
		char[] custom = new char[b.length];
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF keeps bytes unsigned: byte 0xFA (-6) becomes char 250, not the
			// sign-extended 65530.
			custom[i] = (char) (b[i] & 0xFF);
		}
		start(new MBusCustomStringWriter(device, custom));
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			// Fixed bounds are needed because the panel has no layout manager; the info panel sits
			// below the telegram row.
			infoPanel.setBounds(8, 334, 560, 112);
		}
		return infoPanel;
	}
}

/**
 * Forwards the primary address button's click to the panel.
 */
class MBusAddressPanel_jBWriteAddress_actionAdapter implements ActionListener {
	private MBusAddressPanel adaptee;

	MBusAddressPanel_jBWriteAddress_actionAdapter(MBusAddressPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWriteAddress_actionPerformed(e);
	}
}

/**
 * Forwards the secondary address button's click to the panel.
 */
class MBusAddressPanel_jBWriteSecAddress_actionAdapter implements ActionListener {
	private MBusAddressPanel adaptee;

	MBusAddressPanel_jBWriteSecAddress_actionAdapter(MBusAddressPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWriteSecAddress_actionPerformed(e);
	}
}

/**
 * Forwards the factor button's click to the panel.
 */
class MBusAddressPanel_jBWriteFactor_actionAdapter implements ActionListener {
	private MBusAddressPanel adaptee;

	MBusAddressPanel_jBWriteFactor_actionAdapter(MBusAddressPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWriteFactor_actionPerformed(e);
	}
}

/**
 * Forwards the telegram button's click to the panel.
 */
class MBusAddressPanel_jBSendTelegram_actionAdapter implements ActionListener {
	private MBusAddressPanel adaptee;

	MBusAddressPanel_jBSendTelegram_actionAdapter(MBusAddressPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSendTelegram_actionPerformed(e);
	}
}
