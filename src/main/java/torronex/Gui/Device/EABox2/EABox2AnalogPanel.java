/*
 * Swing tab that shows a channel table bound to the device and repaints it when the device reports
 * a change. initComponents builds the layout and then registers the tab as the device's change
 * listener, which removeListener undoes. The read button clears the info panel, queues four
 * readers and hands them to BasicReader.startReader, passing this panel for all three listener
 * arguments. It then calls setInActive on the main panel, and isReady calls setActive on it again
 * once the run reports ready.
 */
package torronex.Gui.Device.EABox2;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.Reader.EABox2AnalogInputReader;
import torronex.Device.EABox2.Reader.EABox2AnalogStateReader;
import torronex.Device.EABox2.Reader.EABox2AnalogValueReader;
import torronex.Device.EABox2.Reader.EABox2CurrentValueReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.EABox2.AnalogValue.AnalogTableModel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * "Analogeingänge" tab of an EA-Box 2: names, units and types of the 8 channels with their raw,
 * current, mean, minimum and maximum values and states.
 */
public class EABox2AnalogPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
		ReadyListener {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox2.Res");

	EABox2Device device = null;
	JInfoPanel infoPanel = null;
	SaveableJTable table = new SaveableJTable(true);
	/**
	 * Created in jbInit, so it is null until initComponents has run. This is why dataChanged
	 * checks it.
	 */
	AnalogTableModel model = null;
	JPanel jPanelButtons = new JPanel();
	JButton jBRead = new JButton();

	public EABox2AnalogPanel() {
		super();
	}

	public EABox2AnalogPanel(MainFrame frame, BasicMainPanel panel, EABox2Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return res.getString("analogeingaenge");
	}

	public void initComponents() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registration follows jbInit, and it still happens when jbInit threw, because that
		// exception is only printed.
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new EABox2AnalogPanel_jBRead_actionAdapter(this));
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(jBRead);
		model = new AnalogTableModel(device);
		table.setModel(model);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table), getInfoPanel());
		split.setResizeWeight(0.8);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	public void dataChanged(Object source, int type) {
		// Type 9999 is ignored. Every other change type repaints the whole table, because the
		// model reports all of its data as changed.
		if (model != null && type != 9999) {
			model.fireTableDataChanged();
		}
	}

	/**
	 * Ends the read started by jBRead_actionPerformed by re-enabling the main panel it disabled.
	 */
	public void isReady(Object source) throws Exception {
		panel.setActive();
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		// The four readers are handed over in this order: inputs, analog values, current values,
		// then states.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new EABox2AnalogInputReader(device));
		list.add(new EABox2AnalogValueReader(device));
		list.add(new EABox2CurrentValueReader(device));
		list.add(new EABox2AnalogStateReader(device));
		BasicReader.startReader(this, this, this, list);
		// The main panel is disabled only after the readers are started, and it stays disabled
		// until isReady.
		panel.setInActive();
	}

	public void write(Object source, String text) {
		// Messages whose source is an IPortReader are dropped, so only messages from other sources
		// appear in the info panel.
		if (!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text) {
		// Errors are shown like ordinary messages, and the type is not used.
		write(source, text);
	}

	public void save() {
		try {
			// A failure while saving is only printed and is not shown in the info panel.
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
	}

	public void setInActive() {
		jBRead.setEnabled(false);
	}

	protected JInfoPanel getInfoPanel() {
		// Created on first use, so jbInit and the message methods share one instance.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

/**
 * Forwards clicks on the read button to the panel.
 */
class EABox2AnalogPanel_jBRead_actionAdapter implements ActionListener {
	private EABox2AnalogPanel adaptee;

	EABox2AnalogPanel_jBRead_actionAdapter(EABox2AnalogPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}
