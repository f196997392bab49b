/*
 * Load-profile tab shared by three device families, where the device's runtime class picks the
 * table models, readers and chart window. reloadTabPanel rebuilds one tab per value kind that the
 * memory configuration enables. It also refills models so dataChanged can refresh all the tables
 * together. A read parses the from and till fields, queues the configuration reader ahead of the
 * profile reader, and disables the main panel until isReady. Change 317 rebuilds the tabs, and
 * change 1305 repaints the existing tables.
 */
package torronex.Gui.Device.EABox2;

import torronex.Device.Common.BasicReader;
import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.Reader.AD08LPConfigReader;
import torronex.Device.AD08.Reader.AD08LPReader;
import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.Reader.AD44LPConfigReader;
import torronex.Device.AD44.Reader.AD44LPReader;
import torronex.Device.EABox2.EABox2BasicDevice;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.LPConfig;
import torronex.Device.EABox2.Reader.EABox2LPConfigReader;
import torronex.Device.EABox2.Reader.EABox2LPReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextField;
import torronex.Gui.Common.SaveableJTable;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.Device.AD08.Chart.AD08ChartFrame;
import torronex.Gui.Device.EABox2.Chart.EABox2ChartFrame;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.AbstractTableModel;

/**
 * "Lastgang" tab of an EA-Box 2 or AD08: reads the load profile of a range (after the memory
 * configuration) and shows one table per kind of value the memory holds, plus the events.
 * "Grafik" opens the chart of the values read. An AD44 shows only the momentary values, with no
 * events and no chart.
 */
public class EABox2LPPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
		ReadyListener {

	private static final long serialVersionUID = 1L;
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox2.Res");
	/**
	 * Used both to prefill and to parse the range fields, so the user must type the same
	 * day.month.year hour:minute form.
	 */
	static final String DATE_PATTERN = "dd.MM.yyyy HH:mm";

	/**
	 * May be an AD08Device, an AD44Device or another EABox2BasicDevice. Every device-specific
	 * branch tests for AD08 and AD44 with instanceof and otherwise casts to EABox2Device.
	 */
	EABox2BasicDevice device = null;
	JInfoPanel infoPanel = null;
	JTabbedPane jTabbedPane = new JTabbedPane();
	JPanel jPanelButtons = new JPanel();
	JButton jBRead = new JButton();
	JButton jBChart = new JButton();
	MyTextField jTFFrom = new MyTextField();
	MyTextField jTFTill = new MyTextField();
	/**
	 * Holds the models of the tabs currently shown, and reloadTabPanel clears and refills it
	 * together with the tabs.
	 */
	ArrayList<AbstractTableModel> models = new ArrayList<AbstractTableModel>();

	public EABox2LPPanel(MainFrame frame, BasicMainPanel panel, EABox2BasicDevice device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return res.getString("lastgang");
	}

	public void initComponents() {
		try {
			jbInit();
			long now = System.currentTimeMillis();
			// The default range is the last 24 hours, because 86400000 ms is one day, so from is
			// now minus one day.
			jTFFrom.setText(new SimpleDateFormat(DATE_PATTERN).format(now - 86400000L));
			jTFTill.setText(new SimpleDateFormat(DATE_PATTERN).format(now));
			// The first tabs come from the configuration the device already holds, before any
			// read.
			reloadTabPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registration happens even when the setup above threw, because that exception is only
		// printed.
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new EABox2LPPanel_jBRead_actionAdapter(this));
		jBChart.setText(res.getString("grafik"));
		jBChart.addActionListener(new EABox2LPPanel_jBChart_actionAdapter(this));
		jTFFrom.setColumns(12);
		jTFTill.setColumns(12);
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(new JLabel(res.getString("von")));
		jPanelButtons.add(jTFFrom);
		jPanelButtons.add(new JLabel(res.getString("bis")));
		jPanelButtons.add(jTFTill);
		jPanelButtons.add(jBRead);
		// AD44 gets no chart button, and jBChart_actionPerformed has no AD44 branch either.
		if (!(device instanceof AD44Device)) jPanelButtons.add(jBChart);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jTabbedPane, getInfoPanel());
		split.setResizeWeight(0.8);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	/**
	 * One table per kind of value of the memory configuration, and the events.
	 */
	public void reloadTabPanel() {
		// Clearing tabs and models together keeps them in step, so the models of removed tabs are
		// no longer refreshed.
		jTabbedPane.removeAll();
		models.clear();
		LPConfig c = device.getLPConfig();
		// For AD44 only the momentary table can appear, and no events tab is added.
		boolean ad44 = device instanceof AD44Device;
		if (c.isMax() && !ad44) addTable(lpTableModel(LPTableModel.TYPE_MAX), "Max");
		if (c.isMin() && !ad44) addTable(lpTableModel(LPTableModel.TYPE_MIN), "Min");
		if (c.isMittel() && !ad44) addTable(lpTableModel(LPTableModel.TYPE_MITTEL), "Mittel");
		if (c.isMomentan()) addTable(lpTableModel(LPTableModel.TYPE_MOMENTAN), "Momentan");
		// AD08 has its own event model. Other devices that are not AD44 are cast to EABox2Device.
		if (device instanceof AD08Device) {
			addTable(new torronex.Gui.Device.AD08.EventTableModel((AD08Device) device), res.getString("ereignisse"));
		} else if (!ad44) {
			addTable(new EventTableModel((EABox2Device) device), res.getString("ereignisse"));
		}
		// Revalidates so the rebuilt tabs are laid out.
		validate();
	}

	/** The family's table of one kind of load-profile value. */
	AbstractTableModel lpTableModel(int type) {
		// Checked in this order. A device that is neither AD08 nor AD44 is cast to EABox2Device,
		// which throws ClassCastException for any other type.
		if (device instanceof AD08Device) return new torronex.Gui.Device.AD08.LPTableModel((AD08Device) device, type);
		if (device instanceof AD44Device) return new torronex.Gui.Device.AD44.LPTableModel((AD44Device) device, type);
		return new LPTableModel((EABox2Device) device, type);
	}

	void addTable(AbstractTableModel model, String title) {
		// Each table gets its own scroll pane, and its model is recorded for later refreshes.
		SaveableJTable table = new SaveableJTable(true);
		table.setModel(model);
		JScrollPane scrollPane = new JScrollPane(table);
		jTabbedPane.add(scrollPane, title);
		models.add(model);
	}

	public void dataChanged(Object source, int type) {
		// Change 1305 only repaints the existing tables, and change 317 rebuilds the tab set from
		// the new configuration. All other types are ignored.
		if (type == 1305) {
			for (AbstractTableModel m : models) {
				m.fireTableDataChanged();
			}
		} else if (type == 317) {
			reloadTabPanel();
		}
	}

	public void isReady(Object source) throws Exception {
		panel.setActive();
	}

	public void write(Object source, String text) {
		if (!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text) {
		write(source, text);
	}

	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	public void setActive() {
		jBRead.setEnabled(true);
		jBChart.setEnabled(true);
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBChart.setEnabled(false);
	}

	/**
	 * Reads the memory configuration, then the load profile of the range.
	 */
	public void jBRead_actionPerformed(ActionEvent e) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN);
			// Text that does not match DATE_PATTERN after trimming throws ParseException, which
			// the catch below handles. The code does not check whether from is after till.
			long from = f.parse(jTFFrom.getText().trim()).getTime();
			long till = f.parse(jTFTill.getText().trim()).getTime();
			getInfoPanel().reset();
			ArrayList<BasicReader> list = new ArrayList<BasicReader>();
			// The configuration reader always comes before the profile reader in the list.
			if (device instanceof AD08Device) {
				list.add(new AD08LPConfigReader((AD08Device) device));
				list.add(new AD08LPReader((AD08Device) device, from, till, false));
			} else if (device instanceof AD44Device) {
				list.add(new AD44LPConfigReader((AD44Device) device));
				list.add(new AD44LPReader((AD44Device) device, from, till));
			} else {
				list.add(new EABox2LPConfigReader((EABox2Device) device));
				list.add(new EABox2LPReader((EABox2Device) device, from, till));
			}
			BasicReader.startReader(this, this, this, list);
			panel.setInActive();
		} catch (Exception ex) {
			// Any exception in the block is reported with the expected pattern in front. Because
			// setInActive was not reached, the main panel stays active.
			write(this, DATE_PATTERN + ": " + ex.getMessage() + "\r\n");
		}
	}

	public void jBChart_actionPerformed(ActionEvent e) {
		// Any device that is not AD08 is cast to EABox2Device. Both frames receive the same 60000L
		// argument.
		JFrame chartFrame = device instanceof AD08Device ? new AD08ChartFrame(frame, (AD08Device) device, 60000L)
				: new EABox2ChartFrame(frame, (EABox2Device) device, 60000L);
		chartFrame.setTitle(device.getName());
		chartFrame.setVisible(true);
	}

	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

/**
 * Forwards clicks on the read button to the panel.
 */
class EABox2LPPanel_jBRead_actionAdapter implements ActionListener {
	private EABox2LPPanel adaptee;

	EABox2LPPanel_jBRead_actionAdapter(EABox2LPPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

/**
 * Forwards clicks on the chart button to the panel.
 */
class EABox2LPPanel_jBChart_actionAdapter implements ActionListener {
	private EABox2LPPanel adaptee;

	EABox2LPPanel_jBChart_actionAdapter(EABox2LPPanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBChart_actionPerformed(e);
	}
}
