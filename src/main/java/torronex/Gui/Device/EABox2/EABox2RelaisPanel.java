/*
 * Relay tab that mirrors the device's RelaisValue in 12 name fields and 12 on/off check boxes.
 * init copies the model into the widgets, and changes 326 and 506 call it again. Writing goes the
 * other way: the widgets are copied into RelaisValue, three name writers and one on/off writer are
 * queued, and the device is saved before startReader is called. Reading queues the matching
 * readers, and both paths disable the main panel until isReady.
 */
package torronex.Gui.Device.EABox2;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.RelaisValue;
import torronex.Device.EABox2.Reader.EABox2RelaisNamesReader;
import torronex.Device.EABox2.Reader.EABox2RelaisOnOffReader;
import torronex.Device.EABox2.Writer.EABox2RelaisNamesWriter;
import torronex.Device.EABox2.Writer.EABox2RelaisOnOffWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * "Relais" tab of an EA-Box 2: names and states of the 12 relays, read and written.
 */
public class EABox2RelaisPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
		ReadyListener {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox2.Res");

	EABox2Device device = null;
	JInfoPanel infoPanel = null;
	JPanel jPanelButtons = new JPanel();
	JPanel jPanelRelais = new JPanel();
	JButton jBRead = new JButton();
	JButton jBWrite = new JButton();
	/**
	 * Element i belongs to the row labelled Relais i+1. Both arrays are filled in jbInit and must
	 * stay 12 long to match every loop.
	 */
	MyTextField[] jTFName = new MyTextField[12];
	JCheckBox[] jCBOn = new JCheckBox[12];

	public EABox2RelaisPanel() {
		super();
	}

	public EABox2RelaisPanel(MainFrame frame, BasicMainPanel panel, EABox2Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return res.getString("relais");
	}

	public void initComponents() {
		try {
			jbInit();
			// init must follow jbInit because it fills the fields jbInit creates. It reads 12
			// names and 12 states from the device's RelaisValue.
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new EABox2RelaisPanel_actionAdapter(this, false));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.addActionListener(new EABox2RelaisPanel_actionAdapter(this, true));
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(jBRead);
		jPanelButtons.add(jBWrite);
		// Twelve rows, each holding a label, a name field and a check box, with a horizontal gap
		// of 4 and a vertical gap of 2.
		jPanelRelais.setLayout(new GridLayout(12, 3, 4, 2));
		for (int i = 0; i < 12; i++) {
			jTFName[i] = new MyTextField();
			jCBOn[i] = new JCheckBox(res.getString("an"));
			jPanelRelais.add(new JLabel("Relais " + (i + 1)));
			jPanelRelais.add(jTFName[i]);
			jPanelRelais.add(jCBOn[i]);
		}
		JPanel p = new JPanel(new BorderLayout());
		// Placed at NORTH so the grid keeps its preferred height and does not stretch.
		p.add(jPanelRelais, BorderLayout.NORTH);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, p, getInfoPanel());
		split.setResizeWeight(0.8);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	/** Shows the names and states the device holds. */
	public void init() {
		RelaisValue r = device.getRelaisValue();
		for (int i = 0; i < 12; i++) {
			jTFName[i].setText(r.getRelaisName()[i]);
			jCBOn[i].setSelected(r.getOnOff()[i]);
		}
	}

	public void dataChanged(Object source, int type) {
		// Both change types reload every widget from the device, which overwrites any edits not
		// yet written.
		if (type == 326 || type == 506) {
			init();
		}
	}

	public void isReady(Object source) throws Exception {
		panel.setActive();
	}

	/**
	 * Reads the three groups of names and the states, or writes them.
	 */
	public void button_actionPerformed(ActionEvent e, boolean write) {
		getInfoPanel().reset();
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		if (write) {
			// The widgets are copied into the device model first, because the writers are built
			// from the device.
			RelaisValue r = device.getRelaisValue();
			for (int i = 0; i < 12; i++) {
				r.setRelaisName(i, jTFName[i].getText());
				r.setOnOff(i, jCBOn[i].isSelected());
			}
			// Names go out in three groups, g = 0, 1, 2, ahead of the on/off states.
			for (int g = 0; g < 3; g++) list.add(new EABox2RelaisNamesWriter(device, g));
			list.add(new EABox2RelaisOnOffWriter(device));
			// The device is saved with the new values before startReader is even called, whatever
			// the writers later report.
			save();
		} else {
			// Reading mirrors writing: three name groups, then the states.
			for (int g = 0; g < 3; g++) list.add(new EABox2RelaisNamesReader(device, g));
			list.add(new EABox2RelaisOnOffReader(device));
		}
		BasicReader.startReader(this, this, this, list);
		panel.setInActive();
	}

	public void write(Object source, String text) {
		if (!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text) {
		write(source, text);
	}

	public void save() {
		try {
			// A failure while saving is only printed.
			device.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	public void setActive() {
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

/**
 * One adapter class serves both buttons, and its flag chooses write or read.
 */
class EABox2RelaisPanel_actionAdapter implements ActionListener {
	private EABox2RelaisPanel adaptee;
	private boolean write = false;

	EABox2RelaisPanel_actionAdapter(EABox2RelaisPanel adaptee, boolean write) {
		this.adaptee = adaptee;
		this.write = write;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.button_actionPerformed(e, write);
	}
}
