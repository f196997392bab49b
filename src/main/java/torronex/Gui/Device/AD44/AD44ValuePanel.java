/*
 * Drives the AD44 values tab. The read button runs the reader list, the write button runs the
 * writer list, and the clock button stores the local time in the device and then runs a write
 * followed by a read. All three pass this panel as the three listeners to BasicReader.startReader,
 * disable the main panel, and rely on isReady to re-enable it. The device object is the shared
 * state: readers fill it, writers send from it, and its change events refresh both table models.
 * The showValues flag decides whether a finished run prints the value text into the info panel.
 */
package torronex.Gui.Device.AD44;

import torronex.Device.AD44.AD44Device;
import torronex.Device.AD44.DayProgram;
import torronex.Device.AD44.Reader.AD44AnalogCurrentValueReader;
import torronex.Device.AD44.Reader.AD44AnalogInputReader;
import torronex.Device.AD44.Reader.AD44AnalogMinMaxReader;
import torronex.Device.AD44.Reader.AD44AnalogOutputInitValueReader;
import torronex.Device.AD44.Reader.AD44AnalogOutputNameReader;
import torronex.Device.AD44.Reader.AD44AnalogStateReader;
import torronex.Device.AD44.Reader.AD44AnalogValueReader;
import torronex.Device.AD44.Reader.AD44DayProgramReader;
import torronex.Device.AD44.Reader.AD44ImpulsInputNameReader;
import torronex.Device.AD44.Reader.AD44ImpulsInputUnitReader;
import torronex.Device.AD44.Reader.AD44ImpulsInputValueReader;
import torronex.Device.AD44.Reader.AD44ImpulsInputWeightReader;
import torronex.Device.AD44.Reader.AD44PreValueReader;
import torronex.Device.AD44.Reader.AD44ProgramDataReader;
import torronex.Device.AD44.Reader.AD44RelaisInputNameReader;
import torronex.Device.AD44.Reader.AD44RelaisOnOffReader;
import torronex.Device.AD44.Reader.AD44ResistorNameReader;
import torronex.Device.AD44.Reader.AD44ResistorParaReader;
import torronex.Device.AD44.Reader.AD44ResistorTempOffsetReader;
import torronex.Device.AD44.Reader.AD44ResistorValueReader;
import torronex.Device.AD44.Reader.AD44ResistorValuesReader;
import torronex.Device.AD44.Reader.AD44StatusInputNameReader;
import torronex.Device.AD44.Reader.AD44StatusNormalyOpenReader;
import torronex.Device.AD44.Reader.AD44StatusValueReader;
import torronex.Device.AD44.Reader.AD44SumMultiReader;
import torronex.Device.AD44.Writer.AD44AnalogInputNameWriter;
import torronex.Device.AD44.Writer.AD44AnalogInputTypeWriter;
import torronex.Device.AD44.Writer.AD44AnalogInputUnitWriter;
import torronex.Device.AD44.Writer.AD44AnalogMinMaxWriter;
import torronex.Device.AD44.Writer.AD44AnalogOutputInitValueWriter;
import torronex.Device.AD44.Writer.AD44AnalogOutputNameWriter;
import torronex.Device.AD44.Writer.AD44DayProgramWriter;
import torronex.Device.AD44.Writer.AD44ImpulsInputNameWriter;
import torronex.Device.AD44.Writer.AD44ImpulsInputUnitWriter;
import torronex.Device.AD44.Writer.AD44ImpulsInputWeightWriter;
import torronex.Device.AD44.Writer.AD44ProgramDataWriter;
import torronex.Device.AD44.Writer.AD44RelaisInputNameWriter;
import torronex.Device.AD44.Writer.AD44RelaisOnOffWriter;
import torronex.Device.AD44.Writer.AD44ResistorNameWriter;
import torronex.Device.AD44.Writer.AD44ResistorParaWriter;
import torronex.Device.AD44.Writer.AD44ResistorTempOffsetWriter;
import torronex.Device.AD44.Writer.AD44ResistorValuesWriter;
import torronex.Device.AD44.Writer.AD44StatusInputNameWriter;
import torronex.Device.AD44.Writer.AD44StatusInputNormalyOpenWriter;
import torronex.Device.AD44.Writer.AD44SumMultiWriter;
import torronex.Device.AD44.Reader.AD44IdentifierReader;
import torronex.Device.AD44.Reader.AD44SerialReader;
import torronex.Device.AD44.Reader.AD44VersionNrReader;
import torronex.Device.AD44.Reader.AD44SystemOffsetReader;
import torronex.Device.AD44.Reader.AD44SystemSlopeReader;
import torronex.Device.AD44.Reader.AD44IntervallDauerReader;
import torronex.Device.AD44.Reader.AD44IntervallEndeReader;
import torronex.Device.AD44.Reader.AD44DateReader;
import torronex.Device.AD44.Writer.AD44DateWriter;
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
 * "Werte" tab of an AD44: reads the identifier, serial number, version, system offset and slope,
 * interval and clock, the analog inputs and outputs, impulse, status and relay inputs, the
 * resistor input, the day programs and the program rows, and writes the settings held in the
 * device back into it; "Uhr stellen" sets the device clock. The analog inputs and the program
 * rows are shown as tables, the other values as text.
 */
public class AD44ValuePanel extends DeviceSubPanel implements DataChangeListener, ErrorListener, WriteListener,
		ReadyListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Labels and tab titles come from this bundle, loaded once for all instances; a missing key
	 * makes getString throw inside jbInit, which initComponents only prints.
	 */
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.AD44.Res");
	/** program rows written per request */
	public static final int PROGRAM_ROWS = 20;

	AD44Device device = null;
	JInfoPanel infoPanel = null;
	JTabbedPane jTabbedPane = new JTabbedPane();
	JPanel jPanelButtons = new JPanel();
	JButton jBRead = new JButton();
	JButton jBWrite = new JButton();
	JButton jBTime = new JButton();
	/**
	 * Both models stay null until initComponents runs, which is why dataChanged checks them before
	 * firing.
	 */
	AnalogTableModel analogTableModel = null;
	ProgramTableModel programTableModel = null;
	/**
	 * Set by the read and clock actions, cleared by the write action, and read in isReady to
	 * decide whether the collected values are printed after the run.
	 */
	boolean showValues = false;

	public AD44ValuePanel() {
		super();
	}

	public AD44ValuePanel(MainFrame frame, BasicMainPanel panel, AD44Device device) {
		super(frame, panel, device);
		this.device = device;
	}

	public String getPanelName() {
		return res.getString("werte");
	}

	/**
	 * Builds the components before registering as change listener, so the table models exist when
	 * the first change event arrives; a failure in jbInit is only printed and the listener is
	 * still added.
	 */
	public void initComponents() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		device.addChangeListener(this);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jBRead.setText(res.getString("lesen"));
		jBRead.addActionListener(new AD44ValuePanel_jBRead_actionAdapter(this));
		jBWrite.setText(res.getString("schreiben"));
		jBWrite.addActionListener(new AD44ValuePanel_jBWrite_actionAdapter(this));
		jBTime.setText(res.getString("uhr_stellen"));
		jBTime.addActionListener(new AD44ValuePanel_jBTime_actionAdapter(this));
		jPanelButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(jBRead);
		jPanelButtons.add(jBWrite);
		jPanelButtons.add(jBTime);
		analogTableModel = new AnalogTableModel(device);
		programTableModel = new ProgramTableModel(device);
		jTabbedPane.add(new JScrollPane(new JTable(analogTableModel)), res.getString("analogeingaenge"));
		jTabbedPane.add(new JScrollPane(new JTable(programTableModel)), res.getString("programm"));
		// The tables sit above the info panel; getInfoPanel creates that panel here if it does not
		// exist yet.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jTabbedPane, getInfoPanel());
		// The top part gets 60 percent of any extra height when the split pane grows.
		split.setResizeWeight(0.6);
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(split, BorderLayout.CENTER);
	}

	/** The readers of every value of the tab, in the order they run. */
	public ArrayList<BasicReader> readers() {
		// A new list of fresh reader objects is built for every read, so no reader state carries
		// over between runs; what they share is the device object.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD44IdentifierReader(device));
		list.add(new AD44SerialReader(device));
		list.add(new AD44VersionNrReader(device));
		list.add(new AD44SystemOffsetReader(device));
		list.add(new AD44SystemSlopeReader(device));
		list.add(new AD44IntervallDauerReader(device));
		list.add(new AD44IntervallEndeReader(device));
		list.add(new AD44DateReader(device));
		list.add(new AD44AnalogInputReader(device));
		list.add(new AD44AnalogValueReader(device));
		list.add(new AD44AnalogCurrentValueReader(device));
		list.add(new AD44AnalogStateReader(device));
		list.add(new AD44AnalogMinMaxReader(device));
		list.add(new AD44SumMultiReader(device));
		list.add(new AD44AnalogOutputNameReader(device));
		list.add(new AD44AnalogOutputInitValueReader(device));
		list.add(new AD44ImpulsInputNameReader(device));
		list.add(new AD44ImpulsInputUnitReader(device));
		list.add(new AD44ImpulsInputWeightReader(device));
		list.add(new AD44ImpulsInputValueReader(device));
		list.add(new AD44StatusInputNameReader(device));
		list.add(new AD44StatusNormalyOpenReader(device));
		list.add(new AD44StatusValueReader(device));
		list.add(new AD44RelaisInputNameReader(device));
		list.add(new AD44RelaisOnOffReader(device));
		list.add(new AD44ResistorNameReader(device));
		list.add(new AD44ResistorParaReader(device));
		list.add(new AD44ResistorTempOffsetReader(device));
		list.add(new AD44ResistorValueReader(device));
		list.add(new AD44ResistorValuesReader(device));
		list.add(new AD44PreValueReader(device));
		// One day-program reader per weekday, numbered 1 to 7, not 0 to 6.
		for (int day = 1; day <= 7; day++) {
			list.add(new AD44DayProgramReader(device, day));
		}
		list.add(new AD44ProgramDataReader(device));
		return list;
	}

	/** The writers of every setting of the tab, in the order they run. */
	public ArrayList<BasicReader> writers() {
		// Only settings are written: identifier, serial number, version, measured values and clock
		// have readers but no writers in this list, and the clock is written only by the clock
		// button.
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD44AnalogInputNameWriter(device));
		list.add(new AD44AnalogInputUnitWriter(device));
		list.add(new AD44AnalogInputTypeWriter(device));
		list.add(new AD44AnalogMinMaxWriter(device));
		list.add(new AD44SumMultiWriter(device));
		list.add(new AD44AnalogOutputNameWriter(device));
		list.add(new AD44AnalogOutputInitValueWriter(device));
		list.add(new AD44ImpulsInputNameWriter(device));
		list.add(new AD44ImpulsInputUnitWriter(device));
		list.add(new AD44ImpulsInputWeightWriter(device));
		list.add(new AD44StatusInputNameWriter(device));
		list.add(new AD44StatusInputNormalyOpenWriter(device));
		list.add(new AD44RelaisInputNameWriter(device));
		list.add(new AD44RelaisOnOffWriter(device));
		list.add(new AD44ResistorNameWriter(device));
		list.add(new AD44ResistorParaWriter(device));
		list.add(new AD44ResistorTempOffsetWriter(device));
		list.add(new AD44ResistorValuesWriter(device));
		// One writer per day program the device object currently holds, so the count follows the
		// device's current list.
		for (DayProgram p : device.dayPrograms()) {
			list.add(new AD44DayProgramWriter(device, p));
		}
		// Program rows are written in blocks of PROGRAM_ROWS, each writer given its start row:
		// with 45 rows the loop makes writers for rows 0, 20 and 40; with no rows it makes none.
		for (int row = 0; row < device.programRows().size(); row += PROGRAM_ROWS) {
			list.add(new AD44ProgramDataWriter(device, row));
		}
		return list;
	}

	public void jBRead_actionPerformed(ActionEvent e) {
		// Clears the messages of the previous run before this one starts.
		getInfoPanel().reset();
		showValues = true;
		BasicReader.startReader(this, this, this, readers());
		// The main panel stays inactive until isReady re-enables it at the end of the run.
		panel.setInActive();
	}

	/** Sets the device clock to the time of this computer and reads it back. */
	public void jBTime_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		showValues = true;
		// The local time goes into the device object first, since the date writer below is built
		// from that object; the reader after it fetches the clock again.
		device.setTime(System.currentTimeMillis());
		ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		list.add(new AD44DateWriter(device));
		list.add(new AD44DateReader(device));
		BasicReader.startReader(this, this, this, list);
		panel.setInActive();
	}

	public void jBWrite_actionPerformed(ActionEvent e) {
		getInfoPanel().reset();
		// A write run ends with its messages only, not with the value text.
		showValues = false;
		BasicReader.startReader(this, this, this, writers());
		panel.setInActive();
	}

	/** The impulse, status, relay and resistor inputs as text. */
	public String getValueText() {
		// Every line ends with CR LF, and the device clock is formatted by Toolbox.getTimeString.
		StringBuilder b = new StringBuilder();
		b.append("Kennung: ").append(device.getIdentifier()).append("\r\nSeriennummer: ").append(device.getSerialNr())
				.append("\r\nVersion: ").append(device.getVersion()).append("\r\nSystem-Offset: ")
				.append(device.getSystemOffset()).append("\r\nSystem-Steigung: ").append(device.getSystemSlope())
				.append("\r\nIntervall: ").append(device.getIntervallDauer()).append(" s\r\nUhrzeit: ")
				.append(Toolbox.getTimeString(device.getTime())).append("\r\n");
		// The name array sets the loop length; the value and unit arrays are indexed in step with
		// it, so they must be at least as long as the names.
		for (int i = 0; i < device.getImpulsInput().getImpulsName().length; i++) {
			b.append(device.getImpulsInput().getImpulsName()[i]).append(": ").append(device.getImpulsInput().getValue()[i])
					.append(" ").append(device.getImpulsInput().getUnit()[i]).append("\r\n");
		}
		for (int i = 0; i < device.getStatusInput().getStatusName().length; i++) {
			// Status and relay states are booleans, shown as Ein or Aus.
			b.append(device.getStatusInput().getStatusName()[i]).append(": ")
					.append(device.getStatusInput().getValue()[i] ? "Ein" : "Aus").append("\r\n");
		}
		for (int i = 0; i < device.getRelaisInput().getRelaisName().length; i++) {
			b.append(device.getRelaisInput().getRelaisName()[i]).append(": ")
					.append(device.getRelaisInput().getValue()[i] ? "Ein" : "Aus").append("\r\n");
		}
		// Analog outputs show their initial value, not a measured one.
		for (int i = 0; i < device.getAnalogOutput().getAnalogOutName().length; i++) {
			b.append(device.getAnalogOutput().getAnalogOutName()[i]).append(": ")
					.append(device.getAnalogOutput().getInitValue()[i]).append("\r\n");
		}
		// The resistor input is a single entry, not an array like the inputs above.
		b.append(device.getResistor().getName()).append(": ").append(device.getResistor().getValue()).append("\r\n");
		return b.toString();
	}

	/**
	 * Any change of the device, whatever its source or type, refreshes both whole tables.
	 */
	public void dataChanged(Object source, int type) {
		if (analogTableModel != null) analogTableModel.fireTableDataChanged();
		if (programTableModel != null) programTableModel.fireTableDataChanged();
	}

	/**
	 * Called at the end of a run: prints the value text only after a read or clock run, then
	 * re-enables the main panel.
	 */
	public void isReady(Object source) throws Exception {
		if (showValues) write(this, getValueText());
		panel.setActive();
	}

	public void write(Object source, String text) {
		// Messages whose source is an IPortReader are dropped; all others, including errors passed
		// on by writeError, go to the info panel.
		if (!(source instanceof IPortReader)) getInfoPanel().write(text);
	}

	public void writeError(Object source, int type, String text) {
		write(source, text);
	}

	/**
	 * Undoes the registration made in initComponents; the null check covers a panel made with the
	 * no-argument constructor.
	 */
	public void removeListener() {
		if (device != null) device.removeChangeListener(this);
	}

	/**
	 * The three buttons are always enabled and disabled together.
	 */
	public void setActive() {
		jBRead.setEnabled(true);
		jBWrite.setEnabled(true);
		jBTime.setEnabled(true);
	}

	public void setInActive() {
		jBRead.setEnabled(false);
		jBWrite.setEnabled(false);
		jBTime.setEnabled(false);
	}

	/**
	 * Created lazily, so jbInit, the actions and the message callbacks all use the same info
	 * panel.
	 */
	protected JInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = JInfoPanel.create();
		}
		return infoPanel;
	}
}

/**
 * Forwards clicks of the read button to the panel; the write and clock adapters below do the same
 * for their buttons.
 */
class AD44ValuePanel_jBRead_actionAdapter implements ActionListener {
	private AD44ValuePanel adaptee;

	AD44ValuePanel_jBRead_actionAdapter(AD44ValuePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBRead_actionPerformed(e);
	}
}

class AD44ValuePanel_jBWrite_actionAdapter implements ActionListener {
	private AD44ValuePanel adaptee;

	AD44ValuePanel_jBWrite_actionAdapter(AD44ValuePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBWrite_actionPerformed(e);
	}
}

class AD44ValuePanel_jBTime_actionAdapter implements ActionListener {
	private AD44ValuePanel adaptee;

	AD44ValuePanel_jBTime_actionAdapter(AD44ValuePanel adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.jBTime_actionPerformed(e);
	}
}
