/*
 * Edits and drives the load-profile memory of an EABox2 device: four check boxes select which
 * value kinds are logged, and buttons read the configuration, write it, and start, stop or clear
 * the memory. Every write path first packs the check boxes into a bit mask with save and stores it
 * through device.save. It then runs one reader or writer through BasicReader.startReader, with
 * this panel as the callback target. When a job finishes, isReady works out the memory depth from
 * the device's LP config and interval. The companion EABox2LPPanel is reloaded after a config
 * write or a stop.
 */
package torronex.Gui.Device.EABox2;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.LPConfig;
import torronex.Device.EABox2.Reader.EABox2LPConfigReader;
import torronex.Device.EABox2.Writer.EABox2DeleteWriter;
import torronex.Device.EABox2.Writer.EABox2LPConfigWriter;
import torronex.Device.EABox2.Writer.EABox2StartMemoryWriter;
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
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class EABox2LPConfigPanel extends DeviceSubPanel implements DataChangeListener, ErrorListener,
		WriteListener, ReadyListener {

	/**
	 * Number of records that fit in the memory; read-only, filled by isReady.
	 */
	private MyTextField jTFCount;

	private JLabel anzahlLabel;

	private JLabel stundenLabel;

	/**
	 * Hours left over beyond the whole days; filled by isReady.
	 */
	private MyTextField jTFHour;

	private JLabel speichertiefeLabel;

	private JLabel tageLabel;

	/**
	 * Whole days of memory depth; filled by isReady.
	 */
	private MyTextField jTFDay;

	private JButton jBStopPeriod;

	private JButton jBStartPeriod;

	private JButton jBDelPeriod;

	private JCheckBox cbMax;

	private JCheckBox cbMin;

	private JCheckBox cbMittel;

	private JPanel panel_2;

	private JCheckBox cbMomentan;

	private JInfoPanel infoPanel;

	private JButton schreibenButton;

	private JButton lesenButton;

	private JPanel panel_1;

	private JPanel panel;

	// Resource
	static ResourceBundle res = ResourceBundle.getBundle("res.Gui.Device.EABox2.Res");

	MainFrame frame = null;

	EABox2Device device = null;

	/**
	 * Must be set through setEABox2LPPanel before writeData or writeStopPeriod runs, because both
	 * call reloadTabPanel on it with no null check.
	 */
	EABox2LPPanel eaBox2LPPanel = null;

	/**
	 * Construct the panel
	 */
	public EABox2LPConfigPanel() {
		// Builds the widgets at once with no device; init and listener registration happen only
		// through initComponents.
		super();
		try {
			jbInit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public EABox2LPConfigPanel(MainFrame frame, BasicMainPanel mainPanel, EABox2Device device) {
		super(frame, mainPanel, device);
		// Widgets are created later by initComponents, which needs a non-null device because init
		// reads its LP config.
		this.device = device;
	}

	public void initComponents() {
		try {
			jbInit();
			init();
			device.addChangeListener(this);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public String getPanelName() {
		return res.getString("speicherkonfiguration");
	}

	public void init() {
		// Mirrors the flags that save packs, so running init after a read shows the device's
		// current selection.
		cbMax.setSelected(device.getLPConfig().isMax());
		cbMin.setSelected(device.getLPConfig().isMin());
		cbMittel.setSelected(device.getLPConfig().isMittel());
		cbMomentan.setSelected(device.getLPConfig().isMomentan());
		validate();
	}

	public void save() {
		try {
			// Bit values are Max 1, Min 2, Mittel 4 and Momentan 8. For example, Min and Momentan
			// checked gives 2 | 8 = 10, and nothing checked stores 0. An exception is only
			// printed, so a failed save does not stop the caller from starting its writer.
			int config = 0;
			if (cbMax.isSelected()) {
				config = config | 1;
			}
			if (cbMin.isSelected()) {
				config = config | 2;
			}
			if (cbMittel.isSelected()) {
				config = config | 4;
			}
			if (cbMomentan.isSelected()) {
				config = config | 8;
			}
			device.getLPConfig().setConfig(config);
			device.save();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	public void removeListener() {
		if (device != null) {
			device.removeChangeListener(this);
		}
	}

	public synchronized void dataChanged(Object source, int dataType) {
		// 9999 appends an ERROR line to the info panel and 317 reloads the check boxes; every
		// event enables the Lesen button again.
		if (dataType == 9999) {
			write(source, "\r\nERROR");
		} else if (dataType == 317) {
			init();
		}
		setActive();
	}

	private void jbInit() throws Exception {
		setPreferredSize(new Dimension(668, 400));
		setLayout(new BorderLayout());
		setMinimumSize(new Dimension(0, 0));
		{
			panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.setPreferredSize(new Dimension(0, 100));
			add(panel, BorderLayout.SOUTH);
			{
				infoPanel = JInfoPanel.create();
				panel.add(infoPanel, BorderLayout.CENTER);
			}
		}
		{
			panel_1 = new JPanel();
			// Null layout: every child below is positioned only by its setBounds call.
			panel_1.setLayout(null);
			add(panel_1, BorderLayout.CENTER);
			{
				lesenButton = new JButton();
				lesenButton.addActionListener(new LesenButtonActionListenerA());
				lesenButton.setText("Lesen");
				lesenButton.setBounds(36, 211, 93, 23);
				panel_1.add(lesenButton);
			}
			{
				schreibenButton = new JButton();
				schreibenButton.addActionListener(new SchreibenButtonActionListener());
				schreibenButton.setText("Schreiben");
				schreibenButton.setBounds(148, 209, 106, 26);
				panel_1.add(schreibenButton);
			}
			{
				panel_2 = new JPanel();
				panel_2.setBorder(new TitledBorder(null, "Zu loggende Werte", TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, null, null));
				panel_2.setLayout(null);
				panel_2.setBounds(36, 40, 218, 149);
				panel_1.add(panel_2);
				{
					cbMomentan = new JCheckBox();
					cbMomentan.setBounds(10, 23, 165, 24);
					panel_2.add(cbMomentan);
					cbMomentan.setText("Momentanwerte");
				}
				{
					cbMittel = new JCheckBox();
					cbMittel.setText("Mittelwerte");
					cbMittel.setBounds(10, 53, 165, 24);
					panel_2.add(cbMittel);
				}
				{
					cbMin = new JCheckBox();
					cbMin.setText("Min.-Werte");
					cbMin.setBounds(10, 83, 149, 24);
					panel_2.add(cbMin);
				}
				{
					cbMax = new JCheckBox();
					cbMax.setText("Max.-Werte");
					cbMax.setBounds(10, 113, 118, 24);
					panel_2.add(cbMax);
				}
			}
			{
				jBDelPeriod = new JButton();
				jBDelPeriod.addActionListener(new JBDelPeriodActionListener());
				jBDelPeriod.setText("Speicher löschen");
				jBDelPeriod.setBounds(345, 40, 161, 26);
				panel_1.add(jBDelPeriod);
			}
			{
				jBStartPeriod = new JButton();
				jBStartPeriod.addActionListener(new JBStartPeriodActionListener());
				jBStartPeriod.setText("Speicher starten");
				jBStartPeriod.setBounds(345, 83, 161, 26);
				panel_1.add(jBStartPeriod);
			}
			{
				jBStopPeriod = new JButton();
				jBStopPeriod.addActionListener(new JBStopPeriodActionListener());
				jBStopPeriod.setText("Speicher stoppen");
				jBStopPeriod.setBounds(345, 129, 161, 26);
				panel_1.add(jBStopPeriod);
			}
			{
				jTFDay = new MyTextField();
				jTFDay.setEditable(false);
				jTFDay.setBounds(395, 212, 38, 20);
				panel_1.add(jTFDay);
			}
			{
				tageLabel = new JLabel();
				tageLabel.setText("Tage");
				tageLabel.setBounds(439, 214, 44, 16);
				panel_1.add(tageLabel);
			}
			{
				speichertiefeLabel = new JLabel();
				speichertiefeLabel.setText("Speichertiefe:");
				speichertiefeLabel.setBounds(296, 214, 93, 16);
				panel_1.add(speichertiefeLabel);
			}
			{
				jTFHour = new MyTextField();
				jTFHour.setEditable(false);
				jTFHour.setBounds(478, 212, 26, 20);
				panel_1.add(jTFHour);
			}
			{
				stundenLabel = new JLabel();
				stundenLabel.setText("Stunden");
				stundenLabel.setBounds(510, 214, 66, 16);
				panel_1.add(stundenLabel);
			}
			{
				anzahlLabel = new JLabel();
				anzahlLabel.setText("Anzahl:");
				anzahlLabel.setBounds(296, 240, 77, 16);
				panel_1.add(anzahlLabel);
			}
			{
				jTFCount = new MyTextField();
				jTFCount.setEditable(false);
				jTFCount.setBounds(396, 238, 56, 20);
				panel_1.add(jTFCount);
			}
		}
	}

	/**
	 * Inner class
	 */
	private class LesenButtonActionListenerA implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			readData();
		}
	}

	public void setInActive() {
		lesenButton.setEnabled(false);
	}

	public void setActive() {
		if (lesenButton != null) {
			lesenButton.setEnabled(true);
		}
	}

	public void readData() {
		final ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		BasicReader reader = new EABox2LPConfigReader(device);
		list.add(reader);
		// start Reader
		BasicReader.startReader(this, this, this, list);
		setInActive();
	}

	public void writeData() {
		// OK_OPTION has the same value as YES_OPTION, so Yes proceeds, while No or closing the
		// dialog does nothing.
		final int ret = JOptionPane.showConfirmDialog(this, new String[] { "Alle Daten des Speichers werden gelöscht.\r\nFortfahren?" },
				"Speicher löschen", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (ret == JOptionPane.OK_OPTION) {
			// save runs first so that the writer sends the mask from the current check boxes.
			save();
			final ArrayList<BasicReader> list = new ArrayList<BasicReader>();
			BasicReader reader = new EABox2LPConfigWriter(device);
			list.add(reader);
			// start Reader
			BasicReader.startReader(this, this, this, list);
			setInActive();
			// Called as soon as startReader returns.
			eaBox2LPPanel.reloadTabPanel();
		}
	}

	public void writeStopPeriod() {
		save();
		final ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// true is passed for stop and false for start (see writeStartPeriod); only the stop path
		// reloads the companion panel.
		BasicReader reader = new EABox2StartMemoryWriter(device, true);
		list.add(reader);
		// start Reader
		BasicReader.startReader(this, this, this, list);
		setInActive();
		eaBox2LPPanel.reloadTabPanel();
	}

	public void writeStartPeriod() {
		save();
		final ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		BasicReader reader = new EABox2StartMemoryWriter(device, false);
		list.add(reader);
		// start Reader
		BasicReader.startReader(this, this, this, list);
		setInActive();
	}

	public void writeDeletePeriod() {
		// Same confirmation as writeData, but this runs EABox2DeleteWriter and does not reload the
		// companion panel.
		final int ret = JOptionPane.showConfirmDialog(this, new String[] { "Alle Daten des Speichers werden gelöscht.\r\nFortfahren?" },
				"Speicher löschen", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (ret == JOptionPane.OK_OPTION) {
			save();
			final ArrayList<BasicReader> list = new ArrayList<BasicReader>();
			BasicReader reader = new EABox2DeleteWriter(device);
			list.add(reader);
			// start Reader
			BasicReader.startReader(this, this, this, list);
			setInActive();
		}
	}

	public void writeError(Object source, int errortyp, String error) {
		// Unlike the diagnostics panel, the error text is not shown here; only the Lesen button is
		// enabled again.
		setActive();
	}

	public void write(Object source, String text) {
		// Text from an IPortReader source is dropped; other sources are written to the info panel.
		if (!(source instanceof IPortReader)) {
			try {
				infoPanel.write(text);
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Inner class
	 */
	private class SchreibenButtonActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			writeData();
		}
	}

	/**
	 * Inner class
	 */
	private class JBStopPeriodActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			writeStopPeriod();
		}
	}

	/**
	 * Inner class
	 */
	private class JBDelPeriodActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			writeDeletePeriod();
		}
	}

	/**
	 * Inner class
	 */
	private class JBStartPeriodActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			writeStartPeriod();
		}
	}

	public void isReady(Object source) {
		setActive();
		LPConfig l = device.getLPConfig();
		// Memory size plus 2 is used as the end address and divided by the record size to get the
		// record count. 1440 divided by (intervall / 60) gives records per day. Example: memory
		// size 65278 and byte count 16 give 65280 / 16 = 4080 records. An interval of 900 gives
		// 1440 / 15 = 96 per day, so 4080 / 96 = 42.5, shown as 42 days and 12 hours.
		double endAdresse = l.getMemorySize() + 2L;
		double byteCount = l.getByteCount();
		double anzahl = endAdresse / byteCount;
		double intervall = device.getIntervallDauer();
		// Berechnen der Tage und Stunden
		double dayGes = anzahl / (1440.0 / (intervall / 60.0));
		// The cast truncates rather than rounds, and the leftover day fraction is truncated to
		// hours the same way. A byte count of 0 with a non-zero interval makes anzahl Infinity, so
		// all three fields show Integer.MAX_VALUE. An interval of 0 with a finite count makes
		// records per day Infinity, giving 0 days and 0 hours.
		int day = (int) dayGes;
		double r = dayGes - (double) day;
		int hour = (int) (24.0 * r);
		jTFDay.setText(new Integer(day).toString());
		jTFHour.setText(new Integer(hour).toString());
		jTFCount.setText(new Integer((int) anzahl).toString());
	}

	public EABox2LPPanel getEABox2LPPanel() {
		return eaBox2LPPanel;
	}

	/**
	 * Links the tab panel that writeData and writeStopPeriod reload.
	 */
	public void setEABox2LPPanel(EABox2LPPanel box2LPPanel) {
		eaBox2LPPanel = box2LPPanel;
	}

}
