/*
 * Shows diagnostic counters and memory-configuration values read from an EABox2 device, and lets
 * the user reset the counters. The Lesen button queues several readers into one job through
 * BasicReader.startReader, with this panel as the callback target. isReady then builds the text
 * area from the device's diag, LP config, special-data and message-text state. Only the Lesen
 * button is disabled while a job runs; isReady, writeError or any dataChanged event enables it
 * again.
 */
package torronex.Gui.Device.EABox2;

import torronex.Device.Common.BasicReader;
import torronex.Device.EABox2.EABox2Device;
import torronex.Device.EABox2.Reader.EABox2DiagReader;
import torronex.Device.EABox2.Reader.EABox2LPConfigReader;
import torronex.Device.EABox2.Reader.EABox2MessageTextReader;
import torronex.Device.EABox2.Reader.EABox2SpecialDataReader;
import torronex.Gui.Common.BasicMainPanel;
import torronex.Gui.Common.JInfoPanel;
import torronex.Gui.Common.MyTextArea;
import torronex.Gui.Device.DeviceSubPanel;
import torronex.Gui.MainFrame;
import torronex.IPortReader;
import torronex.Tools.DataChangeListener;
import torronex.Tools.ErrorListener;
import torronex.Tools.ReadyListener;
import torronex.Tools.Toolbox;
import torronex.Tools.WriteListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class EABox2DiagPanel extends DeviceSubPanel implements
		DataChangeListener, ErrorListener, WriteListener, ReadyListener {

	private MyTextArea jTADiag;

	private JInfoPanel infoPanel;

	private JButton jBClearCounter;

	private JButton lesenButton;

	private JPanel panel_1;

	private JPanel panel;

	// Resource
	static ResourceBundle res = ResourceBundle
			.getBundle("res.Gui.Device.SMS2.Res");

	MainFrame frame = null;

	EABox2Device device = null;

	String unit = "°C";

	/**
	 * Construct the panel
	 */
	public EABox2DiagPanel() {
		try {
			// Builds the widgets at once; there is no device here, so init and listener
			// registration are skipped.
			jbInit();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public EABox2DiagPanel(MainFrame frame, BasicMainPanel mainPanel,
			EABox2Device device) {
		// Widgets are not built here; initComponents must run before the panel is used, since
		// readData, isReady and write touch fields that jbInit creates.
		super(frame, mainPanel, device);
		this.device = device;
	}

	public void initComponents() {
		try {
			jbInit();
			init();
			// Registered after jbInit, so a dataChanged callback always finds the button and info
			// panel already created.
			device.addChangeListener(this);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public String getPanelName() {
		return res.getString("diagnose");
	}

	public void init() {
		device.getDataFileName();
		validate();
	}

	public void save() {

	}

	public void removeListener() {
		// device is null when the no-argument constructor was used, hence the check.
		if (device != null) {
			device.removeChangeListener(this);
		}
	}

	public synchronized void dataChanged(Object source, int dataType) {
		// 9999 writes a line break to the info panel, and 196 or 197 re-run init; every event,
		// including these, enables the Lesen button again.
		if (dataType == 9999) {
			write(source, "\r\n");
		} else if (dataType == 196
				|| dataType == 197) {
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
			// With a null layout each child is placed only by its setBounds call; a child added
			// without bounds has zero size and stays invisible.
			panel_1.setLayout(null);
			add(panel_1, BorderLayout.CENTER);
			{
				lesenButton = new JButton();
				lesenButton.addActionListener(new LesenButtonActionListenerA());
				lesenButton.setText("Lesen");
				lesenButton.setBounds(22, 92, 93, 23);
				panel_1.add(lesenButton);
			}
			{
				jBClearCounter = new JButton();
				jBClearCounter
						.addActionListener(new JBClearCounterActionListener());
				jBClearCounter.setText("Clear Counter");
				jBClearCounter.setBounds(22, 28, 140, 26);
				panel_1.add(jBClearCounter);
			}
			{
				jTADiag = new MyTextArea();
				jTADiag.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
				jTADiag.setBounds(264, 33, 328, 243);
				panel_1.add(jTADiag);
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
		// The null check lets this run before jbInit has created the button; setInActive has no
		// such check.
		if (lesenButton != null) {
			lesenButton.setEnabled(true);
		}
	}

	public void readData() {
		final ArrayList<BasicReader> list = new ArrayList<BasicReader>();
		// Four diagnostic readers with codes 12, 13, 11 and 14 run in that order, then the LP
		// config, special-data and message-text readers. All go as one list, so isReady can print
		// the state they fill in together.
		BasicReader reader = new EABox2DiagReader(device, 12);
		list.add(reader);
		reader = new EABox2DiagReader(device, 13);
		list.add(reader);
		reader = new EABox2DiagReader(device, 11);
		list.add(reader);
		reader = new EABox2DiagReader(device, 14);
		list.add(reader);
		reader = new EABox2LPConfigReader(device);
		list.add(reader);
		reader = new EABox2SpecialDataReader(device);
		list.add(reader);
		reader = new EABox2MessageTextReader(device);
		list.add(reader);
		// start Reader
		BasicReader.startReader(this, this, this, list);
		setInActive();
	}

	public void writeData() {
		// Code 10 serves the Clear Counter button and runs as a single reader, not a list.
		final EABox2DiagReader reader = new EABox2DiagReader(device, 10);
		// start Reader
		BasicReader.startReader(this, this, this, reader);
		setInActive();
	}

	public void writeError(Object source, int errortyp, String error) {
		write(source, error);
		setActive();
	}

	public void write(Object source, String text) {
		// Text whose source is an IPortReader is dropped, so only messages from other sources
		// reach the info panel.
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
	private class JBClearCounterActionListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			writeData();
		}
	}

	public void isReady(Object source) {
		setActive();
		// Each value is read from the device at this moment; only the message text passes through
		// Toolbox.nvl, and the special-data text is appended as returned.
		String text = "Anzahl CRC-Fehler: "
				+ device.getEABox2Diag().getExeptionErrorCount() + "\r\n";
		text += "Kommunikationsfehler: "
				+ device.getEABox2Diag().getCommunictationErrorCount() + "\r\n";
		text += "Anzahl Telegramme: "
				+ device.getEABox2Diag().getMessageCount() + "\r\n";
		text += "Anzahl EABox2-Telegramme: "
				+ device.getEABox2Diag().getSlaveMessageCount() + "\r\n";
		text += "Adresse erster Zeitstempel: "
				+ device.getLPConfig().getFirstAddress() + "\r\n";
		text += "Adresse letzter Zeitstempel: "
				+ device.getLPConfig().getLastAddress() + "\r\n";
		text += "Letzte Adresse des Messperiodenspeichers: "
				+ device.getLPConfig().getMemory() + "\r\n";
		text += device.getSpecialDataText() + "\r\n";
		text += Toolbox.nvl(device.getMessageText()) + "\r\n";
		jTADiag.setText(text);
	}
}
