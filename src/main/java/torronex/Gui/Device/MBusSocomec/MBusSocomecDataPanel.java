package torronex.Gui.Device.MBusSocomec;

import torronex.Device.Common.BasicReader;
import torronex.Device.MBusSocmec.MBusSocomecDevice;
import torronex.Device.MBusSocmec.Reader.MBusInitReader;
import torronex.Device.MBusSocmec.Reader.MBusReader;
import torronex.Device.MBusSocmec.Writer.MBusDateWriter;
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
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Data tab of the Socomec M-Bus interface: reads the telegram, initialises the slave and sets
 * its clock.
 */
public class MBusSocomecDataPanel extends DeviceSubPanel implements ErrorListener, WriteListener, DataChangeListener, ReadyListener {

	private static final long serialVersionUID = 7301846218003624012L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.MBusSocomec.Res");
	private JInfoPanel infoPanel;
	MBusSocomecDevice device = null;
	JButton jBRead = new JButton();
	JButton jBInit = new JButton();
	JButton jBTime = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable jTable1 = new JTable();
	MBusTableModel model = null;

	public MBusSocomecDataPanel() {
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MBusSocomecDataPanel(MainFrame frame, BasicMainPanel panel, MBusSocomecDevice device) {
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
		device.addChangeListener(this);
	}

	public String getPanelName() {
		return res.getString("daten");
	}

	public void init() {
		model = new MBusTableModel(device.getMBusData());
		jTable1.setModel(model);
		validate();
	}

	public void save() {
	}

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	public void dataChanged(Object source, int type) {
		if (source == device && type == MBusSocomecDevice.CHANGE_DATA) {
			init();
		}
	}

	public void isReady(Object object) throws Exception {
		setActive();
		panel.setActive();
	}

	public void writeError(Object source, int type, String text) {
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
		this.setLayout(null);
		jBRead.setBounds(new Rectangle(8, 16, 140, 25));
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new MBusSocomecDataPanel_jBRead_actionAdapter(this));
		jBInit.setBounds(new Rectangle(158, 16, 140, 25));
		jBInit.setText(res.getString("initialisieren"));
		jBInit.addActionListener(new MBusSocomecDataPanel_jBInit_actionAdapter(this));
		jBTime.setBounds(new Rectangle(308, 16, 140, 25));
		jBTime.setText(res.getString("uhr_stellen"));
		jBTime.addActionListener(new MBusSocomecDataPanel_jBTime_actionAdapter(this));
		jScrollPane1.setBounds(new Rectangle(8, 52, 729, 270));
		jScrollPane1.setViewportView(jTable1);
		this.add(jBRead, null);
		this.add(jBInit, null);
		this.add(jBTime, null);
		this.add(jScrollPane1, null);
		this.add(getInfoPanel(), null);
	}

	void start(BasicReader reader) {
		setInActive();
		panel.setInActive();
		BasicReader.startReader(this, this, this, reader);
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		start(new MBusReader(device));
	}

	public void jBInit_actionPerformed(ActionEvent e) {
		start(new MBusInitReader(device));
	}

	public void jBTime_actionPerformed(ActionEvent e) {
		device.setDeviceTime(0);
		start(new MBusDateWriter(device));
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
			infoPanel.setBounds(8, 334, 560, 112);
		}
		return infoPanel;
	}
}

class MBusSocomecDataPanel_jBRead_actionAdapter implements ActionListener {
	private MBusSocomecDataPanel adaptee;

	MBusSocomecDataPanel_jBRead_actionAdapter(MBusSocomecDataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

class MBusSocomecDataPanel_jBInit_actionAdapter implements ActionListener {
	private MBusSocomecDataPanel adaptee;

	MBusSocomecDataPanel_jBInit_actionAdapter(MBusSocomecDataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBInit_actionPerformed(e);
	}
}

class MBusSocomecDataPanel_jBTime_actionAdapter implements ActionListener {
	private MBusSocomecDataPanel adaptee;

	MBusSocomecDataPanel_jBTime_actionAdapter(MBusSocomecDataPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBTime_actionPerformed(e);
	}
}
