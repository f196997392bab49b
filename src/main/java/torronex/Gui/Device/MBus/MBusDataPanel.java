/*
 * Builds the data tab of a meter with three buttons, a channel table and an info panel. Each
 * button hands a background reader or writer to start, which first disables this tab and the main
 * panel. The reader reports text through write and writeError, and isReady re-enables both panels.
 * A data-change event from the device rebuilds the table model from the device's current channels.
 * Subclasses replace init, dataChanged and the three button handlers for other device families and
 * keep the layout and the start sequence.
 */
package torronex.Gui.Device.MBus;

import torronex.Device.Common.BasicReader;
import torronex.Device.MBus.MBusBasicDevice;
import torronex.Device.MBus.MBusDevice;
import torronex.Device.MBus.Reader.MBusInitReader;
import torronex.Device.MBus.Reader.MBusReader;
import torronex.Device.MBus.Writer.MBusDateWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Data tab of an M-Bus meter: reads the meter, initialises it (SND_NKE), sets its clock and shows
 * its records, of which the checked ones are logged by the job. The Cynox and Socomec data tabs are
 * this tab with their own readers and table.
 */
public class MBusDataPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener, ReadyListener {

	private static final long serialVersionUID = -1658406183536405391L;
	private JInfoPanel infoPanel;
	/**
	 * Declared with the base type so that subclasses can store their own device families here;
	 * each handler casts it to its family.
	 */
	protected MBusBasicDevice device = null;
	JButton jBRead = new JButton();
	JButton jBInit = new JButton();
	JButton jBTime = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	protected JTable jTable1 = new JTable();
	MBusChannelTableModel model = null;

	/**
	 * Builds only the layout and leaves device null, so init and initComponents cannot be used on
	 * such an instance.
	 */
	public MBusDataPanel() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusDataPanel(MainFrame frame, BasicMainPanel panel, MBusDevice device) {
		// The cast selects the protected constructor.
		this(frame, panel, (MBusBasicDevice) device);
	}

	/**
	 * Builds no components; initComponents does that later.
	 */
	protected MBusDataPanel(MainFrame frame, BasicMainPanel panel, MBusBasicDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			jbInit();
			init();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Registered even when building failed, because the exception is only printed;
		// removeListener undoes the registration.
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return "Daten";
	}

	public void init() {
		model = new MBusChannelTableModel((MBusDevice) device);
		jTable1.setModel(model);
		validate();
	}

	public void save() {
	}

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	public void dataChanged(Object source, int type) {
		// Only the data-change event of this panel's own device rebuilds the table. Type 9999 from
		// any source only writes an error line.
		if (source == device && type == MBusDevice.CHANGE_DATA) {
			init();
		}
		else if (type == 9999) {
			write(this, "Fehler\r\n");
		}
	}

	/**
	 * Called once the started reader has ended; it undoes the disabling done in start.
	 */
	public void isReady(Object object) throws Exception {
		setActive();
		panel.setActive();
	}

	public void writeError(Object source, int type, String text) {
		// The type number goes in front of the text: type 3 with "Timeout" shows "3 Timeout".
		write(source, type + " " + text);
	}

	public void write(Object source, String text) {
		try {
			getInfoPanel().write(text);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBInit.setEnabled(false);
		jBTime.setEnabled(false);
	}

	public void setActive() {
		jBRead.setEnabled(true);
		jBInit.setEnabled(true);
		jBTime.setEnabled(true);
	}

	private void jbInit() throws Exception {
		// Absolute positions: the table ends at y = 322, and the info panel starts below it at y =
		// 334.
		this.setLayout(null);
		jBRead.setBounds(new Rectangle(8, 16, 140, 25));
		jBRead.setText("Lesen");
		jBRead.addActionListener(new MBusDataPanel_jBRead_actionAdapter(this));
		jBInit.setBounds(new Rectangle(158, 16, 140, 25));
		jBInit.setText("Initialisieren");
		jBInit.addActionListener(new MBusDataPanel_jBInit_actionAdapter(this));
		jBTime.setBounds(new Rectangle(308, 16, 140, 25));
		jBTime.setText("Uhr stellen");
		jBTime.addActionListener(new MBusDataPanel_jBTime_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(8, 52, 729, 270));
		jScrollPane1.setViewportView(jTable1);
		this.add(jBRead, null);
		this.add(jBInit, null);
		this.add(jBTime, null);
		this.add(jScrollPane1, null);
		this.add(getInfoPanel(), null);
	}

	protected void start(BasicReader reader) {
		// Disabling comes before the start, so a second click cannot start a second reader before
		// isReady re-enables the buttons.
		setInActive();
		panel.setInActive();
		// This panel receives every report the reader sends: errors, text and the ready call.
		BasicReader.startReader(this, this, this, reader);
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		start(new MBusReader((MBusDevice) device));
	}

	public void jBInit_actionPerformed(ActionEvent e) {
		start(new MBusInitReader((MBusDevice) device));
	}

	public void jBTime_actionPerformed(ActionEvent e) {
		device.setDeviceTime(0);
		start(new MBusDateWriter((MBusDevice) device));
	}

	protected JInfoPanel getInfoPanel() {
		// Created once. jbInit and the subclasses get the same instance.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(8, 334, 560, 112);
		}
		return infoPanel;
	}
}

/**
 * Forwards to the public handler, so overrides in subclasses receive the click.
 */
class MBusDataPanel_jBRead_actionAdapter implements ActionListener {
	private MBusDataPanel adaptee;

	MBusDataPanel_jBRead_actionAdapter(MBusDataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

class MBusDataPanel_jBInit_actionAdapter implements ActionListener {
	private MBusDataPanel adaptee;

	MBusDataPanel_jBInit_actionAdapter(MBusDataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBInit_actionPerformed(e);
	}
}

class MBusDataPanel_jBTime_actionAdapter implements ActionListener {
	private MBusDataPanel adaptee;

	MBusDataPanel_jBTime_actionAdapter(MBusDataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBTime_actionPerformed(e);
	}
}
