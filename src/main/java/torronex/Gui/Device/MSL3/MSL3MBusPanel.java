/*
 * Manages the M-Bus meters of the device's M-Bus configuration, keeping one MSL3MBusSubPanel tab
 * in step with each meter. The scan and secondary-address readers deliver the meters they found
 * through dataChanged with code 0x2B73. addMeters merges them into the configuration and keeps it
 * with device.save(). The code is then rewritten to 1750, so the base class queues init, which
 * adds, removes and refreshes the tabs. "lesen" and "schreiben" move the auto-correct flag and the
 * logging configuration, using hooks that subclasses may override.
 */
package torronex.Gui.Device.MSL3;

import torronex.Device.Common.BasicReader;
import torronex.Device.Common.MBus.MBusData;
import torronex.Device.Common.MBus.MBusParser;
import torronex.Device.MSL3.MSL3Device;
import torronex.Device.MSL3.MSL3MBusDevice;
import torronex.Device.MSL3.Reader.MSL3ChannelConfigMBusReader;
import torronex.Device.MSL3.Reader.MSL3MBusAutoReader;
import torronex.Device.MSL3.Reader.MSL3MBusInitReader;
import torronex.Device.MSL3.Reader.MSL3MBusParaReader;
import torronex.Device.MSL3.Reader.MSL3MBusReader;
import torronex.Device.MSL3.Reader.MSL3MBusSecAddressReader;
import torronex.Device.MSL3.Writer.MSL3ChannelConfigMBusWriter;
import torronex.Device.MSL3.Writer.MSL3MBusAutoWriter;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * M-Bus meters behind the gateway of an MSL 3: one tab per meter (MSL3MBusSubPanel), the scan of
 * the M-Bus line, the search by secondary address, the auto-correct flag and the logging
 * configuration ("lesen"/"schreiben").
 */
public class MSL3MBusPanel extends MSL3BasicPanel {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = MSL3InputPanel.res;
	MSL3InputPanel msl3InputPanel = null;
	JTabbedPane jTabbedPane = new JTabbedPane();
	JCheckBox jCBAutoCorrect = new JCheckBox();
	JButton jBScan = new JButton();
	JButton jBSecAddress = new JButton();
	JButton jBReadAll = new JButton();
	/**
	 * Set once super.initComponents has returned, so hasInitComponents reports true even when the
	 * inherited check alone does not.
	 */
	boolean initComponentsDone = false;

	public MSL3MBusPanel(MainFrame frame, BasicMainPanel panel, MSL3Device device) {
		super(frame, panel, device);
	}

	public String getPanelName() {
		return "M-Bus";
	}

	public void setMsl3InputPanel(MSL3InputPanel msl3InputPanel) {
		this.msl3InputPanel = msl3InputPanel;
	}

	public void initComponents() {
		super.initComponents();
		initComponentsDone = true;
	}

	public boolean hasInitComponents() {
		return initComponentsDone || super.hasInitComponents();
	}

	protected void jbInitForm() throws Exception {
		jCBAutoCorrect.setText(res.getString("autokorrektur"));
		jBScan.setText(res.getString("mbus_suchen"));
		jBScan.addActionListener(new MSL3MBusPanel_jBScan_actionAdapter(this));
		jBSecAddress.setText(res.getString("sekundaeradresse_suchen"));
		jBSecAddress.addActionListener(new MSL3MBusPanel_jBSecAddress_actionAdapter(this));
		jBReadAll.setText(res.getString("alle_zaehler_lesen"));
		jBReadAll.addActionListener(new MSL3MBusPanel_jBReadAll_actionAdapter(this));
		buttonPanel.add(jBScan);
		buttonPanel.add(jBSecAddress);
		buttonPanel.add(jBReadAll);
		buttonPanel.add(jCBAutoCorrect);
		jTabbedPane.setPreferredSize(new Dimension(900, 380));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(jTabbedPane, BorderLayout.CENTER);
	}

	/** One tab per M-Bus meter, in the order of the configuration. */
	public void init() {
		// Tabs are removed back to front, so removing one does not shift the indexes still to be
		// visited. Removal uses contains (equals), while getSubPanel matches by identity.
		jCBAutoCorrect.setSelected(device.isAutoCorrect());
		ArrayList<MSL3MBusDevice> devices = device.getMBusConfig().mBusDevices();
		for (int i = jTabbedPane.getTabCount() - 1; i >= 0; i--) {
			MSL3MBusSubPanel p = (MSL3MBusSubPanel) jTabbedPane.getComponentAt(i);
			if (!devices.contains(p.getMBusDevice())) jTabbedPane.removeTabAt(i);
		}
		for (MSL3MBusDevice m : devices) {
			MSL3MBusSubPanel p = getSubPanel(m);
			if (p == null) {
				p = new MSL3MBusSubPanel(this, m);
				jTabbedPane.addTab(m.getName(), p);
			}
			// Every tab, new or existing, is refreshed from its meter.
			p.init();
		}
	}

	/**
	 * Linear search by identity; returns null when the meter has no tab yet.
	 */
	MSL3MBusSubPanel getSubPanel(MSL3MBusDevice m) {
		for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
			MSL3MBusSubPanel p = (MSL3MBusSubPanel) jTabbedPane.getComponentAt(i);
			if (p.getMBusDevice() == m) return p;
		}
		return null;
	}

	/** Shows the tab of the given meter. */
	public void selectTab(final MSL3MBusDevice m) {
		// Queued on the event thread, so it runs after an init already waiting there that may add
		// the meter's tab.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MSL3MBusSubPanel p = getSubPanel(m);
				if (p != null) jTabbedPane.setSelectedComponent(p);
			}
		});
	}

	/**
	 * The flag and every meter tab are copied into the device before device.save() and the writers
	 * run.
	 */
	public void save() {
		device.setAutoCorrect(jCBAutoCorrect.isSelected());
		for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
			((MSL3MBusSubPanel) jTabbedPane.getComponentAt(i)).save();
		}
	}

	protected boolean showsChange(int type) {
		// Includes 1750, the code dataChanged substitutes after meters were added.
		return type == 1750 || type == 2301 || type == 0x2B67 || type == 99999;
	}

	public void dataChanged(Object source, int type) {
		// Any source reporting 0x2B73 is passed on as 1750. Only the two search readers add meters
		// first, so a refresh follows every search.
		if (type == 0x2B73) {
			if (source instanceof MSL3MBusInitReader) addMeters(((MSL3MBusInitReader) source).getList());
			if (source instanceof MSL3MBusSecAddressReader) addMeters(((MSL3MBusSecAddressReader) source).getList());
			type = 1750;
		}
		super.dataChanged(source, type);
	}

	/** Takes the meters found on the line into the configuration; a known address is updated. */
	void addMeters(ArrayList<MBusParser> list) {
		// A null list returns before device.save(), so nothing is saved.
		if (list == null) return;
		for (MBusParser parser : list) {
			int address = parser.getMBusHeader().getAddress();
			// A meter whose primary address is already configured is reused and only updated with
			// the new data.
			MSL3MBusDevice m = device.getMBusConfig().getMSL3MBusDeviceAddress(address);
			if (m == null) {
				int index = device.getMBusConfig().getFreeIndex();
				// Example: free index 2 creates a meter named "MBus-Gerät 3". A last M-Bus baud of
				// 0 or less leaves the new meter's baud unchanged.
				m = device.getMBusConfig().createMSL3MBusDevice("MBus-Gerät " + (index + 1), index);
				m.setAddress(address);
				if (device.getLastMBusBaud() > 0) m.setBaud(device.getLastMBusBaud());
			}
			m.init(new MBusData(parser.getMBusHeader(), parser.values(), parser.getData()), true);
		}
		try {
			// Saved once after the whole list; a failure is printed and the merged meters remain
			// in memory.
			device.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hooks for the logging configuration; MSL3MBusMainPanel overrides both.
	 */
	protected BasicReader configReader() {
		return new MSL3ChannelConfigMBusReader(device);
	}

	protected BasicReader configWriter() {
		return new MSL3ChannelConfigMBusWriter(device);
	}

	/**
	 * The configuration is read after the M-Bus parameters and the auto-correct flag.
	 */
	protected ArrayList<BasicReader> readers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3MBusParaReader(device));
		list.add(new MSL3MBusAutoReader(device));
		list.add(configReader());
		return list;
	}

	protected ArrayList<BasicReader> writers() {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3MBusAutoWriter(device));
		list.add(configWriter());
		return list;
	}

	public void jBScan_actionPerformed(ActionEvent e) {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3MBusInitReader(device));
		start(list);
	}

	public void jBSecAddress_actionPerformed(ActionEvent e) {
		String text = JOptionPane.showInputDialog(this, res.getString("sekundaeradresse"));
		// Null input or text that gives no positive number (toInt returns 0 for non-numbers)
		// starts nothing. Example: "abc" gives 0, so the search is skipped.
		if (text == null || toInt(text) <= 0) return;
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new MSL3MBusSecAddressReader(device, toInt(text)));
		start(list);
	}

	public void jBReadAll_actionPerformed(ActionEvent e) {
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// One reader per configured meter, in configuration order.
		for (MSL3MBusDevice m : device.getMBusConfig().mBusDevices()) {
			list.add(new MSL3MBusReader(m, false));
		}
		start(list);
	}

	public void setInActive() {
		super.setInActive();
		jBScan.setEnabled(false);
		jBSecAddress.setEnabled(false);
		jBReadAll.setEnabled(false);
		// The buttons on every meter tab are disabled as well, so no meter job can start while
		// another runs.
		for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
			((MSL3MBusSubPanel) jTabbedPane.getComponentAt(i)).setButtonsEnabled(false);
		}
	}

	public void setActive() {
		super.setActive();
		jBScan.setEnabled(true);
		jBSecAddress.setEnabled(true);
		jBReadAll.setEnabled(true);
		for (int i = 0; i < jTabbedPane.getTabCount(); i++) {
			((MSL3MBusSubPanel) jTabbedPane.getComponentAt(i)).setButtonsEnabled(true);
		}
	}
}

/**
 * Forwards a click on the scan button to jBScan_actionPerformed.
 */
class MSL3MBusPanel_jBScan_actionAdapter implements ActionListener {
	private MSL3MBusPanel adaptee;

	MSL3MBusPanel_jBScan_actionAdapter(MSL3MBusPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBScan_actionPerformed(e);
	}
}

/**
 * Forwards a click on the secondary-address button to jBSecAddress_actionPerformed.
 */
class MSL3MBusPanel_jBSecAddress_actionAdapter implements ActionListener {
	private MSL3MBusPanel adaptee;

	MSL3MBusPanel_jBSecAddress_actionAdapter(MSL3MBusPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBSecAddress_actionPerformed(e);
	}
}

/**
 * Forwards a click on the read-all button to jBReadAll_actionPerformed.
 */
class MSL3MBusPanel_jBReadAll_actionAdapter implements ActionListener {
	private MSL3MBusPanel adaptee;

	MSL3MBusPanel_jBReadAll_actionAdapter(MSL3MBusPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBReadAll_actionPerformed(e);
	}
}
