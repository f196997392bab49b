/*
 * Each of the three buttons clears the info panel, disables the main panel and hands a list of
 * readers or writers to BasicReader.startReader with this panel as its listener. Progress text
 * arrives through write and writeError, and isReady ends the run: after a read or a clock setting
 * it appends a summary from getValueText, then enables the main panel again. Device changes,
 * registered for in initComponents and dropped in removeListener, refresh both relay program
 * tables.
 */
package torronex.Gui.Device.AD08;

import torronex.Device.AD08.AD08Device;
import torronex.Device.AD08.AnalogValue;
import torronex.Device.AD08.Reader.AD08AnalogInputReader;
import torronex.Device.AD08.Reader.AD08AnalogMinMax1Reader;
import torronex.Device.AD08.Reader.AD08AnalogMinMax2Reader;
import torronex.Device.AD08.Reader.AD08AnalogStateReader;
import torronex.Device.AD08.Reader.AD08AnalogValueReader;
import torronex.Device.AD08.Reader.AD08CurrentValueReader;
import torronex.Device.AD08.Reader.AD08RelaisProgramReader;
import torronex.Device.AD08.Reader.AD08SumMultiReader;
import torronex.Device.AD08.Writer.AD08AnalogInputWriter;
import torronex.Device.AD08.Writer.AD08MinMax1Writer;
import torronex.Device.AD08.Writer.AD08MinMax2Writer;
import torronex.Device.AD08.Writer.AD08RelaisProgramWriter;
import torronex.Device.AD08.Writer.AD08SumMultiWriter;
import torronex.Device.AD08.Reader.AD08IdentifierReader;
import torronex.Device.AD08.Reader.AD08SerialReader;
import torronex.Device.AD08.Reader.AD08VersionNrReader;
import torronex.Device.AD08.Reader.AD08SystemOffsetReader;
import torronex.Device.AD08.Reader.AD08SystemSlopeReader;
import torronex.Device.AD08.Reader.AD08IntervallDauerReader;
import torronex.Device.AD08.Reader.AD08IntervallEndeReader;
import torronex.Device.AD08.Reader.AD08ZeitstempelAblageReader;
import torronex.Device.AD08.Reader.AD08DateReader;
import torronex.Device.AD08.Writer.AD08DateWriter;
import torronex.Device.Common.BasicReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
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
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * "Werte" tab of an AD08: reads the identifier, serial number, version, system offset and slope,
 * interval, time-stamp filing and clock, the analog channels (names, types, units, limits 1 and 2,
 * states, raw and calculated values, sum and multiplier) and the relay programs, and writes the
 * settings held in the device and the edited relay programs back into it; "Uhr stellen" sets the
 * device clock.
 */
public class AD08ValuePanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
		ReadyListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the button, tab and panel texts.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD08.Res");

	AD08Device device = null;
	JInfoPanel infoPanel = null;
	JTabbedPane jTabbedPane = new JTabbedPane();
	JPanel jPanelButtons = new JPanel();
	JButton jBRead = new JButton();
	JButton jBWrite = new JButton();
	JButton jBTime = new JButton();
	/**
	 * The boolean chooses inbound (true) or outbound (false) relay programs; both models are built
	 * in jbInit and refreshed on every device change.
	 */
	RelaisProgramTableModel relaisInTableModel = null;
	RelaisProgramTableModel relaisOutTableModel = null;
	/**
	 * Set before each run starts and read in isReady to choose whether the value summary is
	 * written.
	 */
	boolean showValues = false;

	/**
	 * Leaves device null, so initComponents would end in a NullPointerException at
	 * addChangeListener; the panel needs the device constructor.
	 */
	public AD08ValuePanel() {
		super();
	}

	public AD08ValuePanel(MainFrame frame, BasicMainPanel panel, AD08Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return res.getString("werte");
	}

	public void initComponents() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the panel listens to the device even if building the widgets failed.
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new AD08ValuePanel_jBRead_actionAdapter(this));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.addActionListener(new AD08ValuePanel_jBWrite_actionAdapter(this));
		jBTime.setText(res.getString("uhr_stellen"));
		jBTime.addActionListener(new AD08ValuePanel_jBTime_actionAdapter(this));
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(jBRead);
		jPanelButtons.add(jBWrite);
		jPanelButtons.add(jBTime);
		relaisInTableModel = new RelaisProgramTableModel(device, true);
		relaisOutTableModel = new RelaisProgramTableModel(device, false);
		jTabbedPane.add(new JScrollPane(new JTable(relaisInTableModel)), res.getString("relais_eingang"));
		jTabbedPane.add(new JScrollPane(new JTable(relaisOutTableModel)), res.getString("relais_ausgang"));
		// Relay tabs above, info panel below; resize weight 0.6 gives the tabs 60 % of any extra
		// height.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jTabbedPane, getInfoPanel());
		split.setResizeWeight(0.6);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	/** The readers of every value of the tab, in the order they run. */
	public ArrayList<BasicReader> readers() {
		// One run executes them in list order, the relay programs last.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD08IdentifierReader(device));
		list.add(new AD08SerialReader(device));
		list.add(new AD08VersionNrReader(device));
		list.add(new AD08SystemOffsetReader(device));
		list.add(new AD08SystemSlopeReader(device));
		list.add(new AD08IntervallDauerReader(device));
		list.add(new AD08IntervallEndeReader(device));
		list.add(new AD08ZeitstempelAblageReader(device));
		list.add(new AD08DateReader(device));
		list.add(new AD08AnalogInputReader(device));
		list.add(new AD08AnalogMinMax1Reader(device));
		list.add(new AD08AnalogMinMax2Reader(device));
		list.add(new AD08AnalogStateReader(device));
		list.add(new AD08AnalogValueReader(device));
		list.add(new AD08CurrentValueReader(device));
		list.add(new AD08SumMultiReader(device));
		list.add(new AD08RelaisProgramReader(device));
		return list;
	}

	/** The writers of every setting of the tab, in the order they run. */
	public ArrayList<BasicReader> writers() {
		// Each writer takes its values from the device object; the clock is not among them and has
		// its own button.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD08AnalogInputWriter(device));
		list.add(new AD08MinMax1Writer(device));
		list.add(new AD08MinMax2Writer(device));
		list.add(new AD08SumMultiWriter(device));
		list.add(new AD08RelaisProgramWriter(device));
		return list;
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		// Clears the text of the previous run before the new one writes.
		getInfoPanel().reset();
		showValues = true;
		BasicReader.startReader(this, this, this, readers());
		// The main panel stays disabled until isReady calls setActive.
		panel.setInActive();
	}

	/** Sets the device clock to the time of this computer and reads it back. */
	public void jBTime_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		showValues = true;
		// Stored in the device first, because the date writer that runs next takes the time from
		// there.
		device.setTime(System.currentTimeMillis());
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD08DateWriter(device));
		// Runs after the writer, so the summary shows the clock as the device now reports it.
		list.add(new AD08DateReader(device));
		BasicReader.startReader(this, this, this, list);
		panel.setInActive();
	}

	public void jBWrite_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		// No summary after writing; isReady only enables the main panel again.
		showValues = false;
		BasicReader.startReader(this, this, this, writers());
		panel.setInActive();
	}

	/** The analog channels as text: name, calculated value, unit, state, limits. */
	public String getValueText() {
		// Device fields first, then one line per channel; every line ends in CRLF.
		StringBuilder b = new StringBuilder();
		b.append("Kennung: ").append(device.getIdentifier()).append("\r\nSeriennummer: ").append(device.getSerialNr())
				.append("\r\nVersion: ").append(device.getVersion()).append("\r\nSystem-Offset: ")
				.append(device.getSystemOffset()).append("\r\nSystem-Steigung: ").append(device.getSystemSlope())
				.append("\r\nIntervall: ").append(device.getIntervallDauer()).append(" s\r\nUhrzeit: ")
				.append(Toolbox.getTimeString(device.getTime())).append("\r\n");
		AnalogValue av = device.getAnalogValue();
		// The channel count is the length of the name array, and the value, unit and limit arrays
		// must be at least as long or an ArrayIndexOutOfBoundsException follows; a channel gives
		// e.g. "K1: 12.5 V (…) Min/Max: 0.0/20.0 1.0/15.0", limits 1 first, then limits 2.
		for (int i = 0; i < av.getChannelName().length; i++) {
			b.append(av.getChannelName()[i]).append(": ").append(av.getCalcValue()[i]).append(" ").append(av.getUnit()[i])
					.append(" (").append(av.getStateText(i)).append(") Min/Max: ").append(av.getLimesMin1()[i]).append("/")
					.append(av.getLimesMax1()[i]).append(" ").append(av.getLimesMin2()[i]).append("/")
					.append(av.getLimesMax2()[i]).append("\r\n");
		}
		return b.toString();
	}

	public void dataChanged(Object source, int type) {
		// Any change type refreshes both tables; the null checks cover a jbInit that failed before
		// building the models.
		if (relaisInTableModel != null) relaisInTableModel.fireTableDataChanged();
		if (relaisOutTableModel != null) relaisOutTableModel.fireTableDataChanged();
	}

	public void isReady(Object source) throws Exception {
		// Called when a run has finished; the summary reflects what the device holds at that
		// moment.
		if (showValues) write(this, getValueText());
		panel.setActive();
	}

	public void write(Object source, String text) {
		// Text from IPortReader sources is dropped; text from every other source reaches the info
		// panel.
		if (!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text) {
		// The error type is ignored; errors are shown like any other text.
		write(source, text);
	}

	public void removeListener() {
		// Undoes the registration made in initComponents; the null check covers the no-arg
		// constructor.
		if (device != null) device.removeChangeListener(this);
	}

	public void setActive() {
		// All three buttons are enabled together, and setInActive disables them the same way.
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
		jBTime.setEnabled(true);
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
		jBTime.setEnabled(false);
	}

	protected JInfoPanel getInfoPanel() {
		// Created on first use; jbInit calls this, so the instance placed in the split is the one
		// reset and written to later.
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

class AD08ValuePanel_jBRead_actionAdapter implements ActionListener {
	private AD08ValuePanel adaptee;

	AD08ValuePanel_jBRead_actionAdapter(AD08ValuePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		// Forwards a click on the read button; the write and time adapters below do the same for
		// their buttons.
		adaptee.jBRead_actionPerformed(e);
	}
}

class AD08ValuePanel_jBWrite_actionAdapter implements ActionListener {
	private AD08ValuePanel adaptee;

	AD08ValuePanel_jBWrite_actionAdapter(AD08ValuePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e);
	}
}

class AD08ValuePanel_jBTime_actionAdapter implements ActionListener {
	private AD08ValuePanel adaptee;

	AD08ValuePanel_jBTime_actionAdapter(AD08ValuePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBTime_actionPerformed(e);
	}
}
